// Stand-in for the Tencent AV SDK's com.tencent.av.sdk.AVVideoCtrl (QAVSDK; not available here):
// the local camera of a call, for VideoCallManager; turning it on/off and switching it succeed,
// reported asynchronously on the main thread.
package com.tencent.av.sdk;

public class AVVideoCtrl {

    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;

    public abstract static class EnableCameraCompleteCallback {
        protected abstract void onComplete(boolean enable, int result);
    }

    public abstract static class SwitchCameraCompleteCallback {
        protected abstract void onComplete(int cameraId, int result);
    }

    AVVideoCtrl() {
    }

    public int enableCamera(final boolean enable, final EnableCameraCompleteCallback callback) {
        AVRoomMulti.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(enable, 0);
            }
        });
        return 0;
    }

    public int switchCamera(final int cameraId, final SwitchCameraCompleteCallback callback) {
        AVRoomMulti.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(cameraId, 0);
            }
        });
        return 0;
    }
}
