package com.zallato.gallery.videocall.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.videocall.MemberInfo;
import com.zallato.gallery.videocall.MultiVideoMembersControlUI;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;

import java.util.ArrayList;

/**
 * 腾讯音视频通话管理类：AVContext 的启动与停止（用应用保存的 QQ 账号），房间、成员、摄像头和视频界面。
 * 房间由 RoomControl、成员视频由 EndpointControl、音频由 AudioControl 处理。
 */
public class VideoCallManager {

    private static final String TAG = "VideoCall:VideoCallManager";

    private Context context;
    private RoomControl roomControl;
    private EndpointControl endpointControl;
    private AudioControl audioControl;

    private AVContext avContext = null;
    // startContext 成功回调后为 true
    private boolean initialized = false;
    private String selfIdentifier;

    // 正在创建房间 / 房间已建好、等待对方进入
    private boolean creatingRoom = false;
    private boolean waitingForMember = false;

    // 摄像头状态
    private boolean cameraOpened = false;
    private boolean frontCamera = true;
    // onPause 时关闭了摄像头，onResume 时重新打开
    private boolean cameraPaused = false;

    // 视频界面状态
    private MultiVideoMembersControlUI membersView;
    private int rotation = 0;
    private int networkType = 0;
    private String remoteVideoIdentifier;
    private boolean localVideoEnabled = false;

