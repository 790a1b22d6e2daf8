/*
 * Tracks one AV room session. enterRoom asks the AV context to join using roomDelegate, and that
 * delegate reports entry and exit results as broadcasts, clearing the entering and exiting flags
 * and, on exit, the member list. Endpoint updates from the SDK flow into handleMemberChange, which
 * keeps members in step with joins, leaves and status changes. It also fills each entry's name and
 * avatar from cached Author data and broadcasts the change. getMembers returns that same list
 * object, so callers see later updates in place.
 */
package com.zallato.gallery.videocall.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallato.gallery.entity.Author;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.videocall.MemberInfo;
import com.zallato.gallery.videocall.NetworkUtil;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * AVRoomControl
 */
class RoomControl {

    // 是否正在进入房间
    private boolean entering = false;
    // 是否正在退出房间
    private boolean exiting = false;
    // 当前房间的成员
    private ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();

    private Context context;
    /**
     * AVRoomMulti回调对象，进入和退出房间及成员变化时的回调
     */
    private AVRoomMulti.Delegate roomDelegate = new AVRoomMulti.Delegate() {

        /**
         * 进入房间结果回调
         * @param result 结果码
         */
        @Override
        protected void onEnterRoomComplete(int result) {
            Log.d("VideoCall:AVRoomControl",
                    "WL_DEBUG mRoomDelegate.onEnterRoomComplete result = " + result);
            // The flag is cleared whatever the result; receivers read the code from
            // "av_error_result" to tell success from failure.
            entering = false;
            context.sendBroadcast(new Intent("com.zallato.gallery.ACTION_ROOM_CREATE_COMPLETE").putExtra(
                    "av_error_result", result));
        }

        /**
         * 结束房间结果回调
         * @param result 结果码
         */
        @Override
        protected void onExitRoomComplete(int result) {
            Log.d("VideoCall:AVRoomControl",
                    "WL_DEBUG mRoomDelegate.onExitRoomComplete result = " + result);
            exiting = false;
            // Clearing here means a later room starts with an empty member list.
            members.clear();
            context.sendBroadcast(new Intent("com.zallato.gallery.ACTION_CLOSE_ROOM_COMPLETE"));
        }

        /**
         * 房间成员变化回调
         * @param eventType 1成员加入，2成员退出，其他为成员状态变化
         * @param identifierList 发生变化的成员列表
         */
        @Override
        protected void onEndpointsUpdateInfo(int eventType, String[] identifierList) {
            AppLogger.logDebug("VideoCall:AVRoomControl",
                    "WL_DEBUG onEndpointsUpdateInfo. type = " + eventType + ":state:"
                    + NetworkUtil.getStateName(eventType)
                    + ":" + Arrays.toString(identifierList));
            handleMemberChange(eventType, identifierList);
        }

        /**
         * 成员权限变化回调
         * @param diffPrivilege 权限变化
         */
        @Override
        protected void OnPrivilegeDiffNotify(int diffPrivilege) {
            // Privilege changes are only logged; nothing in this class acts on them.
            Log.d("VideoCall:AVRoomControl",
                    "OnPrivilegeDiffNotify. privilege = " + diffPrivilege);
        }
    };

