/*
 * Wraps the voice/video call SDK as a lazily created singleton that is both the SDK's init
 * listener and its call-event listener. registerCCP stores a callback and account and starts SDK
 * init; onInitialized then builds the device from the account, points incoming calls at
 * CallInActivity and registers this object for call events. Connection results go to the
 * RegisterCallback, or to broadcasts when no callback is set. Call events are wrapped in Messages
 * and sent to the Handler set through setHandler, waiting briefly if none is set yet. release
 * drops the device, handler and singleton and shuts the SDK down, so the next getInstance starts
 * fresh.
 */
package com.zallato.gallery.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hisun.phone.core.voice.CCPCall;
import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.DeviceListener;
import com.hisun.phone.core.voice.listener.OnVoIPListener;
import com.hisun.phone.core.voice.util.Log4Util;
import com.zallato.gallery.activity.videocall.CallInActivity;
import com.zallato.gallery.entity.CCPAccount;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 容联sdk封装类
 */
public class CCPHelper implements CCPCall.InitListener, DeviceListener, OnVoIPListener {

    public static final String TAG = "VideoCall:" + CCPHelper.class.getSimpleName();

    /**
     * Codes used both as Message.what for the UI handler and as the reason passed to
     * RegisterCallback; WHAT_ON_CONNECT, WHAT_ON_DISCONNECT and WHAT_INIT_ERROR go to the
     * callback, the call-state codes go through sendTarget.
     */
    public static final int WHAT_ON_CONNECT = 0X2000;
    public static final int WHAT_ON_DISCONNECT = 0X2001;
    public static final int WHAT_ON_CALL_ALERTING = 0X2002;
    public static final int WHAT_ON_CALL_ANSWERED = 0X2003;
    public static final int WHAT_ON_CALL_PAUSED = 0X2004;
    public static final int WHAT_ON_CALL_PAUSED_REMOTE = 0X2005;
    public static final int WHAT_ON_CALL_RELEASED = 0X2006;
    public static final int WHAT_ON_CALL_PROCEEDING = 0X2007;
    public static final int WHAT_ON_CALL_TRANSFERED = 0X2008;
    public static final int WHAT_ON_CALL_MAKECALL_FAILED = 0X2009;
    public static final int WHAT_ON_CALL_BACKING = 0X201B;
    public static final int WHAT_INIT_ERROR = 0X200A;
    public static final int WHAT_ON_CALLVIDEO_RATIO_CHANGED = 0X2032;
    public static final int WHAT_ON_SEND_MEDIAMSG_RES = 0X208A;
    public static final int WHAT_ON_NEW_MEDIAMSG = 0X208B;
    public static final int WHAT_ON_RECEIVE_SYSTEM_EVENTS = 0X208C;
    public static final int WHAT_ON_CALL_TRANSFERSTATESUCCEED = 0X208D;

    /**
     * Cleared by release, so the next getInstance builds a new helper with no callback or device.
     */
    private static CCPHelper instance;
    private Context mContext;
    private Device device;
    /**
     * Target for all call-state messages; sendTarget waits for it to be set and drops the event if
     * it stays null.
     */
    private Handler handler;
    private RegisterCallback mCallback = null;

    private CCPAccount mSubAcc;

    private static final String REST_SERVER_PORT = "8883";
    private static final String REST_SERVER_ADDRESS_TEST = "sandboxapp.cloopen.com";
    private static final String REST_SERVER_ADDRESS_APP = "app.cloopen.com";
    /**
     * Start of the current wait window in sendTarget, reset on every send.
     */
    long lastSendTime = 0L;


    private CCPHelper(Context context) {
        this.mContext = context;
    }

