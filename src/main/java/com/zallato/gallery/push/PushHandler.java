/*
 * Parses incoming push JSON into a PushMessage and drops repeats by token. It then routes each
 * message by its numeric type to a handler that decodes custom_content into an entity class.
 * Handlers react with EventBus posts, toasts, notifications or queued server requests. Shared
 * state is the "token:" keys kept in preferences and the static lastOrigin used to drop repeated
 * remote command responses. initPushService is separate: it gathers the client id, secret and
 * server IPs, and connects PushManager2 only once all three are stored.
 */
package com.zallato.gallery.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zallato.gallery.PushManager2;
import com.zallato.gallery.R;
import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.activity.remote.RemoteAssistManager;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util2.DateUtils;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.CommandRespOrigin;
import com.zallato.gallery.entity.Media;
import com.zallato.gallery.entity.UserMessage;
import com.zallato.gallery.entity.message.NetApplyMessage;
import com.zallato.gallery.entity.net.NetFriend;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.entity.net.PushMessage;
import com.zallato.gallery.entity.netdata.NetPushMomentData;
import com.zallato.gallery.entity.push.BindDevice;
import com.zallato.gallery.entity.push.FaceTime;
import com.zallato.gallery.entity.push.HomeDefendPush;
import com.zallato.gallery.entity.remote.RemoteDebugStatus;
import com.zallato.gallery.entity.remote.RemoteUpdateResultStatus;
import com.zallato.gallery.entity.remote.RemoteUpdateStatus;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.CreatePushMsgConfirmRequest;
import com.zallato.gallery.network.request.GetClientByUniqueIDRequest;
import com.zallato.gallery.network.request.GetMomentByMomentIdRequest;
import com.zallato.gallery.network.request.GetSSPushIPsRequest;
import com.zallato.gallery.receiver.VideoCallReceiver;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.FileUtil;
import com.zallato.gallery.util.TimeConfig;

import java.util.Collection;
import java.util.UUID;

public final class PushHandler {
	/**
	 * Holds the last accepted remote command response of type 0 or 2. handleRemoteCommandResp
	 * compares the next response's token against it to drop a repeat.
	 */
	private static CommandRespOrigin lastOrigin = null;
	
	/**
	 * Empty content is ignored silently, and malformed JSON is logged to file and dropped. A
	 * parsed message must pass isNewPush before dispatch. When the test file exists, a toast names
	 * the source: 1 picks push_from_baidu, 2 picks push_from_ss, and any other value leaves the
	 * source text empty.
	 */
	public static void dispatchPushMessage(String customContent, int source) {
		if (!TextUtils.isEmpty(customContent)) {
			PushMessage msg = null;
			try {
				msg = new Gson().fromJson(customContent,
						PushMessage.class);
			} catch (Exception e) {
				AppLogger.logDebugToFile("PushCenter:", "e:" + e);
				return;
			}
			if (msg != null) {
				if (isNewPush(msg)) {
					if(FileUtil.isTestFileExists()){
						String message = "";
						switch(source){
						case 1:
							message = GalleryApplication.getAppContext().getString(R.string.push_from_baidu);
							break;
						case 2:
							message = GalleryApplication.getAppContext().getString(R.string.push_from_ss);
							break;
						}
						GalleryApplication.getInstance2().showToast(GalleryApplication.getAppContext().getString(R.string.push_from,message));
					}
					dispatchByType(msg);
				}
			} else {
				AppLogger.logDebug("PushCenter:", "push message obj is null .");
			}
		}
	}
	
