// Stand-in for the Hisun/Yuntongxun CCP voice SDK's com.hisun.phone.core.voice.CCPCall (the SDK is
// not available here). It answers as a reachable platform: init reports onInitialized, and a device
// made by createDevice reports onConnected and is ONLINE until shutdown; both callbacks come
// asynchronously on the main thread.
package com.hisun.phone.core.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class CCPCall {

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Device device;

    public static void init(Context context, final InitListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    public static synchronized Device createDevice(final DeviceListener listener, Map<String, String> params) {
        final Device created = new Device();
        device = created;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                synchronized (CCPCall.class) {
                    if (device != created) {
                        return;
                    }
                    created.state = Device.State.ONLINE;
                }
                listener.onConnected();
            }
        });
        return created;
    }

    public static synchronized void shutdown() {
        if (device != null) {
            device.state = Device.State.OFFLINE;
            device = null;
        }
    }
}
