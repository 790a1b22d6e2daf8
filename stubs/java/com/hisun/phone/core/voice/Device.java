// Stand-in for the Hisun/Yuntongxun CCP voice SDK's com.hisun.phone.core.voice.Device (the SDK is
// not available here): the registered VoIP device as the app uses it (its state, the incoming-call
// intent and the call listener it keeps).
package com.hisun.phone.core.voice;

import android.app.PendingIntent;

import com.hisun.phone.core.voice.listener.OnVoIPListener;

public class Device {

    public enum State { ONLINE, OFFLINE, NOT_INIT }

    public enum CallType { VOICE, VIDEO }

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
}