	/**
	 * Synchronized so two deliveries of the same token cannot both check before either writes its
	 * key. Returns false only when the token is non-null and a "token:<token>" preference already
	 * exists. A new token is stored with the current time before true is returned, so a second
	 * delivery is dropped. Messages with a null token are never stored and always return true.
	 */
	private static synchronized boolean isNewPush(PushMessage pushMessage){
		if(pushMessage.token != null && (pushMessage.token == null || GalleryApplication.preferences.contains("token:"+pushMessage.token))){
			AppLogger.logDebug("PushCenter:", "push token not null , but token is exist.");
			return false;
		}else{
			if(pushMessage.token != null){
				GalleryApplication.preferences.edit().putLong("token:"+pushMessage.token, System.currentTimeMillis()).commit();  //记录本次处理的推送token，之后不再处理这个推送消息
				if(pushMessage.callback){  //是否调用server接口，来确认PUSH已收到TOKEN是否属实？
					// When the message sets callback, a confirmation request carrying its token is
					// queued through AppManager.
					AppManager.getInstance(GalleryApplication.getAppContext()).dispatch(
							new AppManager.Cmd("cmd_retrofit_spice_request",
									new CreatePushMsgConfirmRequest(PushHandler.class,pushMessage.token)));
				}
			}else{
				AppLogger.logDebug("PushCenter:", "push token is null, so not handled.");
			}
		}
		return true;
	}
	
	/**
	 * Types 1001 and 1002 both go to the moment handler, 1003, 1004 and 1019 to the friend
	 * handler, and 1007 and 1008 to the apply handler. Any type not listed here is ignored.
	 */
	private static void dispatchByType(PushMessage pushMessage) {
		switch (pushMessage.getType()) {
		case 1001:
			handleMomentPush(pushMessage.getType(), pushMessage.getCustom_content());
			break;
		case 1002:
			handleMomentPush(pushMessage.getType(), pushMessage.getCustom_content());
			break;
		case 1003:
		case 1004:
		case 1019:
			handleFriendPush(pushMessage.getType(), pushMessage.getCustom_content());
			break;
		case 1007:
		case 1008:
			handleApplyPush(pushMessage.getType(), pushMessage.getCustom_content());
			break;
		case 1014:
			handleDeviceBind(pushMessage.getCustom_content());
			break;
		case 1016:
			handleAuthorPush(pushMessage.getType(), pushMessage.getCustom_content());
			break;
		case 1017:
			postRefreshEvent();
			break;
		case 1012:  
			handleRemoteCommandResp(pushMessage.getCustom_content());
			break;
		case 1021:
			handleRemoteUpdateResult(pushMessage.getCustom_content());
			break;
		case 1024:
			handleVideoCall(pushMessage.getCustom_content());
			break;
		case 1025:
			handleHomeDefend(pushMessage.getCustom_content());
			break;
		case 1020:
			// Type 1020 is not decoded here; the raw custom_content is posted in a JsonEvent with
			// code 1 for subscribers to parse.
			de.greenrobot.event.EventBus.getDefault().post(new Events.JsonEvent(1, pushMessage.getCustom_content()));
			break;
		}
	}
	
	/**
	 * A null result or parse error stops here. The text uses the author's display name, or an
	 * empty name when there is no author. It is shown as notification id 4 and as a toast, a
	 * preference flag is set, and then a RefreshEvent is posted.
	 */
	private static void handleHomeDefend(JsonObject data){
		HomeDefendPush mHomeDefendPush;
		try {
			Gson gson = new Gson();
			mHomeDefendPush = gson.fromJson(data, HomeDefendPush.class);
			
			if(mHomeDefendPush == null){
				return;
			}
		}catch (Exception e){
			e.printStackTrace();
			AppLogger.logDebugToFile("PushCenter:", "ex : " + e);
			return;
		}
			
		String name = null;
		
		if(mHomeDefendPush.author != null){
			name = GalleryApplication.getAppContext().getString(R.string.home_defend_report_abnormal,mHomeDefendPush.author.getDisplay_name());
		}
		
		if(TextUtils.isEmpty(name)){
			name = GalleryApplication.getAppContext().getString(R.string.home_defend_report_abnormal,"");
		}
		showNotification(4, name, HomeActivity_.class);
		
		//开关设置为开；有新消息
		GalleryApplication.preferences.edit().putBoolean("pref_key_new_home_defend_msg", true).commit();
		GalleryApplication.getInstance2().showToast(name);
		de.greenrobot.event.EventBus.getDefault().post(new Events.RefreshEvent());
	}
	
