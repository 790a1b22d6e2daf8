// Stand-in for the Tencent AV SDK's com.tencent.av.sdk.AVContext (QAVSDK; not available here). It
// answers as a reachable service: startContext/stopContext succeed, enterRoom enters the room
// named by the relation id (AVRoomMulti keeps who is in which room) and exitRoom leaves it; the
// callbacks come asynchronously on the main thread.
package com.tencent.av.sdk;

import android.content.Context;

public class AVContext {

    /** The account the context runs under; identifier becomes the endpoint id in rooms. */
    public static class Config {
        public int sdk_app_id;
        public String account_type;
        public String app_id_at3rd;
        public String identifier;
    }

    public abstract static class StartContextCompleteCallback {
        protected abstract void OnComplete(int result);
    }

    public abstract static class StopContextCompleteCallback {
        protected abstract void OnComplete();
    }

    /** enterRoom result when the context is not started */
    public static final int AV_ERR_CONTEXT_NOT_STARTED = 1101;
    /** enterRoom/exitRoom result when already in a room / in none */
    public static final int AV_ERR_ROOM_STATE = 1003;

    private final Config config;
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();
    private boolean started;
    private AVRoomMulti room;

    private AVContext(Config config) {
        this.config = config;
    }

    public static AVContext createContext(Config config) {
        return new AVContext(config);
    }

    public int startContext(Context context, String userSig, final StartContextCompleteCallback callback) {
        started = true;
        AVRoomMulti.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete(0);
            }
        });
        return 0;
    }

    public void stopContext(final StopContextCompleteCallback callback) {
        if (room != null) {
            exitRoom();
        }
        started = false;
        AVRoomMulti.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete();
            }
        });
    }

    public void destroy() {
        started = false;
    }

    public int enterRoom(int relationType, final AVRoomMulti.Delegate delegate, AVRoomMulti.EnterRoomParam param) {
        if (!started || room != null) {
            final int error = started ? AV_ERR_ROOM_STATE : AV_ERR_CONTEXT_NOT_STARTED;
            AVRoomMulti.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    delegate.onEnterRoomComplete(error);
                }
            });
            return error;
        }
        room = new AVRoomMulti(param.relationId, config.identifier, delegate);
        room.enter();
        return 0;
    }

    public int exitRoom() {
        if (room == null) {
            return AV_ERR_ROOM_STATE;
        }
        room.exit();
        room = null;
        return 0;
    }

    public AVRoomMulti getRoom() {
        return room;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }
}
