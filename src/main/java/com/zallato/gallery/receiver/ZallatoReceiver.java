/*
 * Handles SERVICE_BIND_RESULT broadcasts. A connected push service leads to
 * PushHandler.initPushService; otherwise it waits 5 seconds and, if the user has an authorization
 * token, starts PushManager2. ensureCCPDevice keeps a CCP device in place: a missing device is
 * created, and one that is not ONLINE is released and created again.
 */
package com.zallato.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.hisun.phone.core.voice.Device;
import com.zallato.gallery.PushManager2;
import com.zallato.gallery.app.CCPHelper;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.push.PushHandler;

public class ZallatoReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLogger.logDebug("ZallatoReceiver:", "onReceive:action:" + action);

        if ("com.zallato.gallery.SERVICE_BIND_RESULT".equals(action)) {
            // A missing extra counts as not connected.
            boolean isSSPushServiceConnected =
                    intent.getBooleanExtra("BUNDLE_KEY_SERVICE_IS_CONNECTED", false);
            AppLogger.logDebug("ZallatoReceiver:", "isSSPushServiceConnected:" + isSSPushServiceConnected);
            if (isSSPushServiceConnected) {
                PushHandler.initPushService();
            } else {
                Handler h = new Handler();
                // The token is read when the delayed runnable runs, not when the broadcast
                // arrives, so a token cleared within the 5 seconds skips the start.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String token = GalleryApplication.getAuthorization();
                        if (!TextUtils.isEmpty(token)) {
                            PushManager2.start(GalleryApplication.getAppContext());
                        }
                    }
                }, 5000L);
            }
        }
    }

    public static void ensureCCPDevice() {
        Device device = CCPHelper.getInstance().getDevice();

        boolean hasCCPContext = device != null;

        AppLogger.logDebug("ZallatoReceiver:", "hasCCPContext:" + hasCCPContext);

        if (hasCCPContext) {

            Device.State isOnLine = device.isOnline();
            AppLogger.logDebug("ZallatoReceiver:", ":isOnLine:" + isOnLine.toString());

            // Any state other than ONLINE triggers a rebuild; release runs before
            // ensureDeviceExist so that the old device is dropped before a new one is made.
            if (isOnLine != Device.State.ONLINE) {
                CCPHelper.getInstance().release();
                CCPHelper.getInstance().ensureDeviceExist();
            }
        } else {
            CCPHelper.getInstance().ensureDeviceExist();
        }
    }
}
