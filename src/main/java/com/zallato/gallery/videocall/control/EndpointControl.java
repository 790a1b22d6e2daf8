/*
 * Decides which remote members' video views are requested from the AV SDK when the user taps
 * members in the members UI. attachUi installs the click listener, and each tap either requests a
 * single remote view or, in multi-person mode, toggles a list of views. That list is held in the
 * parallel viewIdentifiers and views arrays, whose first viewCount slots are live. Every request
 * or cancel is paired with a show or close broadcast sent at once, without waiting for the SDK
 * callbacks, which only log. stopVideo cancels whatever views are outstanding when leaving the
 * room.
 */
package com.zallato.gallery.videocall.control;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.videocall.MultiVideoMembersControlUI;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;

import java.util.Arrays;

/**
 * AVEndpointControl
 */
class EndpointControl {

    private Context context;
    
    // requestViewById时，是否有用户返回视频。
    private boolean remoteHasVideo = false;
    
    // 哪个用户返回视频。
    private String remoteVideoIdentifier = "";

    // 请求视频的用户列表
    private String[] viewIdentifiers = null;

    // 请求视频用户的界面视图数组
    private AVEndpoint.View[] views = null;

    // 当前管理的用户视图数量
    private int viewCount = 0;

    // 是否多人视频
    private boolean multiMode = false;

    private MultiVideoMembersControlUI.OnMemberClickListener memberClickListener = new MultiVideoMembersControlUI.OnMemberClickListener() {

        @Override
        public void onMemberClick(String identifier, int viewSizeType,
                boolean addView) {
            VideoCallManager cm = GalleryApplication.getCallManager();
            AVRoomMulti room = (AVRoomMulti) cm.getAVRoom();
            
			// The endpoint lookup comes before the self check, so a tap on a member no longer in
			// the room shows a toast and requests nothing.
			AVEndpoint endPoint = room.getEndpointById(identifier);
			if(endPoint == null) { 
			    // 群成员不在通话
	            Toast.makeText(context, R.string.avendpoint_is_null, Toast.LENGTH_LONG).show();
	            return; 
			}
			
            if (identifier.equals(cm.getSelfIdentifier())) {
                // 本地，返回。
                return;
            }

            if (multiMode == false) {
                //单人视频
                AppLogger.logDebug("VideoCall:AVEndpointControl", 
                        "mRemoteHasVideo:" + remoteHasVideo +
                        ":mRemoteVideoIdentifier:" + remoteVideoIdentifier +
                        ":identifier:" + identifier);
                //只响应一次，继续点击不还有反应。
                if (!remoteHasVideo || !remoteVideoIdentifier.equals(identifier)) {
                	// Example: after a tap on A sets remoteVideoIdentifier to A, another tap on A
                	// is skipped. A tap on B requests B's view and makes B the tracked member, and
                	// A's view is not cancelled here.
                	AVEndpoint.View view = new AVEndpoint.View();
                    //远程用户
                    view.videoSrcType = 1;
                    // viewSizeType 1 is the size that the multi-person branch demotes to 0 when a
                    // newer view is added.
                    view.viewSizeType = 1;
                    
                    // The request is asynchronous and its callback only logs, so the broadcast and
                    // state update below happen even if the request later fails.
                    endPoint.requestView(view, requestViewCallback);
                    context.sendBroadcast(new Intent("com.zallato.gallery.ACTION_VIDEO_SHOW").putExtra(
                            "identifier", identifier).putExtra("videoSrcType", view.videoSrcType));
                    remoteHasVideo = true;
                    remoteVideoIdentifier = identifier;
                }
            } else {
                //多人视频
                boolean hasIdentifier = false;
                // Only the first viewCount slots are searched; slots past it may hold stale
                // entries from earlier requests.
                for (int i = 0; i < viewCount; i++) {
                    
                    if (viewIdentifiers[i].equals(identifier)) {
                        hasIdentifier = true;
                        break;
                    }
                }
                if (hasIdentifier) {
                    // 该用户已经有视频画面，再次点击则取消所有视频画面。
                    AVEndpoint.cancelAllView(cancelAllViewCallback);
                    // 通知关闭所有用户的视频画面
                    for (int i = 0; i < viewCount; i++) {
                        context.sendBroadcast(new Intent("com.zallato.gallery.ACTION_VIDEO_CLOSE").putExtra(
                                "identifier", viewIdentifiers[i]).putExtra("videoSrcType",
                                views[i].videoSrcType));
                    }
                    
                    // Resetting the count is enough to empty the list, since every loop and
                    // request stops at viewCount.
                    viewCount = 0;
                    return;
                } else {
                    // 请求该identifier的视频画面。
                    
                    // 原有的画面改为小画面
                    for (int i = 0; i < viewCount; i++) {
                        views[i].viewSizeType = 0;
                    }
                    
                    AVEndpoint.View view = new AVEndpoint.View();
                    //远程用户
                    view.videoSrcType = 1;
                    view.viewSizeType = 1;
                    // Example: with A shown (viewCount 1), a tap on B demotes A to size 0, stores
                    // B at index 1, raises viewCount to 2 and re-requests the whole list [A, B].
                    views[viewCount] = view;
                    
                    viewIdentifiers[viewCount] = identifier;
                    viewCount++;
                    AVEndpoint.requestViewList(viewIdentifiers, views, viewCount,
                            requestViewListCallback);
                    context.sendBroadcast(new Intent("com.zallato.gallery.ACTION_VIDEO_SHOW").putExtra(
                            "identifier", identifier).putExtra("videoSrcType", view.videoSrcType));
                }
            }
        }
    };
    
