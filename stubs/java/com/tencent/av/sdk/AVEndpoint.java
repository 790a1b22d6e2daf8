// Stand-in for the Tencent AV SDK's com.tencent.av.sdk.AVEndpoint (QAVSDK; not available here): a
// member of a room (AVRoomMulti). Members send video; view requests and cancels succeed, reported
// asynchronously on the main thread.
package com.tencent.av.sdk;

public class AVEndpoint {

    public static class Info {
        public String openId;
    }

    public static class View {
        public int videoSrcType;
        public int viewSizeType;
    }

    public abstract static class RequestViewCompleteCallback {
        protected abstract void OnComplete(String identifier, int result);
    }

    public abstract static class CancelViewCompleteCallback {
        protected abstract void OnComplete(String identifier, int result);
    }

    public abstract static class CancelAllViewCompleteCallback {
        protected abstract void OnComplete(int result);
    }

    public abstract static class RequestViewListCompleteCallback {
        protected abstract void OnComplete(String[] identifierList, int count, int result);
    }

    private final Info info = new Info();

    AVEndpoint(String identifier) {
        info.openId = identifier;
    }

    public Info getInfo() {
        return info;
    }

    public boolean hasVideo() {
        return true;
    }

    public int requestView(View view, final RequestViewCompleteCallback callback) {
        AVRoomMulti.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete(info.openId, 0);
            }
        });
        return 0;
    }

    public int cancelView(int videoSrcType, final CancelViewCompleteCallback callback) {
        AVRoomMulti.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete(info.openId, 0);
            }
        });
        return 0;
    }

    public static int cancelAllView(final CancelAllViewCompleteCallback callback) {
        AVRoomMulti.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete(0);
            }
        });
        return 0;
    }

    public static int requestViewList(final String[] identifierList, View[] views, final int count,
            final RequestViewListCompleteCallback callback) {
        AVRoomMulti.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete(identifierList, count, 0);
            }
        });
        return 0;
    }
}
