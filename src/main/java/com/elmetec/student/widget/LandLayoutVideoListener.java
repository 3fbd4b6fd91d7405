/*
 * Callbacks LandLayoutVideo uses to ask for login or purchase.
 */
package com.elmetec.student.widget;

/**
 * 判断是否登录
 */

public interface LandLayoutVideoListener {
    void onLogin();

    void onShowBugMusicDialog();
}
