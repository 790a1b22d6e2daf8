/*
 * Turns push-service broadcasts into calls on four abstract callbacks that a subclass implements.
 * onReceive matches the Intent action against device login result, network error, pushed message
 * and app login result, pulls that action's extras and passes them on. Any other action is
 * ignored.
 */
package com.zallato.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class PushMsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.d("SSPushMsgReceiver:", "onReceive:action:" + action);

        if ("com.zallato.gallery.DEVICE_LOGIN_RESULT".equals(action)) {// 登录服务器
            // Missing int extras read as 0 here and in the other branches, so a subclass cannot
            // tell an absent code from a real 0.
            final int resultCode = intent.getIntExtra(
                    "BUNDLE_KEY_SIGNED_IN_RESULT", 0);
            Log.d("SSPushMsgReceiver:",
                    "BUNDLE_KEY_SIGNED_IN_RESULT:" + resultCode);
            onSignInResult(resultCode);
        } else if ("com.zallato.gallery.NETWORK_ERROR".equals(action)) {// 推送服务器出错
            final int errorCode = intent.getIntExtra(
                    "BUNDLE_KEY_ERROR_CODE", 0);
            final String errorMsg = intent
                    .getStringExtra("BUNDLE_KEY_ERROR_DESC");
            onNetworkError(errorCode, errorMsg);
        } else if ("com.zallato.gallery.RECEIVE_PUSH_MSG".equals(action)) {// 推送的消息
            // The extra is deserialized back into a PushMessage2 and its five fields are passed
            // one by one, so subclasses never see the object itself.
            PushMessage2 pushmsg = (PushMessage2) intent
                    .getSerializableExtra("BUNDLE_KEY_PUSH_MSG");
            onPushMessage(pushmsg.pushType,pushmsg.senderId,pushmsg.targetId,pushmsg.timestamp,pushmsg.content);
        } else if ("com.zallato.gallery.APP_LOGIN_RESULT".equals(action)) {// 登录服务器
            final int appId = intent.getIntExtra(
                    "BUNDLE_KEY_APP_ID", 0);
            final int accId = intent.getIntExtra(
                    "BUNDLE_KEY_USER_ID", 0);
            final int resultCode = intent.getIntExtra(
                    "BUNDLE_KEY_SIGNED_IN_RESULT", 0);
            onAppLoginResult(appId, accId, resultCode);
        }
    }

    /**
     * 设备登录推送服务结果
     */
    public abstract void onSignInResult(int resultCode);

    public abstract void onAppLoginResult(int appId,int accId,int resultCode);

    public abstract void onPushMessage(int pushType,int senderId,int targetId,int timestamp,String content);

    public abstract void onNetworkError(int errorCode, String errorMsg);
}
