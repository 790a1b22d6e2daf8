package com.zallato.gallery.activity.videocall;

import android.view.View;

import com.hisun.phone.core.voice.Device;
import com.zallato.gallery.R;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.util.AppLogger;

/**
 * 容联(CCP) VoIP 来电界面：CCP 设备收到来电时打开（CCPHelper 设置的 PendingIntent），
 * 接听或拒绝；通话状态处理同 VideoActivity。
 */
public class CallInActivity extends VideoActivity {
    private static final String TAG = "VideoCall:CallInActivity";

    /**
     * 显示来电的人（按主叫的 VoIP 账号在缓存里找），等待接听
     */
    @Override
    protected void startCall() {
        callId = getIntent().getStringExtra(Device.CALLID);
        String caller = getIntent().getStringExtra(Device.CALLER);
        AppLogger.logDebug(TAG, "incoming call:" + callId + ":caller:" + caller);
        showAuthor(Author.getCacheByVoip(caller));
        infoView.setText(R.string.str_video_invited_recivie_no_name);
        acceptButton.setVisibility(View.VISIBLE);
    }
}