	/**
	 * Only the actions "decline" and "invite" are handled; any other action does nothing. A
	 * decline is broadcast only within the app's own package, carrying the inviter's name and room
	 * id.
	 */
	private static void handleVideoCall(JsonObject data) {
		FaceTime faceTime;
		try {
			Gson gson = new Gson();
			faceTime = gson.fromJson(data, FaceTime.class);
			
			if(faceTime == null){
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.logDebugToFile("PushCenter:", "e:" + e);
			return;
		}
		if("decline".equals(faceTime.action)){
			Intent intent = new Intent("com.zallato.gallery.videocall.mgr.vc.friend.refuse");
			intent.setPackage(GalleryApplication.getInstance2().getPackageName());
			intent.putExtra("name",faceTime.inviter.getDisplay_name());
			intent.putExtra("room_id",faceTime.room);
			GalleryApplication.getInstance2().sendBroadcast(intent);
		}else if("invite".equals(faceTime.action)){
			if(VideoCallReceiver.isInVideoCall){  //自己正在视频呼叫中,无法在接电话了
				VideoCallReceiver.sendInviteDecline(-1, faceTime.inviter);
			}else{
				VideoCallReceiver.startTencentCall(2,faceTime.inviter,faceTime.room);
			}
		}
	}
	
	/**
	 * The type argument is not used, so types 1001 and 1002 are handled identically.
	 */
	private static void handleMomentPush(int type, JsonObject data) {
		NetPushMoment netPushMoment;
		try {
			Gson gson = new Gson();
			netPushMoment = gson.fromJson(data,
					NetPushMoment.class);
			if (netPushMoment == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.logDebugToFile("PushCenter:", "e:" + e);
			return;
		}

		AppUtil.recordRefreshTime();                  //触发决定刷新界面
		
		// The reply event is posted only when refreshTimes[1] minus refreshTimes[0] is at least
		// TimeConfig.timeoutMs. For example, with a timeout of 3000 and entries 1000 and 2500, the
		// gap of 1500 posts nothing.
		if(AppUtil.refreshTimes[1] - AppUtil.refreshTimes[0] >= TimeConfig.timeoutMs){
			de.greenrobot.event.EventBus.getDefault().post(new Events.PushMomentReplyEvent(netPushMoment));
		}

		// When the visibility flag is false or missing, the moment is marked unread. If
		// notifications are enabled (default true), the full moment is then fetched
		// asynchronously, so the notification can name the author and say whether it holds video.
		boolean is_user_see_app = GalleryApplication.preferences.getBoolean("bundle_value_can_user_see_the_app", false);
		AppLogger.logDebug("PushCenter:", "is_user_see_app:" + is_user_see_app);
		if (!is_user_see_app) {
			GalleryApplication.preferences.edit()
					.putBoolean("pref_key_new_moment_message", true)
					.commit();
			if(GalleryApplication.preferences.getBoolean("pref_key_push_notify", true)){   //只有通知开关打开状态才会弹通知出来
				GalleryApplication.getInstance2().getSpiceManager().execute(
						new GetMomentByMomentIdRequest(netPushMoment.id),
						new com.octo.android.robospice.request.listener.RequestListener<NetPushMomentData>() {
							@Override
							public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
								AppLogger.logDebug("PushCenter:",
										"Request moment by id failure:"
												+ spiceException);
							}

							@Override
							public void onRequestSuccess(NetPushMomentData netPushMomentData) {
								handleMomentData(netPushMomentData);
							}
							
							// A response without data is ignored. Any media item with a non-null
							// video switches the text to the video string; otherwise the image
							// string stays. The notification always uses id 1, so a newer moment
							// replaces the earlier notice.
							public void handleMomentData(NetPushMomentData netPushMomentData){
								if (netPushMomentData.data == null) return;
								AppLogger.logDebug("PushCenter:",
										"onRequestSuccess:"
												+ netPushMomentData);
								int message_id = R.string.message_moment_image_notify;
								boolean is_video = false;
								Collection<Media> medias = netPushMomentData.data
										.getMedia();
								if (medias.size() != 0) {
									for (Media media : medias) {
										if (media.video != null) {
											is_video = true;
											break;
										}
									}
								}
								message_id = is_video ? R.string.message_moment_video_notify
												: R.string.message_moment_image_notify;
								
								showNotification(
										1,
										GalleryApplication
												.getAppContext().getString(message_id,
														netPushMomentData.data.author
																.getDisplay_name()), 
												HomeActivity_.class);
							}
						});
			}
		}
	}
	
	/**
	 * Each type posts a different event. 1003 posts ReadyEvent only, 1004 posts ResumeEvent and
	 * shows a notice, and 1019 shows a notice with no event. Contacts flagged is_device select
	 * notice type 1 or 2; other contacts select 3 or 4.
	 */
	private static void handleFriendPush(int type, JsonObject data) {
		NetFriend obj;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(data, NetFriend.class);
			if (obj == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.logDebugToFile("PushCenter:", "e:" + e);
			return;
		}

		AppLogger.logDebug("PushCenter:", "handleInteractive:" + type + "::" + obj);
		UserMessage userMessage = new UserMessage();
		userMessage.setOp(type);
		userMessage.setUsername(obj.user.getUsername());
		userMessage.setDisplay_name(obj.user.getDisplay_name());
		userMessage.setGroup_name(obj.contact.getDisplay_name());
		userMessage.setGroup_slug(obj.contact.getUsername());
		userMessage.setStamp(DateUtils.formatNowDefault());
		userMessage.setConfirm_url(obj.confirm_url);

		switch (type) {
		case 1003: // 添加好友请求
			de.greenrobot.event.EventBus.getDefault().post(new Events.ReadyEvent());
			break;
		case 1004: // 添加好友成功
			de.greenrobot.event.EventBus.getDefault().post(new Events.ResumeEvent());
			if (obj.contact.is_device) {
				showContactNotice(1,
						obj.contact.getDisplay_name());
			} else {
				showContactNotice(3,
						obj.contact.getDisplay_name());
			}
			break;
		case 1019: // 移除好友
			if (obj.contact.is_device) {
				showContactNotice(2,
						obj.contact.getDisplay_name());
			} else {
				showContactNotice(4,
						obj.contact.getDisplay_name());
			}
			break;
		}
	}
	
	/**
	 * Maps the four notice types to a bind or add-friend accept/refuse string formatted with the
	 * name. All of them use notification id 3, which handleDeviceBind also uses, so each new
	 * contact notice replaces the last. An unknown type shows nothing.
	 */
	private static void showContactNotice(int type, String name) {
		switch (type) {
		case 1:
			showNotification(3,
					GalleryApplication.getAppContext().getString(
							R.string.message_bind_contact_accept, name),
							HomeActivity_.class);
			break;
		case 2:
			showNotification(3,
					GalleryApplication.getAppContext().getString(
							R.string.message_bind_contact_refuse, name),
							HomeActivity_.class);
			break;
		case 3:
			showNotification(3,
					GalleryApplication.getAppContext().getString(
							R.string.message_add_friend_accept, name),
							HomeActivity_.class);
			break;
		case 4:
			showNotification(3,
					GalleryApplication.getAppContext().getString(
							R.string.message_add_friend_refuse, name),
							HomeActivity_.class);
			break;
		}
	}

	/**
	 * Decodes a NetApplyMessage and posts a ReadyEvent; a failed parse or null result returns
	 * before any event is posted.
	 */
	private static void handleApplyPush(int type, JsonObject data) {
		NetApplyMessage obj;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(data, NetApplyMessage.class);
			if (obj == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.logDebugToFile("PushCenter:", "e:" + e);
			return;
		}

		de.greenrobot.event.EventBus.getDefault().post(new Events.ReadyEvent());
		UserMessage userMessage = new UserMessage();
		userMessage.setOp(type);
		userMessage.setUsername(obj.user.getUsername());
		userMessage.setDisplay_name(obj.user.getDisplay_name());
		userMessage.setGroup_name(obj.contact.getDisplay_name());
		userMessage.setGroup_slug(obj.contact.getUsername());
		userMessage.setStamp(DateUtils.formatNowDefault());
		userMessage.setConfirm_url(obj.confirm_url);
	}
	
	/**
	 * Shows a short toast with the text RemoteAssistManager returns for updateResultStatus and
	 * posts the same code in a PositionEvent. Any exception is only printed.
	 */
	private static void handleRemoteUpdateResult(JsonObject data){
		try{
			RemoteUpdateResultStatus mRemoteUpdateResultStatus = new Gson().fromJson(data, RemoteUpdateResultStatus.class);
			AppLogger.logDebug("PushCenter:", "handleRemoteMsg : RemoteUpdateResultStatus : " + mRemoteUpdateResultStatus);
			if(mRemoteUpdateResultStatus != null){
				String text = RemoteAssistManager.getMessageForCode(mRemoteUpdateResultStatus.updateResultStatus);
				Toast.makeText(GalleryApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
				de.greenrobot.event.EventBus.getDefault().post(new Events.PositionEvent(mRemoteUpdateResultStatus.updateResultStatus));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Types 0 and 2 are checked against lastOrigin. A token equal to the stored one is dropped and
	 * lastOrigin is cleared; otherwise the new response becomes lastOrigin. For tokens A, A, A,
	 * the first is handled, the second is dropped, and the third is handled because the stored
	 * origin was reset.
	 */
	private static void handleRemoteCommandResp(JsonObject data){
		CommandRespOrigin mCommandRespOrigin;
		try {
			mCommandRespOrigin = new Gson().fromJson(data, CommandRespOrigin.class);
			//与上一条token相同则视为重复推送，丢弃
			if(mCommandRespOrigin.type == 0 || mCommandRespOrigin.type == 2){   
				if(lastOrigin == null || lastOrigin.token == null || !lastOrigin.token.equals(mCommandRespOrigin.token)){
					lastOrigin = mCommandRespOrigin;
				}else{
					AppLogger.logDebug("PushCenter:", "重复接收到了相框发送过来的远程协助数据哈哈哈哈哈哈哈哈哈哈........找小李.......拜拜");
					lastOrigin = null;
					return;
				}
			}
			
			if(mCommandRespOrigin == null){
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
			
		// Types 1 and 3 decode the nested resp field into their own status classes and toast the
		// mapped text. Types 2 and 0 post the whole origin as a result or error event, and any
		// other type does nothing.
		if(mCommandRespOrigin.type == 1){
			try {
				RemoteUpdateStatus mRemoteUpdateStatus = new Gson().fromJson(mCommandRespOrigin.resp, RemoteUpdateStatus.class);
				AppLogger.logDebug("PushCenter:", "handleSSRCResp : RemoteUpdateStatus : " + mRemoteUpdateStatus);
				if(mRemoteUpdateStatus != null){ 
					String text = RemoteAssistManager.getMessageForCode(mRemoteUpdateStatus.ota_response_code);
					Toast.makeText(GalleryApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
					de.greenrobot.event.EventBus.getDefault().post(new Events.PositionEvent(mRemoteUpdateStatus.ota_response_code));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(mCommandRespOrigin.type == 2){
			de.greenrobot.event.EventBus.getDefault().post(new Events.CommandResultEvent(mCommandRespOrigin));
		}else if(mCommandRespOrigin.type == 0){
			de.greenrobot.event.EventBus.getDefault().post(new Events.CommandErrorEvent(mCommandRespOrigin));
		}else if(mCommandRespOrigin.type == 3){
			try {
				RemoteDebugStatus mRemoteDebugStatus = new Gson().fromJson(mCommandRespOrigin.resp, RemoteDebugStatus.class);
				AppLogger.logDebug("PushCenter:", "handleSSRCResp : mRemoteDebugStatus : " + mRemoteDebugStatus);
				if(mRemoteDebugStatus != null){
					String text = RemoteAssistManager.getMessageForCode(mRemoteDebugStatus.debug.code);
					Toast.makeText(GalleryApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Shows the bind-accept text with the contact's name as notification id 3 and as a toast, then
	 * posts a PauseEvent.
	 */
	private static void handleDeviceBind(JsonObject data) {
		BindDevice obj;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(data, BindDevice.class);
			if (obj == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.logDebugToFile("PushCenter:", "e:" + e);
			return;
		}

		String name = GalleryApplication.getAppContext().getString(
				R.string.message_bind_device_accept,
				obj.contact.getDisplay_name());
		showNotification(3, name, HomeActivity_.class);
		GalleryApplication.getInstance2().showToast(name);
		de.greenrobot.event.EventBus.getDefault().post(new Events.PauseEvent());
	}
	
	/**
	 * The decoded Author is forwarded unchanged in an AuthorEvent; the type argument is not used.
	 */
	private static void handleAuthorPush(int type, JsonObject data) {
		Author obj;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(data, Author.class);
			if (obj == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.logDebugToFile("PushCenter:", "e:" + e);
			return;
		}

		de.greenrobot.event.EventBus.getDefault().post(new Events.AuthorEvent(obj));
	}
	
	private static void postRefreshEvent() {
		de.greenrobot.event.EventBus.getDefault().post(new Events.NotifyEvent());
	}
	
	/**
	 * Builds a notification from the notify layout with the text as both content and ticker.
	 * Auto-cancel clears it on tap. Passing the same id as an earlier call replaces that
	 * notification.
	 */
	private static void showNotification(int id, String tickerText, Class target) {
		RemoteViews remoteViews = new RemoteViews(GalleryApplication
				.getAppContext().getPackageName(), R.layout.notify);
		remoteViews.setTextViewText(R.id.content, tickerText);
		Notification notification = new Notification();
		notification.contentView = remoteViews;
		notification.tickerText = tickerText;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.ic_launcher;
		AppUtil.recordClickTime();
		// Sound is added only when doubleClickTimes[1] minus doubleClickTimes[0], read after
		// recordClickTime, exceeds TimeConfig.timeoutMs; otherwise the notification is silent.
		if(AppUtil.doubleClickTimes[1] - AppUtil.doubleClickTimes[0] > TimeConfig.timeoutMs){
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		Intent intent = new Intent(GalleryApplication.getAppContext(), target);
		intent.putExtra("bundle_value_start_from_notify", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A random request code keeps each notification's PendingIntent separate.
		// FLAG_CANCEL_CURRENT replaces any matching one, so the extras and target are current.
		PendingIntent pi = PendingIntent.getActivity(
				GalleryApplication.getAppContext(),
				UUID.randomUUID().hashCode(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = pi;
		GalleryApplication.getNotificationManager().notify(id, notification);
	}

	
	/**
	 * Runs only with a network and a stored authorization. A client id of 0 or an empty secret
	 * queues a lookup by the device's unique id, and empty server IPs queue an IP request. connect
	 * runs only when all three values are already stored, so a call that had to queue requests
	 * does not connect.
	 */
	public static void initPushService() {
		if (AppUtil2.isNetworkAvailable() && !TextUtils.isEmpty(GalleryApplication.getAuthorization())) {
			int client_id = GalleryApplication.preferences.getInt("pref_key_client_id", 0);
			String secret = GalleryApplication.preferences.getString("pref_key_secret", "");
			String server_ips = GalleryApplication.preferences.getString("pref_key_sspush_ips", "");

			if (client_id == 0 || TextUtils.isEmpty(secret)) {
				AppManager.getInstance(GalleryApplication.getInstance2()).dispatch(
						new AppManager.Cmd("cmd_retrofit_spice_request",
								new GetClientByUniqueIDRequest(AppUtil.getMobileUniqueId())));
			}

			if (TextUtils.isEmpty(server_ips)) {
				AppManager.getInstance(GalleryApplication.getInstance2())
						.dispatch(
								new AppManager.Cmd("cmd_retrofit_spice_request",
										new GetSSPushIPsRequest()));
			}

			if (client_id != 0 && !TextUtils.isEmpty(secret) && !TextUtils.isEmpty(server_ips)) {
				PushManager2.connect(client_id, secret, server_ips);
			}
		}
	}

}
