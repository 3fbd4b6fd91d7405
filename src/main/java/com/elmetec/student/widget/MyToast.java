/*
 * Shows one toast at a time from any thread. Each call posts to the main looper, cancels the toast
 * still showing and shows the new text.
 */
package com.elmetec.student.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示，可在任意线程调用
 */
public class MyToast {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toast toast;

    public MyToast(Context context) {
        // The application context is kept so that a long-lived instance does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public void showToast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The toast field is only touched on the main thread, so no locking is needed.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