    /**
     * 房间创建结果和成员进入（RoomControl 发出的广播）更新 creatingRoom / waitingForMember。
     */
    private BroadcastReceiver roomReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zallato.gallery.ACTION_ROOM_CREATE_COMPLETE".equals(intent.getAction())) {
                creatingRoom = false;
                waitingForMember = intent.getIntExtra("av_error_result", 0) == 0;
            } else if (intent.getIntExtra("type", 0) == 1) {
                waitingForMember = false;
            }
        }
    };

    /**
     * 构造函数。此时 GalleryApplication.preferences 还未初始化，账号在 startContext 时才读取。
     */
    public VideoCallManager(Context context) {
        this.context = context;
        roomControl = new RoomControl(context);
        endpointControl = new EndpointControl(context);
        audioControl = new AudioControl(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zallato.gallery.ACTION_ROOM_CREATE_COMPLETE");
        filter.addAction("com.zallato.gallery.ACTION_MEMBER_CHANGE");
        context.registerReceiver(roomReceiver, filter);
    }

    /**
     * 用保存的 QQ 账号（pref_key_qq_account / pref_key_qq_access_token）启动 AVContext。
     * 已有 AVContext（已启动或正在启动）或没有账号时不做任何事。
     * 成功后广播 ACTION_START_CONTEXT_COMPLETE（av_error_result 0）；失败只记日志，
     * 由 QQReceiver 在下次提醒（时钟、网络恢复）时重试。
     */
    public void startContext() {
        final int account = GalleryApplication.preferences.getInt("pref_key_qq_account", 0);
        if (avContext != null || account == 0) {
            AppLogger.logDebug(TAG, "startContext skipped:hasAVContext:" + (avContext != null) + ":account:" + account);
            return;
        }
        AVContext.Config config = new AVContext.Config();
        config.identifier = String.valueOf(account);
        final AVContext created = AVContext.createContext(config);
        avContext = created;
        int result = created.startContext(context,
                GalleryApplication.preferences.getString("pref_key_qq_access_token", ""),
                new AVContext.StartContextCompleteCallback() {
                    @Override
                    protected void OnComplete(int result) {
                        AppLogger.logDebug(TAG, "startContext complete:result:" + result + ":account:" + account);
                        if (avContext != created) {
                            return;
                        }
                        if (result == 0) {
                            initialized = true;
                            selfIdentifier = String.valueOf(account);
                            context.sendBroadcast(new Intent("com.zallato.gallery.ACTION_START_CONTEXT_COMPLETE")
                                    .putExtra("av_error_result", result));
                        } else {
                            created.destroy();
                            avContext = null;
                        }
                    }
                });
        AppLogger.logDebug(TAG, "startContext:account:" + account + ":result:" + result);
        if (result != 0 && avContext == created) {
            created.destroy();
            avContext = null;
        }
    }

    /**
     * 退出房间并停止 AVContext。
     */
    public void stopContext() {
        if (avContext == null) {
            return;
        }
        if (avContext.getRoom() != null) {
            closeRoom();
        }
        final AVContext stopping = avContext;
        avContext = null;
        initialized = false;
        cameraOpened = false;
        cameraPaused = false;
        stopping.stopContext(new AVContext.StopContextCompleteCallback() {
            @Override
            protected void OnComplete() {
                AppLogger.logDebug(TAG, "stopContext complete");
                stopping.destroy();
            }
        });
    }

    /**
     * 已启动 AVContext 且不在创建房间、等待成员中
     */
    public boolean isReady() {
        return isInitialized() && !creatingRoom && !waitingForMember;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean hasAVContext() {
        return avContext != null;
    }

    /**
     * 通话失败后复位：退出房间，清除房间状态
     */
    public void reset() {
        if (getAVRoom() != null) {
            closeRoom();
        }
        creatingRoom = false;
        waitingForMember = false;
        roomControl.setEntering(false);
        roomControl.setExiting(false);
    }

    /**
     * 注销时调用
     */
    public void release() {
        stopContext();
        reset();
    }

    public AVContext getAVContext() {
        return avContext;
    }

    public AVRoomMulti getAVRoom() {
        return avContext == null ? null : avContext.getRoom();
    }

    public String getSelfIdentifier() {
        return selfIdentifier;
    }

    public void setSelfIdentifier(String selfIdentifier) {
        this.selfIdentifier = selfIdentifier;
    }

    public ArrayList<MemberInfo> getMembers() {
        return roomControl.getMembers();
    }

    /**
     * 把当前成员列表刷新到成员界面
     */
    public void refreshMembers() {
        if (membersView != null) {
            membersView.onMembersChanged(getMembers());
        }
    }

    /**
     * 进入 relationId 对应的房间，结果由 ACTION_ROOM_CREATE_COMPLETE 广播
     */
    public void createRoom(int relationId) {
        creatingRoom = true;
        roomControl.enterRoom(relationId);
    }

    /**
     * 停止视频并退出房间，返回 exitRoom 的结果（0 成功）
     */
    public int closeRoom() {
        endpointControl.stopVideo();
        int result = roomControl.exitRoom();
        creatingRoom = false;
        waitingForMember = false;
        return result;
    }

    public void setCreatingRoom(boolean creatingRoom) {
        this.creatingRoom = creatingRoom;
        roomControl.setEntering(creatingRoom);
    }

    public void setWaitingForMember(boolean waitingForMember) {
        this.waitingForMember = waitingForMember;
    }

    /**
     * 绑定视频界面和成员界面；视频界面显示出来后广播 ACTION_SURFACE_CREATED
     */
    public void bindViews(Activity activity, View videoView, View membersView) {
        this.membersView = (MultiVideoMembersControlUI) membersView;
        endpointControl.attachUi(this.membersView);
        audioControl.registerDelegate();
        videoView.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent("com.zallato.gallery.ACTION_SURFACE_CREATED"));
            }
        });
    }

    public void onResume() {
        if (cameraPaused) {
            cameraPaused = false;
            enableCamera(true);
        }
    }

    public void onPause() {
        if (cameraOpened) {
            cameraPaused = true;
            enableCamera(false);
        }
    }

    public void onDestroy() {
        if (cameraOpened) {
            enableCamera(false);
        }
        cameraPaused = false;
        membersView = null;
        remoteVideoIdentifier = null;
        localVideoEnabled = false;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void showRemoteVideo(boolean show, String identifier) {
        AppLogger.logDebug(TAG, "showRemoteVideo:" + show + ":" + identifier);
        if (show) {
            remoteVideoIdentifier = identifier;
        } else if (identifier != null && identifier.equals(remoteVideoIdentifier)) {
            remoteVideoIdentifier = null;
        }
    }

    public void setLocalVideoEnabled(boolean enable, String identifier) {
        AppLogger.logDebug(TAG, "setLocalVideoEnabled:" + enable + ":" + identifier);
        localVideoEnabled = enable;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isCameraOpened() {
        return cameraOpened;
    }

    public int openCamera() {
        return enableCamera(true);
    }

    /**
     * 开关摄像头，结果由 ACTION_ENABLE_CAMERA_COMPLETE 广播（av_error_result, isEnable）
     */
    public int enableCamera(final boolean enable) {
        return avContext.getVideoCtrl().enableCamera(enable, new AVVideoCtrl.EnableCameraCompleteCallback() {
            @Override
            protected void onComplete(boolean enable, int result) {
                if (result == 0) {
                    cameraOpened = enable;
                }
                context.sendBroadcast(new Intent("com.zallato.gallery.ACTION_ENABLE_CAMERA_COMPLETE")
                        .putExtra("av_error_result", result).putExtra("isEnable", enable));
            }
        });
    }

    /**
     * 切换前后摄像头，结果由 ACTION_SWITCH_CAMERA_COMPLETE 广播（av_error_result, isFront）
     */
    public int switchCamera() {
        int cameraId = frontCamera ? AVVideoCtrl.BACK_CAMERA : AVVideoCtrl.FRONT_CAMERA;
        return avContext.getVideoCtrl().switchCamera(cameraId, new AVVideoCtrl.SwitchCameraCompleteCallback() {
            @Override
            protected void onComplete(int cameraId, int result) {
                if (result == 0) {
                    frontCamera = cameraId == AVVideoCtrl.FRONT_CAMERA;
                }
                context.sendBroadcast(new Intent("com.zallato.gallery.ACTION_SWITCH_CAMERA_COMPLETE")
                        .putExtra("av_error_result", result).putExtra("isFront", frontCamera));
            }
        });
    }

    /**
     * 通话状态信息（定时写日志）
     */
    public String getStatusInfo() {
        return "network:" + networkType + ":rotation:" + rotation + ":camera:" + cameraOpened
                + ":front:" + frontCamera + ":localVideo:" + localVideoEnabled
                + ":remoteVideo:" + remoteVideoIdentifier + ":" + audioControl.getQualityTips();
    }
}