    private CCPHelper(Context context, RegisterCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    /**
     * Uses the application object as context; that reference is set in
     * GalleryApplication.onCreate, so calling this earlier stores a null context.
     */
    public static CCPHelper getInstance() {
        if (instance == null) {
            instance = new CCPHelper(GalleryApplication.getInstance2());
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * The callback is stored before init so an init failure reported through onError reaches it;
     * the device itself is created later, asynchronously, in onInitialized, which reads the
     * account stored here.
     */
    public void registerCCP(RegisterCallback callback, CCPAccount account) {
        setRegisterCallback(callback);
        mSubAcc = account;
        Log4Util.init(true);
        CCPCall.init(mContext, this);
        AppLogger.logDebug(TAG, "[VoiceHelper] CCPCallService init");
    }

    /**
     * Time of the last throttled disconnect broadcast; 0 means none has been sent yet.
     */
    private long currentTime = 0;

    public interface RegisterCallback {
        public void onRegisterResult(int reason, String msg);
    }

    public void setRegisterCallback(RegisterCallback callback) {
        this.mCallback = callback;
    }

    public void onFirewallPolicyEnabled() {
        Intent intent = new Intent("com.voice.demo.INTENT_P2P_ENABLED");
        this.mContext.sendBroadcast(intent);
    }

    /**
     * Only the system-call-coming event is forwarded to the handler, with an empty Bundle as
     * payload; every other event is only logged.
     */
    public void onReceiveEvents(CCPEvents event) {
        Log4Util.d(TAG, "Receive CCP events , " + event);
        AppLogger.logDebug(TAG, "Receive CCP events , " + event);
        if (event == CCPEvents.SYSCallComing) {
            Bundle bundle = new Bundle();
            sendTarget(WHAT_ON_RECEIVE_SYSTEM_EVENTS, bundle);
        }

    }

    /**
     * Any exception while building the device is treated like an SDK init failure, so the callback
     * receives WHAT_INIT_ERROR.
     */
    public void onInitialized() {
        try {
            createDevice();
        } catch (Exception e) {
            e.printStackTrace();
            onError(e);
        }

    }

    /**
     * Reports WHAT_INIT_ERROR to the callback and shuts the SDK down; when the callback is
     * GalleryApplication it schedules a new registration 300 ms later.
     */
    public void onError(Exception exception) {
        AppLogger.logDebug(TAG, "[onError] SDK init error , " + exception.getMessage());
        Log4Util.d(TAG, "[onError] SDK init error , " + exception.getMessage());
        if (this.mCallback != null) {
            this.mCallback.onRegisterResult(WHAT_INIT_ERROR, "SDK初始化错误, " + exception.getMessage());
        }
        CCPCall.shutdown();
    }

    public void cacheAccount() {

    }

    /**
     * Requires mSubAcc to have been set by registerCCP, since all four credential entries are read
     * from it. The server host is chosen by whether FileUtil reports the test file as present, and
     * the port is the same for both hosts.
     */
    private void createDevice() throws Exception {
        Map<String, String> map = new HashMap();
        if (FileUtil.isTestFileExists())
            map.put("ccp_key_ip", REST_SERVER_ADDRESS_TEST);
        else
            map.put("ccp_key_ip", REST_SERVER_ADDRESS_APP);
        map.put("ccp_key_port", REST_SERVER_PORT);
        map.put("ccp_key_sid", mSubAcc.voip);
        map.put("ccp_key_pwd", mSubAcc.voippwd);
        map.put("ccp_key_subid", mSubAcc.subaccount);
        map.put("ccp_key_subpwd", mSubAcc.subtoken);

        map.put("ccp_key_useragent", AppUtil.buildUserAgent());

        this.device = CCPCall.createDevice(this, map);

        // 设置来电时打开的PendingIntent

        Intent intent = new Intent(mContext, CallInActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, creating the device again reuses and
        // updates the same PendingIntent rather than adding another one.
        PendingIntent incomingIntent = PendingIntent.getActivity(mContext,
                0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        device.setIncomingIntent(incomingIntent);

        // 注册回调函数
        device.setOnVoIPListener(this);
        Log4Util.d(TAG, "[onInitialized] sdk init success. done:" + mSubAcc);
        AppLogger.logDebug(TAG, "[onInitialized] sdk init success. done");
    }

    /**
     * Blocks the calling thread while no handler is set, polling every 80 ms for up to 400 * 8 =
     * 3200 ms. For example, if a handler is set 1 s after an event arrives, the message is
     * delivered after about 1 s; if none appears within 3.2 s, the event is logged and dropped.
     */
    private void sendTarget(int what, Object data) {
        lastSendTime = System.currentTimeMillis();
        while (handler == null && System.currentTimeMillis() - lastSendTime < 400 * 8L) {
            Log4Util.d(TAG, "[VoiceHelper] handler is null, activity maybe destory, wait...");
            AppLogger.logDebug(TAG, "[VoiceHelper] handler is null, activity maybe destory, wait...");
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
            }
        }
        if (handler == null) {
            Log4Util.d(TAG, "[VoiceHelper] handler is null, need adapter it.");
            AppLogger.logDebug(TAG, "[VoiceHelper] handler is null, need adapter it.");
        } else {
            // Obtaining the Message with the handler binds its target, so sendToTarget delivers it
            // on that handler's thread.
            Message msg = Message.obtain(handler);
            msg.what = what;
            msg.obj = data;
            msg.sendToTarget();
        }

    }

    /**
     * A registered callback takes precedence; the broadcast is sent only when no callback is set.
     */
    public void onConnected() {
        Log4Util.d(TAG, "[VoiceHelper - onConnected]Connected on the cloud communication platform success..");
        AppLogger.logDebug(TAG, "[VoiceHelper - onConnected]Connected on the cloud communication platform success..");
        if (mCallback != null) {
            mCallback.onRegisterResult(WHAT_ON_CONNECT, "Connected on the cloud communication platform success");
        } else {
            mContext.sendBroadcast(new Intent("com.voice.demo.INTENT_CONNECT_CCP"));
        }
    }


    /**
     * With a callback set, every disconnect goes to it. Without one, kicked-off and invalid-proxy
     * reasons broadcast every time, while other reasons broadcast at most once per 5 * 60 * 1000 =
     * 300000 ms. For example, disconnects at 0, 2 and 6 minutes broadcast at 0 and 6 only.
     */
    public void onDisconnect(Reason reason) {
        AppLogger.logDebug(TAG, "[VoiceHelper - onDisconnect]Can't connect the cloud communication platform, please check whether the network connection. callback:"
                + mCallback + ":reason:" + reason);
        if (mCallback != null) {
            mCallback.onRegisterResult(WHAT_ON_DISCONNECT, reason.toString());
        } else if (reason == Reason.KICKEDOFF) {
            Log4Util.d(TAG, "Login account in other places.");
            AppLogger.logDebug(TAG, "Login account in other places.");
            mContext.sendBroadcast(new Intent("com.voice.demo.INTENT_KICKEDOFF"));
        } else if (reason == Reason.INVALIDPROXY) {
            Log4Util.d(TAG, reason.getValue());
            AppLogger.logDebug(TAG, reason.getValue());
            mContext.sendBroadcast(new Intent("com.voice.demo.INTENT_INVALIDPROXY"));
        } else {
            if (currentTime == 0 || System.currentTimeMillis() - currentTime > 5 * 60 * 1000) {
                // 断开广播最多每5分钟发送一次
                mContext.sendBroadcast(new Intent("com.voice.demo.INTENT_DISCONNECT_CCP"));
                currentTime = System.currentTimeMillis();
            }
            Log4Util.d(TAG, "[VoiceHelper - onDisconnect]Can't connect the cloud communication platform, please check whether the network connection,");
        }
    }

    public void onCallAlerting(String sessionId) {
        sendTarget(WHAT_ON_CALL_ALERTING, sessionId);
    }

    public void onCallAnswered(String sessionId) {
        sendTarget(WHAT_ON_CALL_ANSWERED, sessionId);

    }

    public void onCallProceeding(String sessionId) {

        sendTarget(WHAT_ON_CALL_PROCEEDING, sessionId);

    }

    public void onCallReleased(String sessionId) {
        sendTarget(WHAT_ON_CALL_RELEASED, sessionId);
    }

    /**
     * Session id and transfer source travel in a Bundle under fixed keys that the handler reads
     * back.
     */
    public void onCallTransfered(String sessionId, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("com.ccp.phone.callid", sessionId);
        bundle.putString("com.ccp.phone.destionation", source);

        sendTarget(WHAT_ON_CALL_TRANSFERED, bundle);
    }

    /**
     * The Reason enum is put in as a Serializable so the handler can get the typed value back.
     */
    public void onMakeCallFailed(String callid, Reason reason) {
        Bundle bundle = new Bundle();
        bundle.putString("com.ccp.phone.callid", callid);
        bundle.putSerializable("com.ccp.phone.reason", reason);
        sendTarget(WHAT_ON_CALL_MAKECALL_FAILED, bundle);
    }

    /**
     * Forwards the callback state code with the two phone numbers, under fixed keys, to the
     * handler.
     */
    public void onCallback(int i, String s, String s1) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.ccp.phone.cbstate", i);
        bundle.putString("com.ccp.phone.selfphone", s);
        bundle.putString("com.ccp.phone.destphone", s1);
        sendTarget(WHAT_ON_CALL_BACKING, bundle);

    }

    public void onCallPaused(String sessionId) {

    }

    public void onCallPausedByRemote(String sessionId) {
    }

    @Override
    public void onCallMediaUpdateResponse(String callid, int reason) {
        Log4Util.d(TAG, "[onCallMediaUpdateResponse ]  callid=" + callid + ", reason=" + reason);
        AppLogger.logDebug(TAG, "[onCallMediaUpdateResponse ]  callid=" + callid + ", reason=" + reason);

    }

    @Override
    public void onSwitchCallMediaTypeRequest(String callid, Device.CallType callType) {

    }

    @Override
    public void onSwitchCallMediaTypeResponse(String callid, Device.CallType callType) {

    }

    @Override
    public void onCallMediaInitFailed(String callid, Device.CallType callType) {

    }

    @Override
    public void onCallVideoRatioChanged(String callid, String ratio) {

    }

    /**
     * Width and height are put under the plain keys "width" and "height", next to the call id key
     * used by the other call events.
     */
    @Override
    public void onCallVideoRatioChanged(String callid, int width, int height) {
        Log4Util.d(TAG, "[onCallVideoRatioChanged ]  callid=" + callid + ", width=" + width + " , height=" + height);
        AppLogger.logDebug(TAG, "[onCallVideoRatioChanged ]  callid=" + callid + ", width=" + width + " , height=" + height);
        Bundle bundle = new Bundle();
        bundle.putString("com.ccp.phone.callid", callid);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        sendTarget(WHAT_ON_CALLVIDEO_RATIO_CHANGED, bundle);
    }

    /**
     * Only a succeeded transfer state is forwarded; a false flag is dropped without logging.
     */
    @Override
    public void onTransferStateSucceed(String sessionId, boolean b) {
        if (b) {
            sendTarget(WHAT_ON_CALL_TRANSFERSTATESUCCEED, sessionId);
        }
    }

    @Override
    public void onDtmfReceived(String s, char c ) {
        AppLogger.logDebug(TAG, "onDtmfReceived .  s :" + s);
    }

    @Override
    public void onCallMediaUpdateRequest(String callid, int reason) {
        Log4Util.d(TAG, "[onCallMediaUpdateRequest ]  callid=" + callid + ", reason=" + reason);
        AppLogger.logDebug(TAG, "[onCallMediaUpdateRequest ]  callid=" + callid + ", reason=" + reason);
        // Replies to every media update request at once, with the fixed argument 1 and without
        // asking the UI; this needs the device created in createDevice to exist.
        getDevice().answerCallTypeUpdate(callid, 1);
    }

    @Override
    public void onCallMediaInitFailed(String callid, int reason) {
        Log4Util.d(TAG, "[onCallMediaInitFailed ]  callid=" + callid + ", reason=" + reason);
        AppLogger.logDebug(TAG, "[onCallMediaInitFailed ]  callid=" + callid + ", reason=" + reason);
    }


    /**
     * The static instance is cleared along with the fields, so later getInstance calls build a new
     * helper instead of reusing this one.
     */
    public void release() {
        mContext = null;
        device = null;
        handler = null;
        instance = null;
        CCPCall.shutdown();
        AppLogger.logDebug(TAG, "CCP release called.");
    }

    /**
     * Re-registers only when no device exists and the cached account has a non-empty voip id; the
     * registration goes through GalleryApplication so that it becomes the callback and retries
     * init errors.
     */
    public void ensureDeviceExist() {
        if (getDevice() == null) {
            CCPAccount account = CCPAccount.getCacheVOIP();
            if (!TextUtils.isEmpty(account.voip)) {
                GalleryApplication.getInstance2().registerCCP2(account);
            }
        }
    }
}