    /**
     * 处理成员变更
     */
    private void handleMemberChange(int type, String[] identifierList) {
        boolean isChanged = false;

        String selfIdentifier = GalleryApplication.getCallManager().getSelfIdentifier();

        // 自己离开
        if (identifierList.length == 1 && identifierList[0].equals(selfIdentifier)){
            return;
        }

        // If the first entry is the "@TLS#NOT_FOUND" marker, the whole update is dropped, even
        // when later entries are real members.
        if("@TLS#NOT_FOUND".equals(identifierList[0])){
            return;
        }

        AVRoomMulti room = (AVRoomMulti) GalleryApplication.getCallManager().getAVRoom();

        // Type 1 is a join: each new identifier is appended once, with audio and video assumed on.
        // Example: members [A] and list [A, B, self] leave A alone, skip self, append B and set
        // isChanged.
        if (1 == type) {
            for (int i = 0; i < identifierList.length; i++) {
                String identifier = identifierList[i];
                if(identifier.equals(selfIdentifier)|| identifier.equals("@TLS#NOT_FOUND")){
                    continue;
                }
                boolean isExisted = false;
                for (int j = 0; j < members.size(); j++) {
                    if (members.get(j).identifier.equals(identifier)) {
                        isExisted = true;
                        break;
                    }
                }
                if (!isExisted) {
                	MemberInfo memberInfo = new MemberInfo();
                    memberInfo.identifier = identifier;
                    memberInfo.hasVideo = true;
                    memberInfo.hasAudio = true;
                    fillMemberInfo(memberInfo);
                    members.add(memberInfo);
                    isChanged = true;
                }
            }
        } else if (2 == type) {

            // Type 2 is a leave: the first matching entry is removed. Identifiers not in the list
            // change nothing, so a leave naming only unknown members sends no broadcast.
            for (int i = 0; i < identifierList.length; i++) {
                String identifier = identifierList[i];
                if(identifier.equals(selfIdentifier)|| identifier.equals("@TLS#NOT_FOUND")){
                    continue;
                }
                for (int j = 0; j < members.size(); j++) {
                    if (members.get(j).identifier.equals(identifier)) {
                        members.remove(j);
                        isChanged = true;
                        break;
                    }
                }
            }
        } else {
            // Any other type is a status change, handled per identifier according to whether the
            // room still has its endpoint.
            for (int i = 0; i < identifierList.length; i++) {
                AVEndpoint endpoint = room.getEndpointById(identifierList[i]);
                // A missing endpoint counts as a departure and drops that member if listed.
                if (endpoint == null) {
                    
                    for (int j = 0; j < members.size(); j++) {
                        if (members.get(j).identifier.equals(identifierList[i])) {
                            members.remove(j);
                            break;
                        }
                    }
                } else {
                    if(identifierList[i].equals(selfIdentifier)|| identifierList[i].equals("@TLS#NOT_FOUND")){
                        continue;
                    }
                    
                    AVEndpoint.Info info = endpoint.getInfo();
                    boolean isExited = false;
                    // The member is matched by the endpoint's openId rather than by the list
                    // entry, and a match is rebuilt and put back at the same index so ordering
                    // holds.
                    String openId = info.openId;
                    for (int j = 0; j < members.size(); j++) {
                        if (members.get(j).identifier.equals(openId)) {
                            members.remove(j);
                            MemberInfo mi = new MemberInfo();
                            mi.identifier = info.openId;
                            mi.hasVideo = endpoint.hasVideo();
                            // hasAudio is not set here, unlike in the join branch.
                            fillMemberInfo(mi);
                            members.add(j, mi);
                            isExited = true;
                            break;
                        }
                    }
                    // Endpoints not yet listed are appended, so a status update can also add a
                    // member.
                    if (!isExited) {
                        MemberInfo mi = new MemberInfo();
                        mi.identifier = info.openId;
                        mi.hasVideo = endpoint.hasVideo();
                        fillMemberInfo(mi);
                        members.add(mi);
                    }
                }
            }
            // Status updates always broadcast, even when every entry was skipped.
            isChanged = true;
        }

        for (int i = 0; i < members.size(); i++) {
            AppLogger.logDebug("VideoCall:AVRoomControl",
                    "WL_DEBUG onMemberChange mMemberList.get(" + i + ") = "
                    + members.get(i));
        }

        if (isChanged) {
            Intent intent = new Intent("com.zallato.gallery.ACTION_MEMBER_CHANGE");
            intent.putExtra("type", type);
            // The broadcast carries the raw type and the original list, including any self or
            // marker entries.
            intent.putExtra("endpoints", identifierList);
            context.sendBroadcast(intent);
        }
    }

    private void fillMemberInfo(MemberInfo mi) {
        Author author = null;
        try {
            // Identifiers are parsed as decimal ints to look up the cached Author. A non-numeric
            // identifier or a lookup error is logged to file and leaves name and faceUrl unset.
            author = Author.getCacheByQCloud(Integer.parseInt(mi.identifier));
        } catch (Exception e) {
            AppLogger.logDebugToFile("VideoCall:AVRoomControl", "" + e);
        }
        if (author != null) {
            mi.name = author.getDisplay_name();
            AppLogger.logDebug("VideoCall:AVRoomControl", mi.identifier + " set name to :" + mi.name );
            mi.faceUrl = author.getAvatar();
        }
    }
    /**
     * 构造函数
     */
    RoomControl(Context context) {
        this.context = context;
    }

    public void clearRelation(int relationId) {
    }

    /**
     * 进入房间
     */
    void enterRoom(int relationId) {
        AppLogger.logDebug("VideoCall:AVRoomControl", "WL_DEBUG enterRoom relationId = "
                + relationId);

        AVContext avContext = GalleryApplication.getCallManager().getAVContext();
        AVRoomMulti.EnterRoomParam enterRoomParam = new AVRoomMulti.EnterRoomParam(relationId, -1L, null, "", 0);
        avContext.enterRoom(2, roomDelegate, enterRoomParam);
        // The flag is set after the request is issued and cleared by onEnterRoomComplete.
        entering = true;
    }

    /**
     * 退出房间
     */
    int exitRoom() {
        AppLogger.logDebug("VideoCall:AVRoomControl", "WL_DEBUG exitRoom");

        VideoCallManager cm = GalleryApplication.getCallManager();
        AVContext context = cm.getAVContext();
        AppLogger.logDebug("VideoCall:AVRoomControl", "qavsdk : " + cm +" ----- avContext : " + context);
        // 1 is returned when there is no AV context; otherwise the SDK's exitRoom result is passed
        // back.
        int result = 1;
        if (context != null) {
            result = context.exitRoom();
        }
        // exiting is set even when no exit was issued; the member list is cleared only when
        // onExitRoomComplete arrives.
        exiting = true;
        return result;
    }

    /**
     * 获取房间成员
     */
    ArrayList<MemberInfo> getMembers() {
        return members;
    }

    public void setEntering(boolean entering) {
        this.entering = entering;
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }
}
