// Stand-in for Baidu Frontia's com.baidu.frontia.FrontiaApplication (the SDK is not available
// here): the app's one call, initFrontiaApplication, has nothing to set up.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

    public static void initFrontiaApplication(Context context) {
    }
}
