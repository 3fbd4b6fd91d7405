/*
 * Requests landscape or portrait for the activity and remembers the last request in isLand. This
 * lets the full-screen button toggle between the two and lets the back path undo landscape.
 */
package com.elmetec.student.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.elmetec.student.widget.LandLayoutVideo;

/**
 * 视频页横竖屏切换
 */
public class OrientationUtils {

    private Activity activity;
    //0 竖屏，1 横屏
    private int isLand;

    public OrientationUtils(Activity activity, LandLayoutVideo videoPlayer) {
        this.activity = activity;
    }

    /**
     * 全屏按钮：竖屏转横屏，横屏转竖屏
     */
    public void resolveByClick() {
        // isLand records the last orientation requested here, not the orientation the screen
        // actually has.
        if (isLand == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isLand = 1;
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLand = 0;
        }
    }

    /**
     * 回到竖屏
     */
    public void backToProtVideo() {
        if (isLand > 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLand = 0;
        }
    }

    /**
     * 页面销毁时放开页面
     */
    public void releaseListener() {
        // The activity is null after this, so no orientation call may follow.
        activity = null;
    }

    public int getIsLand() {
        return isLand;
    }
}
