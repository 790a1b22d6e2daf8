package com.zallato.gallery.videocall;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 视频通话用的网络和成员工具
 */
public class NetworkUtil {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /**
     * 当前网络类型：0 无网络，1 WiFi，2 移动网络（及其他）
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /**
     * endpoints 中是否有 id
     */
    public static boolean containsEndpoint(String[] endpoints, String id) {
        for (String endpoint : endpoints) {
            if (endpoint.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 成员变化类型的名称（日志用）：1 进入，2 离开，其他为状态变化
     */
    public static String getStateName(int eventType) {
        switch (eventType) {
            case 1:
                return "join";
            case 2:
                return "leave";
            default:
                return "change";
        }
    }
}
