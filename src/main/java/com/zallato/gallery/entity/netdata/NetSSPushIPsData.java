/*
 * Holds a NetStatus response whose SSPushIPs payload carries a server string; calling cache on the
 * payload logs that string and stores it in the application's shared preferences under a fixed
 * key, where other code can read it later.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.util.AppLogger;

public class NetSSPushIPsData extends NetStatus {

    public SSPushIPs data;

    public static class SSPushIPs {

        private static final String TAG = "SSPushIPs:";
        public String server;

        public void cache() {
            AppLogger.logDebug(TAG, "cache the data :" + "server:" + server);
            // commit writes synchronously and returns whether the write succeeded; that result is
            // ignored here.
            GalleryApplication.preferences.edit().putString("pref_key_sspush_ips", server).commit();
        }

        @Override
        public String toString() {
            return "SSPushIPs{" +
                    "server='" + server + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "NetSSPushIPsData{" +
                "data=" + data +
                '}';
    }
}
