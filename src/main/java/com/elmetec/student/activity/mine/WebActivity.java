package com.elmetec.student.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.widget.NoneView;

/**
 * 运营活动页面
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    private static final String URL = "https://m.app.example/v1.1/resource/phone/operation/operation.html";
    private WebView webView;
    private NoneView none;
    private NetworkUtil networkUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initWidget();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        networkUtil = new NetworkUtil(this);
        none = new NoneView(context);
        none.setOnClickListener(this);

        ImageView ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("精彩活动");

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页面内打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.btnNone:
                getData();
                break;
        }
    }

    /**
     * 加载网页，无网络时显示重试
     */
    private void getData() {
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
            webView.setVisibility(View.GONE);
        } else {
            none.setWidget(0, null, null);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(URL);
        }
    }
}
