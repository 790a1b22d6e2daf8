/*
 * Receives callbacks from the PushManager2 connection and feeds them back into the app. Errors
 * restart the push service, and a sign-in result of 1 starts an app login. App login results are
 * reported to the server, and incoming message bodies go to PushHandler for parsing and dispatch.
 */
package com.zallato.gallery.push;

import android.text.TextUtils;

import com.zallato.gallery.PushManager2;
import com.zallato.gallery.PushMsgReceiver;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.network.request.PostSSPushInfoRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;

public class AppSSPushReceiver extends PushMsgReceiver {
	@Override
	public void onNetworkError(int error_code , String description) {
		AppLogger.logDebug("AppPushMsgReceiver:", "OnError_Java::code:" + error_code
					+ ":description:" +
					description);
		// A restart happens only with a network and a stored authorization string; otherwise the
		// error is just logged.
		if(AppUtil2.isNetworkAvailable() && !TextUtils.isEmpty(GalleryApplication.getAuthorization())) {
			PushManager2.start(GalleryApplication.getAppContext());
		}
	}
	
	@Override
	public void onSignInResult(int n_result) {
		AppLogger.logDebug("AppPushMsgReceiver:", "OnSignedInResult_Java:" + n_result);
		// Only a result of 1 continues to the app login, and the account id falls back to 0 when
		// never stored.
		if(n_result == 1) {
			final int acc_id = GalleryApplication.preferences.getInt("pref_key_acc_id", 0);
			PushManager2.appLoginWithDefaultSecret(10000, acc_id);
		}
	}
	
	@Override
	public void onPushMessage(int n_appid, int n_to_user_id, int n_from_user_id,	int n_msg_id, String sContent) {
		AppLogger.logDebug("AppPushMsgReceiver:", "OnReceivePushMsg_Java::nAppid:" + n_appid
					+ ":nToUserId:" + n_to_user_id
					+ ":nFromUserId:"
					+ n_from_user_id + ":nMsgId:" + n_msg_id + ":sContent:" + sContent);
		
		// Source 2 makes PushHandler pick the push_from_ss string for its test-mode toast.
		PushHandler.dispatchPushMessage(sContent, 2);
	}
	
	@Override
	public void onAppLoginResult(int n_appid, int n_userid, int n_result) {
		AppLogger.logDebug("AppPushMsgReceiver:", "OnAppUserSignedIn_Java:nAppid:" + n_appid + ":nUserid:" + n_userid + ":n_result:" + n_result);
		// The app and user ids are sent as strings through the AppManager request queue, not by a
		// direct network call.
		AppManager.getInstance(GalleryApplication.getAppContext())
			.dispatch(
				new AppManager.Cmd(
					"cmd_retrofit_spice_request",
					new PostSSPushInfoRequest(String.valueOf(n_appid), String.valueOf(n_userid))
				));
		
	}
}
