/*
 * Shows a web page whose address, title, share text and thumbnail arrive as Intent extras, under a
 * title bar with a back button and an optional share button. onCreate must read the extras before
 * building the views, because initWidget uses the title and share flag and ends by calling
 * getData. getData either shows the no-network placeholder or loads the page; the placeholder's
 * retry button calls getData again through onClick. Sharing reuses the same extras via ShareUtil,
 * which initInstance creates after the first load has started.
 */
package com.elmetec.student.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.ShareUtil;
import com.elmetec.student.widget.NoneView;
import com.umeng.socialize.media.UMImage;

/**
 * 详情界面
 */
public class WebDetailActivity extends BaseActivity implements View.OnClickListener {
    /*
    详情地址
     */
    public static final String KEY_DETAILURL = "key_detailurl";
    /*
    标题
     */
    public static final String KEY_TITLE = "key_title";
    /*
    内容
    */
    public static final String KEY_CONTENT = "key_content";
    /*
    图片地址
     */
    public static final String KEY_IMAGE = "key_image";
    /*
    是否显示分享按钮
     */
    public static final String KEY_ISSHOWSHARE = "key_isshowshare";
    private WebView webView;
    private NoneView none;
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone, btnNone;
    private ShareUtil shareUtil;
    private LinearLayout llRight;
    private String detailUrl = "", title, weburl;
    private String titleStr = "", contentStr = "", imageStr = "";
    private boolean isShowShare = false;
    private ImageView ivBack;
    private TextView tvTitle;
    private NetworkUtil networkUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail);
        getIntentData();//获取Intent传递的数据
        initWidget();//初始化控件
        initInstance();//初始化实例
    }

    /**
     * 下面两个方法是在Activity生命周期里添加暂停等待
     */
    @Override
    protected void onPause() {
        try {
            // Calls WebView.onPause by reflection; any exception is printed and ignored, so
            // super.onPause still runs.
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Same reflective call for WebView.onResume; a failure never stops super.onResume.
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // getStringExtra returns null for a missing key and replaces the "" default. A null URL
        // then fails URLUtil.isNetworkUrl in getData, so nothing loads.
        detailUrl = getIntent().getStringExtra(KEY_DETAILURL);
        titleStr = getIntent().getStringExtra(KEY_TITLE);
        contentStr = getIntent().getStringExtra(KEY_CONTENT);
        imageStr = getIntent().getStringExtra(KEY_IMAGE);
        // Without the extra, the share area stays hidden.
        isShowShare = getIntent().getBooleanExtra(KEY_ISSHOWSHARE, false);
    }


    @Override
    protected void initWidget() {
        super.initWidget();
        networkUtil = new NetworkUtil(this);
        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        btnNone = (TextView) findViewById(R.id.btnNone);
        // NoneView takes the four placeholder views and this activity as click listener. The
        // btnNone case in onClick retries the load.
        none = new NoneView(context);
        none.setLlNone(llNone);
        none.setIvNone(ivNone);
        none.setTvNone(tvNone);
        none.setBtnNone(btnNone);
        none.setOnClickListener(this);

        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(titleStr);
        llRight = (LinearLayout) findViewById(R.id.llRight);
        llRight.setOnClickListener(this);
        // The container, its icon and its text all lead to share(), so a tap anywhere on the right
        // side shares.
        findViewById(R.id.ivRight).setOnClickListener(this);
        findViewById(R.id.tvRight).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        //设置支持js语句
        webView.getSettings().setJavaScriptEnabled(true);
        if (isShowShare) {
            llRight.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space, so the title does not shift when sharing
            // is off.
            llRight.setVisibility(View.INVISIBLE);
        }
        // The first load happens here, after webView has been found, since getData uses it.
        getData();
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        shareUtil = new ShareUtil(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.llRight:
            case R.id.ivRight:
            case R.id.tvRight:
                share();
                break;
            case R.id.btnNone:
                getData();
                break;
        }
    }

    /**
     * Every share call copies the current extras into the helper; a null image extra is passed to
     * UMImage as it is.
     */
    private void share() {
        shareUtil.setTitle(titleStr);
        shareUtil.setDescription(contentStr);
        shareUtil.setWeb(detailUrl);
        shareUtil.setThumb(new UMImage(context, imageStr));
        shareUtil.share();
    }


    /**
     * 加载网页
     */
    private void getData() {
        // A type of 0 takes the offline branch: the placeholder shows and the web view is removed
        // from layout. Nothing is loaded until retry.
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
            webView.setVisibility(View.GONE);
        } else {
            // Zero and nulls clear the placeholder before the page is shown.
            none.setWidget(0, null, null);
            webView.setVisibility(View.VISIBLE);
            // isNetworkUrl accepts only http and https addresses, so any other scheme leaves the
            // web view visible but empty.
            if (URLUtil.isNetworkUrl(detailUrl)) {
                webView.loadUrl(detailUrl);
                // The client is set after loadUrl and again on each retry. Returning true after
                // loading the link in the same view keeps every followed link inside this screen.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // 加载的网页需要重新在WebView中显示
                        view.loadUrl(url);
                        return true;
                    }
                });
            }
        }
    }
}
