/*
 * Records the screen's pixel width and height in shared static fields at startup. It also installs
 * a process-wide hook that saves the stack trace of any uncaught exception to shared preferences
 * under "crash", then passes the exception on to the handler that was installed before.
 */
package com.elmetec.student;

import android.app.Application;
import android.util.DisplayMetrics;

import com.elmetec.student.constant.IntegerConstant;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 应用入口：记下屏幕宽高；记录未捕获的崩溃，下次启动时由首页上传（spu "crash"）
 */
public class StudentApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        IntegerConstant.screenWidth = metrics.widthPixels;
        IntegerConstant.screenHeight = metrics.heightPixels;
        // The previous default handler is kept so it still runs afterwards; without this chaining
        // the platform's normal crash handling would be skipped.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                // commit() writes synchronously, so the trace is stored before the previous
                // handler lets the process end.
                getSharedPreferences("Elmetec", 0).edit().putString("crash", trace.toString()).commit();
                if (handler != null) {
                    handler.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
