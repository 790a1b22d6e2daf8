// Stand-in for the Tencent AV SDK's com.tencent.av.sdk.AVRoomMulti (QAVSDK; not available here): a
// multi-user room, entered through AVContext.enterRoom. The stand-in keeps the rooms of this
// process by relation id: entering reports onEnterRoomComplete(0) and then the members already in
// the room; members entering or leaving are reported to everyone else in it
// (onEndpointsUpdateInfo 1 = entered, 2 = left). A party outside this process (the frame device
// played by the server stand-in) enters and leaves through peerEnter/peerExit. Everything runs on
// the main thread.
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVRoomMulti {

    public abstract static class Delegate {
        protected abstract void onEnterRoomComplete(int result);

        protected abstract void onExitRoomComplete(int result);

        protected abstract void onEndpointsUpdateInfo(int eventid, String[] updateList);

        protected abstract void OnPrivilegeDiffNotify(int privilege);
    }

    public static class EnterRoomParam {
        final int relationId;

        /** Only the relation id, which names the room, counts here. */
        public EnterRoomParam(int relationId, long authBits, byte[] authBuffer, String controlRole, int audioCategory) {
            this.relationId = relationId;
        }
    }

    public static class RoomInfo {
        public int room_id;
        public int relation_id;
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** relation id -> endpoints in that room, in order of entering */
    private static final Map<Integer, Map<String, AVEndpoint>> ENDPOINTS = new HashMap<Integer, Map<String, AVEndpoint>>();
    /** relation id -> rooms of this process that are in it */
    private static final Map<Integer, List<AVRoomMulti>> JOINED = new HashMap<Integer, List<AVRoomMulti>>();

    private final RoomInfo info = new RoomInfo();
    private final String self;
    private final Delegate delegate;

    AVRoomMulti(int relationId, String self, Delegate delegate) {
        this.info.room_id = relationId;
        this.info.relation_id = relationId;
        this.self = self;
        this.delegate = delegate;
    }

    public AVEndpoint getEndpointById(String identifier) {
        Map<String, AVEndpoint> endpoints = ENDPOINTS.get(info.relation_id);
        return endpoints == null ? null : endpoints.get(identifier);
    }

    public RoomInfo getRoomInfo() {
        return info;
    }

    /** The party identifier (outside this process) enters room relationId. */
    public static void peerEnter(final int relationId, final String identifier) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                add(relationId, identifier, null);
            }
        });
    }

    /** The party identifier (outside this process) leaves room relationId. */
    public static void peerExit(final int relationId, final String identifier) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                remove(relationId, identifier, null);
            }
        });
    }

    void enter() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Map<String, AVEndpoint> endpoints = ENDPOINTS.get(info.relation_id);
                String[] present = endpoints == null ? new String[0]
                        : endpoints.keySet().toArray(new String[endpoints.size()]);
                add(info.relation_id, self, AVRoomMulti.this);
                delegate.onEnterRoomComplete(0);
                if (present.length > 0) {
                    delegate.onEndpointsUpdateInfo(1, present);
                }
            }
        });
    }

    void exit() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                remove(info.relation_id, self, AVRoomMulti.this);
                delegate.onExitRoomComplete(0);
            }
        });
    }

    private static void add(int relationId, String identifier, AVRoomMulti room) {
        Map<String, AVEndpoint> endpoints = ENDPOINTS.get(relationId);
        if (endpoints == null) {
            endpoints = new LinkedHashMap<String, AVEndpoint>();
            ENDPOINTS.put(relationId, endpoints);
            JOINED.put(relationId, new ArrayList<AVRoomMulti>());
        }
        endpoints.put(identifier, new AVEndpoint(identifier));
        notifyOthers(relationId, 1, identifier, room);
        if (room != null) {
            JOINED.get(relationId).add(room);
        }
    }

    private static void remove(int relationId, String identifier, AVRoomMulti room) {
        Map<String, AVEndpoint> endpoints = ENDPOINTS.get(relationId);
        if (endpoints == null || endpoints.remove(identifier) == null) {
            return;
        }
        JOINED.get(relationId).remove(room);
        notifyOthers(relationId, 2, identifier, room);
        if (endpoints.isEmpty()) {
            ENDPOINTS.remove(relationId);
            JOINED.remove(relationId);
        }
    }

    private static void notifyOthers(int relationId, int event, String identifier, AVRoomMulti except) {
        for (AVRoomMulti other : new ArrayList<AVRoomMulti>(JOINED.get(relationId))) {
            if (other != except) {
                other.delegate.onEndpointsUpdateInfo(event, new String[]{identifier});
            }
        }
    }
}
