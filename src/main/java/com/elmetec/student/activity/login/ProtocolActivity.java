/*
 * Shows the service agreement as a web page under a title bar with a back icon, hiding the loading
 * overlay once the page reports full progress.
 */
package com.elmetec.student.activity.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout llLoading;
    private TextView tvLoading;
    private WebView wvProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_protocol);

        initInstance();
        initWidget();
    }

    @Override
    protected void initInstance() {
        super.initInstance();

    }

    @Override
    protected void initWidget() {
        super.initWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.title_protocol));

        wvProtocol = (WebView) findViewById(R.id.wvProtocol);
        // Loading starts before the progress client is set and before llLoading is found, but
        // progress callbacks arrive later through the UI thread, after initWidget has returned.
        wvProtocol.loadUrl("https://m.company.example/v1.1/resource/phone/ruls/agreement.html");

        wvProtocol.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only progress 100 hides the overlay; partial progress leaves it visible.
                if(newProgress == 100){
                    llLoading.setVisibility(View.GONE);
                }
            }
        });

        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        tvLoading = (TextView) findViewById(R.id.tvLoading);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back icon closes the screen.
            case R.id.ivLeft:
                finish();
                break;
        }
    }
}
