/*
 * Wraps an activity for dimming its window and forwards dp conversion to DensityUtils.
 */
package com.elmetec.student.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 屏幕工具
 */
public class ScreenUtil {
    private final Activity activity;

    public ScreenUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 改变界面背景透明度，弹窗时变暗，1 为恢复
     */
    public void darkenBackground(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Window alpha runs from 0 to 1. For example, 0.5 dims the page behind a popup and 1
        // restores it.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    /**
     * 以 Context 构造
     */
    public ScreenUtil(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        this((Activity) context);
    }
}
