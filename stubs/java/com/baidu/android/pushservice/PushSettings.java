// Stand-in for Baidu push's com.baidu.android.pushservice.PushSettings (the SDK is not available
// here): the debug-mode switch the app sets; the stand-in has no debug output to switch.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

    public static void enableDebugMode(Context context, boolean debug) {
    }
}
