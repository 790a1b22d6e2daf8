// Stand-in for the Hisun/Yuntongxun CCP voice SDK's com.hisun.phone.core.voice.util.Log4Util (the
// SDK is not available here): its debug log, written to the Android log once init(true) is called.
package com.hisun.phone.core.voice.util;

import android.util.Log;

public class Log4Util {

    private static boolean enabled;

    public static void init(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
