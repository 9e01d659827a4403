/*
 * Answers connectivity questions from the active network reported by ConnectivityManager. Each
 * public check fetches that network again and requires it to exist and be connected, and the
 * transport checks also compare its type.
 */
package com.syvitia.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类，按当前活动网络判断
 */
public class NetUtils {

    /**
     * @return true 有可用的网络连接
     */
    public static boolean hasNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // With no active network the info is null, which counts as offline rather than throwing.
        return info != null && info.isConnected();
    }

    /**
     * @return true 当前通过移动数据连接
     */
    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the active network's type counts, so a device routing over wifi reports false here
        // even if mobile data is also up.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * @return true 当前通过wifi连接
     */
    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
