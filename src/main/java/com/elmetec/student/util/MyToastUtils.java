/*
 * Shows a toast with the given text for a short or long duration. Call it on a thread with a
 * Looper, normally the main thread.
 */
package com.elmetec.student.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示与长提示
 */
public class MyToastUtils {

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
