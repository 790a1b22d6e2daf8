// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the SDK is not available here): the
// app's one call, initSDK, has nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
