/*
 * Reuses WebDetailActivity with a fixed page address and title, written into its own intent before
 * the parent reads the extras.
 */
package com.elmetec.student.activity.mine;

import com.elmetec.student.web.WebDetailActivity;

/**
 * 运营活动页面：以 WebDetailActivity 显示运营页
 */
public class WebActivity extends WebDetailActivity {
    private static final String URL = "https://m.app.example/v1.1/resource/phone/operation/operation.html";

    @Override
    protected void getIntentData() {
        getIntent().putExtra(KEY_DETAILURL, URL);
        getIntent().putExtra(KEY_TITLE, "精彩活动");
        super.getIntentData();
    }
}
