/*
 * Receives the Frontia push SDK callbacks, logs each one, and forwards most of them to
 * PushHandler. A successful bind saves a bind flag and the push user id and channel id in shared
 * preferences. When the user also has an authorization token, it dispatches a BindPushSSYRequest
 * through AppManager with those ids. A successful unbind clears the bind flag. The context field
 * is assigned only in onMessage, and onBind passes it to AppManager.getInstance.
 */
package com.zallato.gallery.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.network.request.BindPushSSYRequest;
import com.zallato.gallery.push.PushHandler;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends FrontiaPushMessageReceiver{
	/**
	 * Set by onMessage and read by onBind, so it holds the context from the latest onMessage, or
	 * null if no message has arrived yet.
	 */
	private Context context;
	
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode
				+ " appid=" + appid + " userId=" + userId
				+ " channelId=" + channelId + " requestId=" + requestId;
		AppLogger.logDebug("push:", responseString);
		
		// A bind counts as successful only with error code 0 and a non-null user id; any other
		// outcome is only logged.
		if (errorCode == 0 && userId != null) {
			AppUtil2.saveBindFlag(context, true);
			// commit writes each value synchronously, so the reads on the next lines see the ids
			// just stored.
			GalleryApplication.preferences.edit().putString("pref_key_push_userid", userId).commit();
			GalleryApplication.preferences.edit().putString("pref_key_push_channelid", channelId).commit();

			String pushUserId = GalleryApplication.preferences.getString("pref_key_push_userid", "");
			final String pushChannelId = GalleryApplication.preferences.getString("pref_key_push_channelid", "");

			String token = GalleryApplication.getAuthorization();
			// The server bind needs both a login token and a push user id; without a token the ids
			// stay only in preferences.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(pushUserId)) {
				AppManager.getInstance(this.context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new BindPushSSYRequest(pushUserId, pushChannelId)));
			}
		}
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		this.context = context;
		String messageString = "透传消息 message=\""
				+ message + "\" customContentString="
				+ customContentString;
		AppLogger.logDebug("push:", messageString);
		// Forwards the raw message text, not the formatted log line, to the push handler.
		sendToPushLog(message);
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" desc=\""
				+ description + "\" customContent=" + customContentString;
        AppLogger.logDebug("push:", notifyString);
        // Null or empty custom content skips JSON parsing; malformed JSON is caught and printed,
        // so the click is still forwarded below.
        if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Unlike onMessage, this forwards the formatted log line.
		sendToPushLog(notifyString);
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		AppLogger.logDebug("push:", responseString);
		sendToPushLog(responseString);
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		AppLogger.logDebug("push:", responseString);
		sendToPushLog(responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		AppLogger.logDebug("push:", responseString);
		sendToPushLog(responseString);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		AppLogger.logDebug("push:", responseString);
		// Only a successful unbind clears the flag; on failure the saved flag is left as it was.
		if (errorCode == 0) {
			AppUtil2.saveBindFlag(context, false);
		}
	}

	/**
	 * Every forwarded push event goes to PushHandler.dispatchPushMessage with type 1.
	 */
	private void sendToPushLog(String message) {
		PushHandler.dispatchPushMessage(message, 1);
	}
}
