// Stand-in for Baidu push's com.baidu.android.pushservice.PushManager (the SDK is not available
// here). startWork binds at once: it hands the app's FrontiaPushMessageReceiver a successful
// onBind (errorCode 0, appid from the api key, userId and channelId generated once per install and
// kept in the stand-in's preferences); stopWork hands it a successful onUnbind. Both are sent as
// broadcasts to the app's own package from the main thread.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.Random;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences("baidu_push_stand_in", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        String channelId = prefs.getString("channel_id", null);
        if (userId == null || channelId == null) {
            Random random = new Random();
            userId = Long.toString(random.nextLong() & Long.MAX_VALUE);
            channelId = Long.toString(random.nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
        }
        send(context, new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, String.valueOf(String.valueOf(apiKey).hashCode() & 0x7fffffff))
                .putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, userId)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, channelId)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, Long.toString(System.currentTimeMillis())));
    }

    public static void stopWork(Context context) {
        send(context, new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_UNBIND)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, Long.toString(System.currentTimeMillis())));
    }

    private static void send(final Context context, final Intent intent) {
        intent.setPackage(context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
