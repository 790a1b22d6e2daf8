package com.zallato.gallery.activity.videocall;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hisun.phone.core.voice.Device;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.app.CCPHelper;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.receiver.VideoCallReceiver;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.ImageLoaderHelper;

/**
 * 容联(CCP) VoIP 视频通话界面（去电）：呼叫 bundle_key_vc_friend 的 VoIP 账号，显示呼叫状态，挂断。
 * 通话状态由 CCPHelper 的 handler 消息 (WHAT_ON_CALL_*) 送来；挂断后等 WHAT_ON_CALL_RELEASED 再关闭。
 */
public class VideoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "VideoCall:VideoActivity";

    TextView infoView;
    TextView nameView;
    ImageView acceptButton;
    ImageView headView;
    protected String callId;
    // 自己挂断
    private boolean hangingUp = false;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            AppLogger.logDebug(TAG, "handleMessage:" + Integer.toHexString(msg.what) + ":" + msg.obj);
            switch (msg.what) {
                case CCPHelper.WHAT_ON_CALL_PROCEEDING:
                    infoView.setText(R.string.str_tips_connect_invited);
                    break;
                case CCPHelper.WHAT_ON_CALL_ALERTING:
                    infoView.setText(R.string.str_tips_wait_invited);
                    break;
                case CCPHelper.WHAT_ON_CALL_ANSWERED:
                    infoView.setText(R.string.voip_call_answered);
                    acceptButton.setVisibility(View.GONE);
                    break;
                case CCPHelper.WHAT_ON_CALL_MAKECALL_FAILED:
                    GalleryApplication.getInstance2().showToast(R.string.make_call_error_to_retry);
                    finish();
                    break;
                case CCPHelper.WHAT_ON_CALL_RELEASED:
                    if (!hangingUp) {
                        GalleryApplication.getInstance2().showToast(R.string.peer_leave);
                    }
                    finish();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invite);
        infoView = (TextView) findViewById(R.id.info);
        nameView = (TextView) findViewById(R.id.name);
        acceptButton = (ImageView) findViewById(R.id.accept);
        headView = (ImageView) findViewById(R.id.head);
        acceptButton.setOnClickListener(this);
        findViewById(R.id.refuse).setOnClickListener(this);
        CCPHelper.getInstance().setHandler(handler);
        startCall();
    }

    /**
     * 呼叫好友的 VoIP 账号
     */
    protected void startCall() {
        Author friend = (Author) getIntent().getSerializableExtra("bundle_key_vc_friend");
        AppLogger.logDebug(TAG, "startCall:" + friend);
        showAuthor(friend);
        acceptButton.setVisibility(View.GONE);
        if (friend.voip == null || TextUtils.isEmpty(friend.voip.voip)) {
            GalleryApplication.getInstance2().showToast(R.string.friend_call_not_support);
            finish();
            return;
        }
        infoView.setText(R.string.str_tips_connect_invited);
        callId = CCPHelper.getInstance().getDevice().makeCall(Device.CallType.VIDEO, friend.voip.voip);
    }

    protected void showAuthor(Author author) {
        if (author == null) {
            nameView.setText(R.string.friend);
            return;
        }
        nameView.setText(author.getDisplay_name());
        if (!TextUtils.isEmpty(author.getAvatar())) {
            ImageLoader.getInstance().displayImage(author.getAvatar(), headView, ImageLoaderHelper.getDefaultOptions());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accept:
                acceptButton.setEnabled(false);
                CCPHelper.getInstance().getDevice().acceptCall(callId);
                break;
            case R.id.refuse:
                hangUp();
                break;
        }
    }

    private void hangUp() {
        if (hangingUp) {
            return;
        }
        hangingUp = true;
        CCPHelper.getInstance().getDevice().releaseCall(callId);
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoCallReceiver.isInVideoCall = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoCallReceiver.isInVideoCall = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CCPHelper.getInstance().setHandler(null);
    }
}
