/*
 * Reads the active network from ConnectivityManager and reduces it to a small integer code.
 */
package com.elmetec.student.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {
    private final ConnectivityManager manager;

    public NetworkUtil(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return 0 无网络，1 WiFi，-1 移动网络
     */
    public int getType() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network and an active network that is not connected both count as offline.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than WiFi returns -1, not only mobile data.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : -1;
    }
}
