/*
 * Runs the screen of an active video call. onCreate wires the buttons, registers two broadcast
 * receivers and binds the views to the shared VideoCallManager, or finishes at once if the manager
 * has no AV context. Broadcasts then drive the manager: surface creation, remote video show and
 * close, camera results and member changes. A 3-second poll and the member-change broadcast both
 * call checkMemberCount, which ends the activity 500 ms after the member list becomes empty.
 * Invite type 1 runs with the mic off and extra controls hidden, and hanging up then also sends a
 * decline request.
 */
package com.zallato.gallery.videocall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Chronometer;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.network.request.VCInvite;
import com.zallato.gallery.receiver.VideoCallReceiver;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.videocall.control.VideoCallManager;
import com.zallato.gallery.view.CommonDialog;
import com.tencent.av.utils.PhoneStatusTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AvActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "VideoCall:AvActivity";

	private Context mContext;
	
	private Chronometer mChronometerTime;		//计时器
	CommonDialog mInviteDialog;		//邀请朋友对话框
	/**
	 * Set in onCreate from the invite type (true for 0, false for 1, left false for any other
	 * value). It is applied to the audio control only when the surface-created broadcast arrives.
	 */
	boolean mIsEnableMic;
	/**
	 * Only touched in onDestroy, where a non-null instance has its running flag cleared and the
	 * reference is dropped.
	 */
	private CallState mState;
	/** 
	 * 是否处于暂停状态
	 * */
	private boolean mIsPause = false;

	/**
	 * 摄像头开关错误码
	 */
	private int mOnOffCameraErrorCode = 0;
	/**
	 * Holds the return value of the direct switchCamera call, then is overwritten by the
	 * av_error_result extra of the switch-complete broadcast.
	 */
	private int mSwitchCameraErrorCode = 0;
	
	private int mHasEnableCamera = 0;
    
	/**
	 * 接收人id
	 */
	private String mRecvIdentifier = "";
	/**
	 * mRecvIdentifier is replaced by every video-show and video-close broadcast. mSelfIdentifier
	 * is handed to the manager once a camera enable succeeds.
	 */
	private String mSelfIdentifier = "";

	/**
	 * 屏幕旋转监听
	 */
	OrientationEventListener mOrientationListener = null;
	
	/**
	 * 屏幕旋转角度
	 */
	int mRotation = 0;
	
	/**
	 * 关系 ID
	 */
	private int mRelationId;
	
	/* 网络连接状态接收器 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

		// Pushes the current network type into the call manager on every connectivity change. The
		// mobile and wifi checks below only feed log lines.
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			AppLogger.logDebugToFile(TAG, "WL_DEBUG netinfo mobile = " + (gprs != null && gprs.isConnected()) + ", wifi = " + wifi.isConnected());
			// Unlike the startup path in onCreate, this forwards the type even when it is 0.
			int netstate = NetworkUtil.getNetworkType(mContext);
			AppLogger.logDebugToFile(TAG, "WL_DEBUG connectionReceiver getNetWorkType = " + netstate);
			mCallManager.setNetworkType(netstate);
			if(gprs != null && gprs.isConnected())
				;
			else if(wifi.isConnected())
				;
			else {
				AppLogger.logDebugToFile(TAG, "WL_DEBUG connectionReceiver no network = ");
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.logDebug(TAG, "WL_DEBUG onCreate start");
		super.onCreate(savedInstanceState);
		
		mContext = AvActivity.this;
		setContentView(R.layout.av_activity);
		findViewById(R.id.qav_bottombar_hangup).setOnClickListener(this);
		findViewById(R.id.qav_bottombar_switchcamera).setOnClickListener(this);
		findViewById(R.id.invite_friend).setOnClickListener(this);
		mChronometerTime = (Chronometer) findViewById(R.id.timer);
		
		// Field initialisers have already built the timer and task. The task first fires 3 s after
		// creation, then every 3 s on the Timer thread, and it posts its work to the UI thread.
		mPollTimer.schedule(mPollTask, 3000L, 3000L);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zallato.gallery.ACTION_SURFACE_CREATED");
		intentFilter.addAction("com.zallato.gallery.ACTION_VIDEO_SHOW");
		intentFilter.addAction("com.zallato.gallery.ACTION_VIDEO_CLOSE");
		intentFilter.addAction("com.zallato.gallery.ACTION_ENABLE_CAMERA_COMPLETE");
		intentFilter.addAction("com.zallato.gallery.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE");
		intentFilter.addAction("com.zallato.gallery.ACTION_SWITCH_CAMERA_COMPLETE");
		intentFilter.addAction("com.zallato.gallery.ACTION_MEMBER_CHANGE");
		intentFilter.addAction("com.zallato.gallery.ACTION_OUTPUT_MODE_CHANGE");
		intentFilter.addAction("com.zallato.gallery.videocall.mgr.vc.friend.refuse");
		
		// 注册接收事件
		registerReceiver(actionReceiver, intentFilter);	

		IntentFilter netfilter = new IntentFilter();
		netfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		registerReceiver(connectionReceiver, netfilter);

		mCallManager = GalleryApplication.getCallManager();
		int netstate = NetworkUtil.getNetworkType(mContext);
		AppLogger.logDebugToFile(TAG, "WL_DEBUG connectionReceiver onCreate = " + netstate);
		// A zero network type is not forwarded at startup. Later connectivity broadcasts forward
		// any value.
		if(netstate != 0)
			mCallManager.setNetworkType(NetworkUtil.getNetworkType(mContext));
		
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		mRecvIdentifier =  getIntent().getExtras().getString("identifier");
		mSelfIdentifier =  getIntent().getExtras().getString("selfIdentifier");
		
		mRelationId = getIntent().getExtras().getInt("relationId");
		AppLogger.logDebug(TAG, "mRecvIdentifier:" + mRecvIdentifier + ":mSelfIdentifier:" + mSelfIdentifier + ":mRelationId:" + mRelationId);
		
		// Without an AV context the activity finishes right after registering its receivers and
		// timer. onDestroy still unregisters them, and the orientation listener stays null, which
		// enable/disable tolerate.
		if(mCallManager.getAVContext() != null){
			mCallManager.bindViews(this, AvActivity.this.findViewById(R.id.av_video_glview), AvActivity.this.findViewById(R.id.qav_gaudio_gridlayout));
		}else{
			finish();
			return;
		}
		createOrientationListener();
		
		/**
		 * 邀请类型为 1 时关闭麦克风并隐藏通话控件
		 */
		mInviteType = getIntent().getIntExtra("invite_type", 0);
		mPeerUsername = getIntent().getStringExtra("invite_username");
		// The mic choice here only takes effect later, in the surface-created branch of
		// actionReceiver.
		if (mInviteType == 0) {
			mIsEnableMic = true;
		}else if (mInviteType == 1) {
			mIsEnableMic = false;
			hideCallControls();
		}
		// 设置音频输出模式
		AppLogger.logDebug(TAG, "default audio outputMode :" + mCallManager.getAVContext().getAudioCtrl().getAudioOutputMode());
		// Forces output mode 1 after logging the previous mode.
		mCallManager.getAVContext().getAudioCtrl().setAudioOutputMode(1);
		
		// Loads the member list so the first checkMemberCount sees the room's current members.
		mCallManager.refreshMembers();
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the space these views take, so the surrounding layout does
	 * not shift.
	 */
	private void hideCallControls() {
		findViewById(R.id.invite_friend).setVisibility(View.INVISIBLE);
		findViewById(R.id.qav_bottombar_switchcamera).setVisibility(View.INVISIBLE);
		findViewById(R.id.qav_gaudio_gridlayout).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		AppLogger.logDebug(TAG, "onResume()");
		
		// Clearing the pause flag lets later camera-complete broadcasts set local video again.
		mIsPause = false;
		mCallManager.onResume();
		updateCameraState();
		
		if (mOnOffCameraErrorCode != 0) {
			AppLogger.logDebug(TAG, "on off camera error:" + mOnOffCameraErrorCode);
		}
		enableOrientation();
		
		// Static flag that is true only between onResume and onPause of this screen.
		VideoCallReceiver.isInVideoCall=true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		AppLogger.logDebug(TAG, "onPause()");
		
		mIsPause = true;
		mCallManager.onPause();
		updateCameraState();
		// Stops only the display. The base is unchanged, so when the surface-created broadcast
		// restarts it, the time still counts from the original start.
		mChronometerTime.stop();
		
		if (mOnOffCameraErrorCode != 0) {
			AppLogger.logDebug(TAG, "on off camera error:" + mOnOffCameraErrorCode);
		}
		disableOrientation();
		
		VideoCallReceiver.isInVideoCall=false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppLogger.logDebug(TAG, "onDestroy()");
		
		AppLogger.logDebugToFile("memoryLeak","memoryLeak avactivity onDestroy");
		
		// Manager teardown comes first, then both receivers are unregistered. Cancelling the task
		// and the timer afterwards stops further polls from calling checkMemberCount on a
		// destroyed activity.
		mCallManager.onDestroy();
		if(actionReceiver != null)
			unregisterReceiver(actionReceiver);
		if(connectionReceiver != null)
			unregisterReceiver(connectionReceiver);		
		if(mPollTimer != null){
			mPollTask.cancel();
			mPollTimer.cancel();
			mPollTask = null;
			mPollTimer = null;
		}
		AppLogger.logDebugToFile("memoryLeak","memoryLeak avactivity onDestroy end");
		
		AppLogger.logDebug(TAG, "WL_DEBUG onDestroy");
		if (mState != null) {
			mState.running = false;
			mState = null;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		case R.id.invite_friend:
			showInviteDialog();
			break;
		case R.id.qav_bottombar_hangup:
			// 邀请阶段拒绝时，需要通知设备解防
			if (mInviteType == 1) {
				AppLogger.logDebug(TAG, " tell device to close home defend.");
				List<String> peerUserRefuseList = new ArrayList<String>();
				peerUserRefuseList.add(mPeerUsername);
				
				AppLogger.logDebug(TAG, " mPeerUsername = " + mPeerUsername);
				
				GalleryApplication.getInstance2().getSpiceManager().execute(new VCInvite(mRelationId, peerUserRefuseList, true,
						"decline"), new RequestListener<NetStatus>() {

					@Override
					public void onRequestSuccess(NetStatus result) {
						AppLogger.logDebug(TAG, "onRequestSuccess:" + result);
					}

					@Override
					public void onRequestFailure(SpiceException spiceException) {
						AppLogger.logDebugToFile(TAG, "onRequestFailure:" + spiceException);
					}
				});
			}
			finish();
			break;
		case R.id.qav_bottombar_switchcamera:
			// The front/back state is captured before switching and is used only in the log line.
			// A nonzero switch result turns the camera off.
			boolean isFront = mCallManager.isFrontCamera();
			mSwitchCameraErrorCode = mCallManager.switchCamera();
			updateCameraState();
			if (mSwitchCameraErrorCode != 0) {
				AppLogger.logDebug(TAG, "switch camera code:" + mSwitchCameraErrorCode + ":isFront:" + isFront);
				mCallManager.enableCamera(false);
				updateCameraState();
			}
			break;
		}
	}

	/**
	 * Tapping invite while the dialog is showing just dismisses it. Example: 4 members in the room
	 * shows the invite_max_count toast formatted with 4, while 2 members allows 2 friends to be
	 * picked.
	 */
	private void showInviteDialog() {
		// At most 4 members. With 1 member in the room, the contact list lets up to 3 friends be
		// picked. The dialog is rebuilt each time it is shown, so this limit follows the current count.
		int maxFriend = 4;
		int roomMemberCount = mCallManager.getMembers().size();
		if (roomMemberCount >= maxFriend) {
			String text = getString(R.string.invite_max_count, maxFriend);
			GalleryApplication.getInstance2().showToast(text);
			return;
		}
		if(mInviteDialog != null && mInviteDialog.isShowing()){
			mInviteDialog.dismiss();
			return;
		}
		// Always true by this point, because a showing dialog has already returned above.
		if(mInviteDialog == null || !mInviteDialog.isShowing()){
			mInviteDialog = new CommonDialog.Builder(this).setContentView(VideoCallReceiver.buildContactList(this, maxFriend - roomMemberCount))
				.setPositiveButtonRes(R.string.invite, inviteClickListener)
				.setNegativeButtonRes(R.string.txt_cancel, inviteClickListener)
				.create(R.layout.dlg_list_with_2btn);
		}
		mInviteDialog.show();
	}

	private void updateCameraState() {}

	/**
	 * Turns raw sensor angles into one of four rotations (0, 90, 180, 270). Changes under 20
	 * degrees from the last accepted angle are ignored, and tablets get a 90-degree offset before
	 * bucketing. The result goes to the call manager and mRotation.
	 */
	class RotationListener extends OrientationEventListener {
		boolean isTablet = false;

		public RotationListener(Context context, int rate) {
			super(context, rate);
			this.isTablet = PhoneStatusTools.isTablet(context);
		}

		/**
		 * Starts negative so that the first real reading is measured against 0.
		 */
		int lastOrientation = -25;

		@Override
		public void onOrientationChanged(int orientation) {
			// -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies
			// flat. Storing it makes the next valid reading compare against 0 again.
			if (orientation == -1) {
				if (lastOrientation != orientation) {
				}				
				lastOrientation = orientation;
				return;
			}		
			if (lastOrientation < 0) {
				lastOrientation = 0;
			}
			
			// The test uses the raw reading against the stored value, with no wraparound. Example:
			// last 0, reading 15 is ignored and 25 is accepted, while last 10, reading 350 counts
			// as a 340-degree change. On a tablet, reading 30 becomes -60, then 300, which falls
			// in the 270 bucket.
			if ((orientation - lastOrientation >= 20) || (orientation - lastOrientation <= -20)) {
				if (isTablet) {
					orientation -= 90;
					if (orientation < 0) {
						orientation += 360;						
					}
				}				
				lastOrientation = orientation;							
				// Buckets: 45–134 gives 90, 135–224 gives 180 and 225–314 gives 270. Everything
				// else (0–44 and 315–359) gives 0.
				if ((orientation <= 314) && (orientation >= 45)) {					
					if (orientation > 44 && orientation < 135) {
						if (mCallManager != null) {
							mCallManager.setRotation(90);
						}						
						mRotation = 90;					
												
					} else if (orientation > 134 && orientation < 225) {
						if (mCallManager != null) {
							mCallManager.setRotation(180);
						}
						mRotation = 180;						
							
					} else {
						if (mCallManager != null) {
							mCallManager.setRotation(270);
						}
						mRotation = 270;	
							
					}
				} else {					
					if (mCallManager != null) {
						mCallManager.setRotation(0);						
					}
					mRotation = 0;
						
				}
			}
		}
	}
	
	/**
	 * Builds the listener only once. It is called only from onCreate, after the AV-context check.
	 */
	void createOrientationListener() {
		if (mOrientationListener == null) {
			mOrientationListener = new RotationListener(super.getApplicationContext(), 2);
		}
	}

	void enableOrientation() {
		if (mOrientationListener != null) {
			mOrientationListener.enable();
		}
	}

	void disableOrientation() {
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
	}
	
	/**
	 * 摄像头未开启时开启摄像头并记录错误码
	 */
	private void syncCameraError() {
		// Opens the camera only if it is not already open. The stored error code is later
		// overwritten by the camera-complete broadcast.
		if (!mCallManager.isCameraOpened()) {
			mOnOffCameraErrorCode = mCallManager.openCamera();
			updateCameraState();
		}
		if (mOnOffCameraErrorCode != 0) {
		}
	}
	
	private void setMicEnabled(boolean enable) {
		AppLogger.logDebug(TAG, "enableMicState : " + enable);
		mCallManager.getAVContext().getAudioCtrl().enableMic(enable);
	}
	
	/**
	 * An empty member list schedules the finish once, since mStartFinish stops each 3-second poll
	 * from queuing another. Any non-empty list cancels a pending finish, so a member who appears
	 * within 500 ms keeps the call alive.
	 */
	private void checkMemberCount(){
		if(mCallManager.getMembers().size() == 0){
			AppLogger.logDebug(TAG, " -----------------  member list only self , has start to finish call ? " + mStartFinish);
			if(!mStartFinish){
				mStartFinish = true;
				mHandler.postDelayed(mFinishRunable, 500);
			}
		}else{
			mStartFinish = false;
			mHandler.removeCallbacks(mFinishRunable);
		}
	}
	
	
	/**
	 * 邀请类型
	 */
	private int mInviteType = 0;
	private String mPeerUsername;
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			AppLogger.logDebug(TAG, "WL_DEBUG onReceive action = " + action);
			// The camera, mic and call timer are started only once the video surface exists.
			if (action.equals("com.zallato.gallery.ACTION_SURFACE_CREATED")) { //视频显示界面建立成功
				syncCameraError();
				setMicEnabled(mIsEnableMic);
				mChronometerTime.start();
			} else if (action.equals("com.zallato.gallery.ACTION_VIDEO_CLOSE")) {
				String identifier = intent.getStringExtra("identifier");
				if(!TextUtils.isEmpty(mRecvIdentifier))
					mCallManager.showRemoteVideo(false, mRecvIdentifier);
				mRecvIdentifier = identifier;
			} else if (action.equals("com.zallato.gallery.ACTION_VIDEO_SHOW")) { // 视频显示                  
				// Stores the broadcast's identifier and shows that member's video.
				String identifier = intent.getStringExtra("identifier");
				mRecvIdentifier = identifier;
				mCallManager.showRemoteVideo(true, mRecvIdentifier);
			} else if (action.equals("com.zallato.gallery.ACTION_ENABLE_CAMERA_COMPLETE")) {
				updateCameraState();
				// 摄像头设置结果回调
				mOnOffCameraErrorCode = intent.getIntExtra("av_error_result", 0);
				boolean enable = intent.getBooleanExtra("isEnable", false);
				AppLogger.logDebug(TAG, "enable camera complete:" + enable + ":invite_type:" + mInviteType + ":errorCode:" + mOnOffCameraErrorCode);
				if (mOnOffCameraErrorCode == 0) {
					if (!mIsPause) {
						mCallManager.setSelfIdentifier(mSelfIdentifier);
						if (mInviteType != 1)
							mCallManager.setLocalVideoEnabled(enable, mSelfIdentifier);
					}
				} else {
					AppLogger.logDebug(TAG, "enable camera:" + enable);
				}
			} else if (action.equals("com.zallato.gallery.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE")) {
				updateCameraState();
				mOnOffCameraErrorCode = intent.getIntExtra("av_error_result", 0);
				boolean enable = intent.getBooleanExtra("isEnable", false);
				if (mOnOffCameraErrorCode != 0) {
					AppLogger.logDebug(TAG, "enable external capture:" + enable);
				}
			} else if (action.equals("com.zallato.gallery.ACTION_SWITCH_CAMERA_COMPLETE")) {
				updateCameraState();
				mSwitchCameraErrorCode = intent.getIntExtra("av_error_result", 0);
				boolean isFront = intent.getBooleanExtra("isFront", false);
				AppLogger.logDebug(TAG, "switch camera complete:" + isFront + ":mSwitchCameraErrorCode:" + mSwitchCameraErrorCode);
			} else if(action.equals("com.zallato.gallery.ACTION_MEMBER_CHANGE")){
				int type = intent.getIntExtra("type", 0);
				String[] endPoints = intent.getStringArrayExtra("endpoints");
				// Refreshing first makes checkMemberCount see the membership after the change.
				mCallManager.refreshMembers();
				checkMemberCount();
				AppLogger.logDebug(TAG,"member count:" + mCallManager.getMembers().size());
			} else if(action.equals("com.zallato.gallery.ACTION_OUTPUT_MODE_CHANGE")){
				// -1 is the value logged when the broadcast carries no mode extra.
				int outputMode = intent.getIntExtra("mode", -1);
				AppLogger.logDebug(TAG,"Output mode change to :" + outputMode);
			} else if (action.equals("com.zallato.gallery.videocall.mgr.vc.friend.refuse")) { //好友拒绝邀请
			}
		}
	};
	
	private VideoCallManager mCallManager;
	/**
	 * Both fields are initialised before onCreate, which schedules the task on this timer.
	 */
	Timer mPollTimer = new Timer();
	TimerTask mPollTask = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					checkMemberCount();
					try {
						AppLogger.logDebug(TAG, mCallManager.getStatusInfo());
					} catch (Exception e) {
						AppLogger.logDebug(TAG, e.toString());
					}
				}
			});
		}
	};
	private boolean mStartFinish = false;
	/**
	 * Created while the activity is constructed on the main thread, so mFinishRunable runs there
	 * too.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shows a leave toast chosen by invite type (types other than 0 and 1 get none), then
	 * finishes.
	 */
	private Runnable mFinishRunable = new Runnable(){
		public void run() {
			// 提示对方已离开并结束通话
			if (mInviteType == 0) {
				GalleryApplication.getInstance2().showToast(R.string.peer_leave);
			}else if (mInviteType == 1) {
				GalleryApplication.getInstance2().showToast(R.string.peer_busy_leave);
			}
			finish();
		}
	};

	/**
	 * 邀请朋友对话框按钮监听器
	 */
	private DialogInterface.OnClickListener inviteClickListener = new DialogInterface.OnClickListener() {
		// Only the positive button with at least one selected friend sends an invite. The
		// selection is read from VideoCallReceiver, and both buttons dismiss the dialog.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case DialogInterface.BUTTON_POSITIVE:
				List<Author> selects = VideoCallReceiver.getSelectedFriends();
				if(selects.size() > 0){
					List<String> users = new ArrayList<String>();
					for(Author user : selects) {
						users.add(user.getUsername());
					}
					GalleryApplication.getInstance2().getSpiceManager().execute(new VCInvite(mRelationId, users), new RequestListener<NetStatus>() {
						@Override
						public void onRequestSuccess(NetStatus result) {
							AppLogger.logDebug(TAG, "onRequestSuccess:" + result);
							GalleryApplication.getInstance2().showToast(R.string.invite_send);
						}
						@Override
						public void onRequestFailure(SpiceException spiceException) {
							AppLogger.logDebugToFile(TAG, "onRequestFailure:" + spiceException);
						}
					});
				}
			}
			dialog.dismiss();
		}
	};
}
