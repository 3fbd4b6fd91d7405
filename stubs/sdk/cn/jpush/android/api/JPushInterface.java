// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface: it reaches no push service. It
// keeps the stopped state and the alias in its own preferences ("jpush": "stopped", "alias") and
// answers setAliasAndTags on the main thread. Push counts as stopped until resumePush.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * 推送
 */
public class JPushInterface {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /** 调试日志：替身无日志 */
    public static void setDebugMode(boolean debugMode) {
    }

    /** 初始化：替身无服务可连 */
    public static void init(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", true);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).commit();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).commit();
    }

    /** 记下别名，在主线程回调成功 */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
