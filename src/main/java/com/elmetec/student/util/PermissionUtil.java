/*
 * Holds the activity it was built with and has no other behaviour.
 */
package com.elmetec.student.util;

import android.app.Activity;

/**
 * 权限工具（申请由CheckPermissionUtils完成）
 */
public class PermissionUtil {

    private Activity activity;

    public PermissionUtil(Activity activity) {
        this.activity = activity;
    }
}
