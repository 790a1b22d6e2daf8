// Stand-in for the Tencent AV SDK's com.tencent.av.sdk.AVAudioCtrl (QAVSDK; not available here):
// the call's audio settings (output mode, microphone); a change of output mode is reported to the
// delegate on the main thread.
package com.tencent.av.sdk;

public class AVAudioCtrl {

    public static final int OUTPUT_MODE_HEADSET = 0;
    public static final int OUTPUT_MODE_SPEAKER = 1;

    public abstract static class Delegate {
        protected void onOutputModeChange(int outputMode) {
        }
    }

    private int outputMode = OUTPUT_MODE_HEADSET;
    private boolean micEnabled = true;
    private Delegate delegate;

    AVAudioCtrl() {
    }

    public boolean setDelegate(Delegate delegate) {
        this.delegate = delegate;
        return true;
    }

    public int getAudioOutputMode() {
        return outputMode;
    }

    public boolean setAudioOutputMode(final int mode) {
        if (mode != outputMode) {
            outputMode = mode;
            AVRoomMulti.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onOutputModeChange(mode);
                    }
                }
            });
        }
        return true;
    }

    public boolean enableMic(boolean enable) {
        micEnabled = enable;
        return true;
    }

    public String GetQualityTips() {
        return "mic:" + (micEnabled ? "on" : "off") + " output:" + outputMode;
    }
}
