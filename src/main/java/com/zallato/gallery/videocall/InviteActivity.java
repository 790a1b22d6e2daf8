/*
 * Shows the ringing screen for an outgoing or incoming video call and drives room setup until the
 * call screen opens or the invitation ends. onCreate reads the call type, relation id and friend
 * from the intent. For an outgoing call it then either closes a leftover room the user is still
 * in, or asks the shared VideoCallManager to create one and arms a 5-second timeout. The receiver
 * registered in onResume handles room-created, room-closed, member-change, failure and refusal
 * broadcasts: a created room sends the invite (outgoing) or opens AvActivity (incoming), and the
 * friend joining the room also opens AvActivity. While resumed the screen loops a ringtone, holds
 * audio focus and a wake lock and disables the keyguard; releaseAndFinish closes the room and
 * finishes, which also happens when AvActivity returns.
 */
package com.zallato.gallery.videocall;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.VCInvite;
import com.zallato.gallery.receiver.VideoCallReceiver;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.zallato.gallery.videocall.control.VideoCallManager;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows an outgoing or incoming video call invitation.
 */
public class InviteActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "VideoCall:InviteActivity:";
    /**
     * Values of the "type" intent extra; when the extra is absent the screen treats the call as
     * outgoing.
     */
    private static final int CALL_TYPE_OUT = 1;
    private static final int CALL_TYPE_IN = 2;

    TextView infoView;
    TextView nameView;
    ImageView acceptButton;
    ImageView refuseButton;
    ImageView headView;
    private int callType;
    private VideoCallManager roomManager;
    private String selfIdentifier;
    /**
     * Room key passed to createRoom, VCInvite and AvActivity; it is 0 when the intent lacks it.
     */
    private int relationId;
    /**
     * The other party, read from the intent; it may be null, and then sendDecline sends nothing
     * and the member-change check never starts the call.
     */
    private Author friend;
    private MediaPlayer mediaPlayer;
    private AssetManager assets;
    private PowerManager.WakeLock wakeLock;
    /**
     * Created lazily on the first acquireWakeLock and re-enabled in onDestroy.
     */
    private KeyguardManager.KeyguardLock keyguardLock = null;
    private KeyguardManager keyguardManager = null;
    /**
     * Set only by tryJoinPreviousRoom, so that the next close-complete broadcast creates a fresh
     * room instead of being ignored.
     */
    private boolean checkingRoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemServices();
        // Registration lets onEvent(HideEvent) end the screen; onDestroy unregisters it.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
        setContentView(R.layout.act_invite);
        assets = getAssets();
        GalleryApplication application = (GalleryApplication) getApplication();
        roomManager = GalleryApplication.getCallManager();

        infoView = (TextView) findViewById(R.id.info);
        nameView = (TextView) findViewById(R.id.name);
        acceptButton = (ImageView) findViewById(R.id.accept);
        refuseButton = (ImageView) findViewById(R.id.refuse);
        acceptButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        headView = (ImageView) findViewById(R.id.head);

        callType = getIntent().getIntExtra("type", CALL_TYPE_OUT);
        relationId = getIntent().getIntExtra("relation_id", 0);
        friend = (Author) getIntent().getSerializableExtra("bundle_key_vc_friend");
        AppLogger.logDebug(TAG, ":mRelationId:" + relationId + ":::" + friend);

        // The user's own account, stored as an int and turned into a decimal string ("0" when
        // unset); it is only forwarded to AvActivity.
        selfIdentifier = String.valueOf(GalleryApplication.preferences.getInt("pref_key_qq_account", 0));
        switch (callType) {
            case CALL_TYPE_OUT:
                // When a leftover room is being closed, the new room is created later on
                // ACTION_CLOSE_ROOM_COMPLETE, so no timeout is armed on that path. Incoming calls
                // create nothing here and wait for the accept button.
                if (!tryJoinPreviousRoom()) {
                    roomManager.createRoom(relationId);
                    // launch a timer to set request failed if request timed out
                    timeoutHandler.sendEmptyMessageDelayed(MSG_QQVC_REQUEST_TIMEOUT, 5000);
                }
                break;
        }
        updateView();
    }

    private static final int MSG_QQVC_REQUEST_TIMEOUT = 1;
    /**
     * Fires 5 s after createRoom unless ACTION_ROOM_CREATE_COMPLETE removes the message first. It
     * only clears the manager's creating and waiting flags and leaves this screen open. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QQVC_REQUEST_TIMEOUT:
                    AppLogger.logDebug(TAG, "create room timeout.");
                    if (roomManager != null) {
                        // create room request timed out, set callback manually.
                        roomManager.setCreatingRoom(false);
                        roomManager.setWaitingForMember(false);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while the screen is
     * paused are not seen.
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.logDebugToFile(TAG, "WL_DEBUG onReceive action = " + action);
            if (action.equals("com.zallato.gallery.ACTION_ROOM_CREATE_COMPLETE")) {
                timeoutHandler.removeMessages(MSG_QQVC_REQUEST_TIMEOUT);
                // A result of 0, or a missing extra, counts as success.
                int result = intent.getIntExtra("av_error_result", 0);
                if (result == 0) {
                    switch (callType) {
                        case CALL_TYPE_OUT:
                            sendInvite();
                            break;
                        case CALL_TYPE_IN:
                            // launched keeps AvActivity from opening twice if the member-change
                            // path has already opened it.
                            if (!launched) {
                                startAvActivity();
                            }
                            break;
                    }
                } else {
                    AppLogger.logDebug(TAG, "create room error:" + result);
                    switch (callType) {
                        case CALL_TYPE_OUT:
                            GalleryApplication.getInstance2().showToast(R.string.make_call_error_to_retry);
                            break;
                        case CALL_TYPE_IN:
                            // An incoming call whose room could not be created is reported to the
                            // caller as declined before the screen closes.
                            sendDecline();
                            GalleryApplication.getInstance2().showToast(R.string.rec_call_error_to_retry);
                            break;

                    }
                    releaseAndFinish();
                }
            } else if (action.equals("com.zallato.gallery.ACTION_CLOSE_ROOM_COMPLETE")) {
                AppLogger.logDebug(TAG, "close room complete:isCheckRoom:" + checkingRoom);
                // Only the close started by tryJoinPreviousRoom leads to createRoom; closes
                // started by releaseAndFinish are ignored here.
                if (checkingRoom) {
                    checkingRoom = false;
                    roomManager.createRoom(relationId);
                }
            } else if (action.equals("com.zallato.gallery.videocall.mgr.vc.qq.call.failed")) {
                releaseAndFinish();
            } else if (action.equals("com.zallato.gallery.videocall.mgr.vc.friend.refuse")) {
                String name = intent.getStringExtra("name");
                switch (callType) {
                    case CALL_TYPE_OUT:
                        String msg;
                        // The room_id extra picks the message: -1 gives invite_is_calling, -2
                        // gives invite_is_busy, and anything else, including a missing extra read
                        // as 0, gives invite_has_refused.
                        switch (intent.getIntExtra("room_id", 0)) {
                            case -1:
                                msg = GalleryApplication.getAppContext().getString(R.string.invite_is_calling, name);
                                break;
                            case -2:
                                msg = GalleryApplication.getAppContext().getString(R.string.invite_is_busy, name);
                                break;
                            default:
                                msg = GalleryApplication.getAppContext().getString(R.string.invite_has_refused, name);
                        }
                        GalleryApplication.getInstance2().showToast(msg);
                        break;
                    case CALL_TYPE_IN:
                        GalleryApplication.getInstance2().showToast(GalleryApplication.getAppContext().getString(R.string.invite_has_abandon, name));
                        break;
                }
                releaseAndFinish();
            } else if (action.equals("com.zallato.gallery.ACTION_MEMBER_CHANGE")) {
                intent.getIntExtra("type", 0);
                String[] ids = intent.getStringArrayExtra("endpoints");
                // The friend's account is turned into a string and checked against the room's
                // endpoint ids; on a match the call screen opens once.
                if (!launched && friend != null && NetworkUtil.containsEndpoint(ids, String.valueOf(friend.qcloud.account))) {
                    startAvActivity();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.logDebug(TAG, "onResume");
        // Audio focus for the music stream is requested on every resume; the result is only
        // logged.
        AppLogger.logDebug(TAG, "result:" + GalleryApplication.getAudioManager().requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN));

        acquireWakeLock();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zallato.gallery.ACTION_CLOSE_ROOM_COMPLETE");
        filter.addAction("com.zallato.gallery.ACTION_ROOM_CREATE_COMPLETE");
        filter.addAction("com.zallato.gallery.ACTION_MEMBER_CHANGE");
        filter.addAction("com.zallato.gallery.videocall.mgr.vc.qq.call.failed");
        filter.addAction("com.zallato.gallery.videocall.mgr.vc.friend.refuse");
        registerReceiver(callReceiver, filter);
        // A new looping player is built on each resume because onPause releases the old one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        // outgoing.mp3 plays for outgoing calls and incoming.mp3 for incoming ones; any other type
        // leaves the name null, and nothing plays.
        String audioFileName = null;
        switch (callType) {
            case CALL_TYPE_OUT:
                audioFileName = "outgoing.mp3";
                break;
            case CALL_TYPE_IN:
                audioFileName = "incoming.mp3";
                break;
        }
        AppLogger.logDebug(TAG, "audioFileName:" + audioFileName);
        if (!TextUtils.isEmpty(audioFileName)) {
            try {
                setAudioSource(audioFileName);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Static flag on VideoCallReceiver that is set while this screen is in the foreground;
        // onPause clears it.
        VideoCallReceiver.isInVideoCall=true;
    }

    /**
     * Must run before acquireWakeLock and onDestroy, which use wakeLock and keyguardManager;
     * onCreate calls it first. The flags make acquiring the lock turn the screen on.
     */
    public void initSystemServices() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "CALL_ACTIVITY");
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * The lock is not reference-counted, so acquiring it on every resume still needs only the
     * single release in onDestroy. The keyguard is disabled on each resume and re-enabled in
     * onDestroy.
     */
    public void acquireWakeLock() {
        if (!wakeLock.isHeld()) {
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("");
        }
        keyguardLock.disableKeyguard();
    }

    /**
     * Points the player at the asset through its file descriptor, start offset and length, then
     * closes the descriptor. An IOException is only printed.
     */
    private void setAudioSource(String audioFileName) {
        try {
            AssetFileDescriptor descriptor = assets.openFd(audioFileName);
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and frees the ringtone and stops listening for broadcasts; mediaPlayer stays null
     * until the next onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.logDebug(TAG, "onPause");

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;

        unregisterReceiver(callReceiver);
        VideoCallReceiver.isInVideoCall=false;
    }

    /**
     * Runs when an outgoing room has been created. It sends a VCInvite for relationId to the
     * friend's username through the shared SpiceManager. Success switches the tip to the waiting
     * text; failure is only logged.
     */
    private void sendInvite() {
        infoView.setText(R.string.str_tips_post_invited);
        List<String> list = new ArrayList<String>();

        list.add(friend.getUsername());
        VCInvite request = new VCInvite(relationId, list);
        GalleryApplication.getInstance2().getSpiceManager().execute(request, new com.octo.android.robospice.request.listener.RequestListener() {

            @Override
            public void onRequestFailure(SpiceException arg0) {
                AppLogger.logDebugToFile(TAG, "onRequestFailure:" + arg0);
            }

            @Override
            public void onRequestSuccess(Object arg0) {
                handleSuccess((NetStatus) arg0);
            }

            public void handleSuccess(NetStatus response) {
                AppLogger.logDebug(TAG, "onRequestSuccess:" + response);
                infoView.setText(R.string.str_tips_wait_invited);

            }

        });
    }

    /**
     * Set just before AvActivity starts and checked by both start paths in the receiver.
     */
    private boolean launched = false;

    /**
     * Started for result with request code 0, so onActivityResult closes the room and finishes
     * this screen when the call screen ends. identifier is the friend's account as a string, or
     * null when there is no friend.
     */
    private void startAvActivity() {
        launched = true;
        startActivityForResult(new Intent(this, AvActivity.class).putExtra("identifier",
                friend == null ? null : String.valueOf(friend.qcloud.account)).putExtra("relationId", relationId).putExtra("selfIdentifier", selfIdentifier), 0);
    }

    /**
     * Loads the avatar only when there is a URL. Outgoing calls hide the accept button; incoming
     * calls show it and fall back to the generic friend name when friend is null.
     */
    private void updateView() {
        if (friend != null
                && !TextUtils.isEmpty(friend.getAvatar())) {
            ImageLoader.getInstance().displayImage(
                    friend.getAvatar(), headView, ImageLoaderHelper.getDefaultOptions());
        }
        switch (callType) {
            case CALL_TYPE_OUT:
                nameView.setText(friend.getDisplay_name());
                infoView.setText(R.string.str_tips_connect_invited);
                acceptButton.setVisibility(View.GONE);
                break;
            case CALL_TYPE_IN:
                if (friend == null) {
                    nameView.setText(R.string.friend);
                    infoView.setText(R.string.str_video_invited_recivie_no_name);
                } else {
                    nameView.setText(friend.getDisplay_name());
                    infoView.setText(R.string.str_video_invited_recivie_no_name);
                }
                acceptButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.accept:
                switch (callType) {
                    case CALL_TYPE_IN:
                        // As in onCreate, a leftover room is closed and recreated through
                        // checkingRoom; otherwise a new room is requested and accept is disabled
                        // so that a second tap cannot request another.
                        if (!tryJoinPreviousRoom()) {
                            roomManager.createRoom(relationId);
                            acceptButton.setEnabled(false);
                        }
                        break;
                }
                break;
            case R.id.refuse:
                // Both types send a decline and finish. An outgoing call also closes the room
                // first, while an incoming call only gives up audio focus.
                switch (callType) {
                    case CALL_TYPE_OUT:
                        releaseAndFinish();
                        sendDecline();
                        break;
                    case CALL_TYPE_IN:
                        sendDecline();
                        GalleryApplication.getAudioManager().abandonAudioFocus(audioFocusListener);
                        break;
                }
                finish();
                break;
        }
    }

    /**
     * Sends a VCInvite marked "decline" to the friend's username. Nothing is sent when friend is
     * null, and the response is only logged.
     */
    private void sendDecline() {
        if (friend == null) {
            return;
        }
        List<String> list = new ArrayList<String>();

        list.add(friend.getUsername());
        VCInvite request = new VCInvite(relationId, list, "decline");
        GalleryApplication.getInstance2().getSpiceManager().execute(request, new com.octo.android.robospice.request.listener.RequestListener() {

            @Override
            public void onRequestFailure(SpiceException arg0) {
                AppLogger.logDebugToFile(TAG, "onRequestFailure:" + arg0);
            }

            @Override
            public void onRequestSuccess(Object arg0) {
                handleSuccess((NetStatus) arg0);
            }

            public void handleSuccess(NetStatus response) {
                AppLogger.logDebug(TAG, "onRequestSuccess:" + response);
            }

        });

    }

    /**
     * Any result from AvActivity, whatever its code, closes the room and ends this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logDebug(TAG, "WL_DEBUG onActivityResult:result code:" + resultCode);
        releaseAndFinish();
    }

    /**
     * Shared exit path: gives up audio focus, asks the manager to close the room (the return value
     * is only logged) and finishes. The wake lock and keyguard are restored later, in onDestroy.
     */
    private void releaseAndFinish() {
        GalleryApplication.getAudioManager().abandonAudioFocus(audioFocusListener);
        int closeEnable = roomManager.closeRoom();

        AppLogger.logDebug(TAG, "close room:" + closeEnable);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.logDebug(TAG, "onDestroy.");
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    /**
     * Delivered by EventBus because onCreate registered this activity; the event ends the screen
     * the same way a hang-up does.
     */
    public void onEvent(Events.HideEvent event) {
        AppLogger.logDebug(TAG, "onEvent:OnQQVCHangUp.");
        releaseAndFinish();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; releaseAndFinish then also closes the room and drops audio
        // focus.
        super.onBackPressed();
        releaseAndFinish();
    }

    /**
     * Serves as the key that pairs requestAudioFocus with abandonAudioFocus; focus changes are
     * only logged.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int arg0) {
            AppLogger.logDebug(TAG, "onAudioFocusChange :" + arg0);
        }
    };

    /**
     * Returns true only when the manager still holds a room that contains the user's own endpoint.
     * In that case it closes that room and sets checkingRoom, so the close-complete broadcast
     * creates a fresh one. Otherwise it returns false and the caller creates the room directly.
     */
    private boolean tryJoinPreviousRoom() {
        AVRoomMulti room = (AVRoomMulti) roomManager.getAVRoom();
        if (room != null) {
            AppLogger.logDebug(TAG, "My previous room is not null:room_id:" + room.getRoomInfo().room_id + ":relation_id:" + room.getRoomInfo().relation_id);
            AVEndpoint endpoint = room.getEndpointById(roomManager.getSelfIdentifier());
            if (endpoint != null) {
                AppLogger.logDebug(TAG, "I am in the previous room. endpoint:" + endpoint.getInfo().openId);
                checkingRoom = true;
                roomManager.closeRoom();
                return true;
            } else {
                AppLogger.logDebug(TAG, "I am not in the previous room. endpoint == null");
            }
        } else {
            AppLogger.logDebug(TAG, "I am not in the previous room. because room is null.");
        }
        return false;
    }

}
