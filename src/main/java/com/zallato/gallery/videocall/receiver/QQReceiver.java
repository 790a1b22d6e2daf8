package com.zallato.gallery.videocall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util.AppLogger;

/**
 * 腾讯音视频 AVContext 的（重新）启动：ACTION_START_CONTEXT_COMPLETE 带非 0 的 av_error_result
 * （还没有 AVContext）时，以及网络恢复时，用保存的 QQ 账号启动 AVContext。
 */
public class QQReceiver extends BroadcastReceiver {

    private static final String TAG = "VideoCall:QQReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.zallato.gallery.ACTION_START_CONTEXT_COMPLETE".equals(intent.getAction())) {
            int result = intent.getIntExtra("av_error_result", 0);
            AppLogger.logDebug(TAG, "start context complete:result:" + result);
            if (result != 0) {
                GalleryApplication.getCallManager().startContext();
            }
        }
    }

    /**
     * 网络恢复后，AVContext 还没启动好就重新启动
     */
    public static void onNetworkConnected() {
        if (!GalleryApplication.getCallManager().isInitialized()) {
            AppLogger.logDebug(TAG, "network connected, start context");
            GalleryApplication.getCallManager().startContext();
        }
    }
}
