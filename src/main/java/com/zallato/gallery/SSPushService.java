/*
 * Bound Android service that exposes ISSPushAidlInterface and forwards each call to a MsgCenterNet
 * created on first bind. Native callbacks reach messageHandler, which turns message codes 1 to 4
 * into broadcasts limited to this package, with the results in extras. onCreate stores the
 * application context that the handler needs and installs CrashHandler as the default
 * uncaught-exception handler. The service returns START_STICKY and schedules its own restart one
 * second after its task is removed.
 */
package com.zallato.gallery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

/**
 * 消息推送service
 */
public class SSPushService extends Service {

	private MsgCenterNet msgCenterNet;
	/**
	 * Static because the static handler reads it. It is set in onCreate, which the platform runs
	 * before any bind, so it is present when callbacks arrive.
	 */
	private static Context appContext;
	/**
	 * Created when the class loads; a no-argument Handler binds to the looper of the thread that
	 * creates it.
	 */
	private static Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			// Limiting the intent to this package means only receivers in this app get these
			// broadcasts.
			intent.setPackage(appContext.getPackageName());
			switch (msg.what) {
				case 3:
					// Code 3 carries the PushMessage2 built by the native callback, which is
					// passed on whole as an extra.
					PushMessage2 pushMessage2 = (PushMessage2)msg.obj;
					Log.d("SSPushService:", "MSG_RECEIVE_PUSH_MSG:" + msg.obj.toString());
					intent.setAction("com.zallato.gallery.RECEIVE_PUSH_MSG");
					intent.putExtra("BUNDLE_KEY_PUSH_MSG", pushMessage2);
					appContext.sendBroadcast(intent);
					break;
				case 2:
					String errorDesc = msg.obj.toString();
					Log.d("SSPushService:", "network error : " + "network error code:" + msg.arg1 + ":desc:" + errorDesc);
					intent.setAction("com.zallato.gallery.NETWORK_ERROR");
					intent.putExtra("BUNDLE_KEY_ERROR_CODE", msg.arg1);
					intent.putExtra("BUNDLE_KEY_ERROR_DESC", errorDesc);
					appContext.sendBroadcast(intent);
					break;
				case 1:
					// Code 1 carries the sign-in result boxed in obj, so it is parsed back from
					// its string form.
					int n_signed_in = Integer.parseInt(msg.obj.toString());
					Log.d("SSPushService:", "device login : " + "return login result :" + n_signed_in);
					intent.setAction("com.zallato.gallery.DEVICE_LOGIN_RESULT");
					intent.putExtra("BUNDLE_KEY_SIGNED_IN_RESULT", n_signed_in);
					appContext.sendBroadcast(intent);
					break;
				case 4:
					Log.d("SSPushService:", "app login : " + msg.toString());
					// Code 4 has the app and user ids in arg1 and arg2 and the result boxed in
					// obj.
					int n_result = Integer.parseInt(msg.obj.toString());
					intent.setAction("com.zallato.gallery.APP_LOGIN_RESULT");
					intent.putExtra("BUNDLE_KEY_APP_ID", msg.arg1);
					intent.putExtra("BUNDLE_KEY_USER_ID", msg.arg2);
					intent.putExtra("BUNDLE_KEY_SIGNED_IN_RESULT",n_result);
					appContext.sendBroadcast(intent);
					break;
				default:
					break;
			}

		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("SSPushService:", "onCreate");
		appContext = getApplicationContext();
		CrashHandler handler = CrashHandler.getInstance();
		handler.init();
		// Replaces the process-wide default, so uncaught exceptions on threads without their own
		// handler are only logged by CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(handler);

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("SSPushService:", "onBind");
		// Created once per service instance and reused on later binds. Every binder method uses
		// it, and the binder is returned only after it exists.
		if (msgCenterNet == null) {
			Log.d("SSPushService:", "MsgCenterNet object is null , so new object.");
			msgCenterNet = new MsgCenterNet(messageHandler);
		}else {
			Log.d("SSPushService:", "MsgCenterNet object is not null , so reuse object.");
		}
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("SSPushService:", "onStartCommand:" +"intent:" + intent + ":flags:" + flags + ":startId:" + startId);
		// a sticky restart delivers a null intent
		if (intent != null) {
			intent.setFlags(START_STICKY);
		}
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.d("SSPushService:", "onTrimMemory:" + level);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d("SSPushService:", "onLowMemory");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("SSPushService:", "onUnbind:" + intent);
		return super.onUnbind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d("SSPushService:", "onTaskRemoved:" + rootIntent);

		// restart the service one second after the task is removed
		Intent localIntent = new Intent(getApplicationContext(),getClass());
		localIntent.setPackage(getPackageName());
		// FLAG_ONE_SHOT lets this pending intent be used once, and request code 1 identifies it.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),1,localIntent,PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device, so the restart may wait until the device is
		// awake.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pendingIntent);
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("SSPushService:", "onDestroy:" + msgCenterNet);
	}

	/**
	 * Server-side stub whose methods forward directly to msgCenterNet; calls from other processes
	 * run on binder threads rather than the main thread.
	 */
	private final ISSPushAidlInterface.Stub binder = new ISSPushAidlInterface.Stub() {

		@Override
		public void connectServer(String sURL) throws RemoteException {
			msgCenterNet.ConnectServer(sURL);
		}

		@Override
		public void setDeviceInfo(int n_device_type, String device_id, String device_name) throws RemoteException {
			msgCenterNet.SetDeviceInfo(n_device_type, device_id, device_name);
		}

		@Override
		public void stopConnect() throws RemoteException {
			msgCenterNet.StopConnect();
		}

		@Override
		public void sendAppLogin(int nAppid, int nUserid, String sToken) throws RemoteException {
			msgCenterNet.SendAppLogin(nAppid, nUserid, sToken);
		}

		@Override
		public void sendAppLogout(int nAppid, int nUserid) throws RemoteException {
			msgCenterNet.SendAppLogout(nAppid, nUserid);
		}
	};
}