    /**
     * This and the following completion callbacks only log the identifiers and result code; no
     * state changes or retries depend on them.
     */
    private AVEndpoint.CancelViewCompleteCallback cancelViewCallback = new AVEndpoint.CancelViewCompleteCallback() {

        @Override
        protected void OnComplete(String identifier, int result) {
            AppLogger.logDebug("VideoCall:AVEndpointControl",
                    "CancelViewCompleteCallback.OnComplete:id:" + identifier + ":result:" + result);
        }
    };

    private AVEndpoint.RequestViewCompleteCallback requestViewCallback = new AVEndpoint.RequestViewCompleteCallback() {

        @Override
        protected void OnComplete(String identifier, int result) {
            AppLogger.logDebug("VideoCall:AVEndpointControl",
                    "RequestViewCompleteCallback.OnComplete:identifier:" + identifier + ":result:" + result);
        }
    };
    
    private AVEndpoint.CancelAllViewCompleteCallback cancelAllViewCallback = new AVEndpoint.CancelAllViewCompleteCallback() {

        @Override
        protected void OnComplete(int result) {
            AppLogger.logDebug("VideoCall:AVEndpointControl",
                    "CancelAllViewCompleteCallback.OnComplete:result:" + result);
        }
    };
    
    private AVEndpoint.RequestViewListCompleteCallback requestViewListCallback = new AVEndpoint.RequestViewListCompleteCallback() {

        @Override
        protected void OnComplete(String[] list, int count, int result) {
            AppLogger.logDebug("VideoCall:AVEndpointControl",
                    "RequestViewListCompleteCallback.OnComplete:list:" + Arrays.toString(list) + ":count:" + count + ":result:"
                    + result);
        }
    };
    
    /**
     * 构造函数
     */
    EndpointControl(Context context) {
        this.context = context;
        // Both arrays share a fixed capacity of four views, indexed in step.
        viewIdentifiers = new String[4];
        views = new AVEndpoint.View[4];
        viewCount = 0;
    }

    /**
     * 绑定成员视频界面
     */
    void attachUi(MultiVideoMembersControlUI control) {
        // Clears single-person tracking so the first tap after attaching always requests a view;
        // viewCount is left as is.
        remoteHasVideo = false;
        remoteVideoIdentifier = "";
        
        control.setOnMemberClickListener(memberClickListener);
        VideoCallManager cm = GalleryApplication.getCallManager();
        // Pushes the current member list into the UI right away rather than waiting for the next
        // member change.
        control.onMembersChanged(cm.getMembers());
    }

    /**
     * 停止视频，内部调用，退出房间时
     */
    void stopVideo() {
    	
        VideoCallManager cm = GalleryApplication.getCallManager();
        AVRoomMulti room = (AVRoomMulti) cm.getAVRoom();
        // With no room there is nothing to cancel, but the close broadcast below is still sent.
        if (room != null) {
            if (!multiMode) {
                // An empty identifier means no remote view was requested since the last attachUi.
                if (!remoteVideoIdentifier.equals("")) {
                    AVEndpoint endpoint = room.getEndpointById(remoteVideoIdentifier);
                    
                    // 该用户仍在房间时才取消画面
                    if (endpoint != null) {
                        // Source type 1 matches the videoSrcType used when the remote view was
                        // requested.
                        endpoint.cancelView(1, cancelViewCallback);
                    }
                }
            } else {
                // Multi-person views are cancelled together, and only when at least one is live.
                if (viewCount > 0) {
                    AVEndpoint.cancelAllView(cancelAllViewCallback);
                }
            }
        }
        
        // This close broadcast carries no identifier or source type, unlike the per-member ones
        // sent by the click listener.
        context.sendBroadcast(new Intent("com.zallato.gallery.ACTION_VIDEO_CLOSE"));
    }
}
