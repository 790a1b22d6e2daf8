// Stand-in for the Hisun/Yuntongxun CCP voice SDK's com.hisun.phone.core.voice.Device (the SDK is
// not available here): the registered VoIP device as the app uses it (its state, the incoming-call
// intent and the call listener it keeps). Calls answer as a reachable peer would: the callee
// answers an outgoing call (proceeding, alerting, answered), accept/release report answered/released;
// a party outside this process calls in through peerCall. Callbacks come on the main thread.
package com.hisun.phone.core.voice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hisun.phone.core.voice.listener.OnVoIPListener;

public class Device {

    public enum State { ONLINE, OFFLINE, NOT_INIT }

    public enum CallType { VOICE, VIDEO }

    /** extras of the incoming-call intent */
    public static final String CALLID = "com.ccp.phone.callid";
    public static final String CALLER = "com.ccp.phone.caller";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int calls = 0;

    volatile State state = State.NOT_INIT;
    private PendingIntent incomingIntent;
    private OnVoIPListener voipListener;

    Device() {
    }

    public void setIncomingIntent(PendingIntent intent) {
        this.incomingIntent = intent;
    }

    public void setOnVoIPListener(OnVoIPListener listener) {
        this.voipListener = listener;
    }

    /** Accepts (1) or refuses (0) the media change the peer asked for; 0 when sent. */
    public int answerCallTypeUpdate(String callid, int action) {
        return 0;
    }

    public State isOnline() {
        return state;
    }

    /** Calls the VoIP account called; returns the call id. */
    public String makeCall(CallType callType, String called) {
        final String callid = String.valueOf(++calls);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                voipListener.onCallProceeding(callid);
            }
        });
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                voipListener.onCallAlerting(callid);
            }
        });
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                voipListener.onCallAnswered(callid);
            }
        });
        return callid;
    }

    public void acceptCall(final String callid) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                voipListener.onCallAnswered(callid);
            }
        });
    }

    /** Ends the call in any state (hang up, or refuse an incoming one). */
    public void releaseCall(final String callid) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                voipListener.onCallReleased(callid);
            }
        });
    }

    /** The party caller (outside this process) calls this device: opens the incoming-call intent. */
    public String peerCall(Context context, String caller) throws PendingIntent.CanceledException {
        String callid = String.valueOf(++calls);
        incomingIntent.send(context, 0, new Intent().putExtra(CALLID, callid).putExtra(CALLER, caller));
        return callid;
    }
}
