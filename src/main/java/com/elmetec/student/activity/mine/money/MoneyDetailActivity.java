/*
 * Shows an account statement web page whose address arrives in the starting Intent under
 * KEY_DETAILURL. onCreate reads the address first and then builds the views, and building them
 * immediately starts loading. With no network, a placeholder with a retry button replaces the web
 * view, and the retry calls the same loading method again. JavaScript is enabled, links open
 * inside the same WebView, and both the back key and the toolbar back button move through web
 * history before closing the screen.
 */
package com.elmetec.student.activity.mine.money;

import android.os.Bundle;
import android.view.KeyEvent;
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
import com.elmetec.student.widget.NoneView;

public class MoneyDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * KeysList
	 */
	public static final String KEY_DETAILURL = "key_detailurl";
	
	/**
	 * NetworkStatusList
	 */
	private NetworkUtil networkUtil;
	/**
	 * ViewList
	 */
	private LinearLayout llNone;
	private ImageView ivNone;
	private TextView tvNone;
	private TextView btnNone;
	
    private NoneView none;
	private ImageView ivBack;
	private TextView tvTitle;
	private WebView webView;
	
	/**
	 * Set from the Intent in getIntentData; a missing extra makes it null, which isNetworkUrl
	 * rejects, so nothing is loaded.
	 */
	private String detailUrl = "";
	private String webUrl;
	private String title;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail);
        // Must run before initWidget, because initWidget calls getData, which reads detailUrl.
        getIntentData();
        initWidget();
        // Runs after the views are built and only calls the base implementation.
        initInstance();
    }

    @Override
    protected void onPause() {
        try {
        	// Calls the WebView's onPause by reflection; any failure is printed and the activity
        	// still pauses.
        	webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onPause();
    }
    
    @Override
    protected void onResume() {
		try {
			webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	@Override
	protected void getIntentData(){
		super.getIntentData();
		
		detailUrl = getIntent().getStringExtra(KEY_DETAILURL);
	}
	
	@Override
	protected void initWidget() {
		super.initWidget();
		networkUtil = new NetworkUtil(this);
		
		llNone = (LinearLayout)findViewById(R.id.llNone);
		ivNone = (ImageView)findViewById(R.id.ivNone);
		tvNone = (TextView)findViewById(R.id.tvNone);
		btnNone = (TextView)findViewById(R.id.btnNone);
		none = new NoneView(context);
		none.setLlNone(llNone);
		none.setIvNone(ivNone);
		none.setTvNone(tvNone);
		none.setBtnNone(btnNone);
		none.setOnClickListener(this);
		
        ivBack = (ImageView)findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("账单明细");
        
        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        
        // Loading starts as soon as the views exist, so opening the screen needs no user action.
        getData();
	}
	
	@Override
	protected void initInstance() {
		super.initInstance();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			goBack();
			break;
		case R.id.btnNone: // 页面刷新
			getData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 网络请求获取数据
	 */
	private void getData() {
		// A type of 0 from NetworkUtil means no connection; the web view is hidden and the retry
		// button calls getData again.
		if(networkUtil.getType() == 0){
			// 无网络
			none.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
			webView.setVisibility(View.GONE);
		} else {
			// Clears the placeholder before showing the web view again, which matters after a
			// successful retry.
			none.setWidget(0, null, null);
			webView.setVisibility(View.VISIBLE);
			// Anything that is not a network URL, such as an empty string, leaves the web view
			// visible but blank.
			if (URLUtil.isNetworkUrl(detailUrl)) {
				webView.loadUrl(detailUrl);
				//当网页跳转时，需要用设置后的WebView加载
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}
				});
			}
		}
	}
	
	/**
	 * 活动回退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key only when there is web history to go back through; otherwise the
		// default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null
				&& webView.canGoBack()) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 回退
	 */
	private void goBack() {
		// Shared by the toolbar back button and the back key: it steps back through web history
		// when possible and otherwise finishes, also when the view is null.
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else
			finish();
	}
}
