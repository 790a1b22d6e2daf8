/*
 * Relays the AV SDK's audio output events into app broadcasts. registerDelegate installs one
 * delegate on the current AV context's audio controller, and that delegate rebroadcasts every
 * output mode change. getQualityTips reads the controller's quality text on request.
 */
package com.zallato.gallery.videocall.control;

import android.content.Context;
import android.content.Intent;

import com.zallato.gallery.app.GalleryApplication;
import com.tencent.av.sdk.AVAudioCtrl;

/**
 * AudioControl 音频控制类
 */
public class AudioControl {

    private Context context = null;
    /**
     * 音频输出设备发生变化回调
     */
    private AVAudioCtrl.Delegate outputModeDelegate = new AVAudioCtrl.Delegate() {

        @Override
        protected void onOutputModeChange(int outputMode) {
            super.onOutputModeChange(outputMode);
            // The SDK's mode value is forwarded unchanged as the int extra "mode".
            context.sendBroadcast(new Intent("com.zallato.gallery.ACTION_OUTPUT_MODE_CHANGE").putExtra("mode", outputMode));
        }
    };

    /**
     * 构造函数
     */
    AudioControl(Context context) {
        this.context = context;
    }

    /**
     * 注册发生设备变化回调
     */
    void registerDelegate() {
        // Dereferences the call manager and AV context without checks, so call this only once both
        // exist.
        GalleryApplication.getCallManager().getAVContext().getAudioCtrl()
                .setDelegate(outputModeDelegate);
    }

    /***
     * 获取质量提示
     */
    String getQualityTips() {
        VideoCallManager cm = GalleryApplication.getCallManager();
        if (cm != null && cm.getAVContext() != null) {
            return cm.getAVContext().getAudioCtrl().GetQualityTips();
        }
        // An empty string stands for "no call manager or AV context", not for "no tips".
        return "";
    }

}
