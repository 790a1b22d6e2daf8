/*
 * Java side of a native messaging library. The instance methods call into the loaded native code,
 * and the static On..._Java methods are callbacks that log each event and forward it as a Message
 * to the Handler given to the constructor. The what codes are 1 for the device sign-in result, 2
 * for an error, 3 for a received push message and 4 for an app user sign-in result; logout is only
 * logged.
 */
package com.zallato.gallery;

import android.os.Handler;
import android.util.Log;

public class MsgCenterNet {
    private static final String TAG = "MsgCenterNet:";

	public native void ConnectServer(String url);
	public native void SetDeviceInfo(int device_type, String device_id, String device_name);
	public native void StopConnect();
	public native void ReleaseNetwork();
	public native void SendAppLogin(int nAppid, int nUserid, String sToken);
	public native void SendAppLogout(int nAppid, int nUserid);

    /**
     * Static, so every callback goes to the handler of the most recently constructed instance; an
     * instance must be constructed before native callbacks arrive, or this is still null.
     */
    private static Handler mHandler;
	public MsgCenterNet(Handler messageHandler) {
        mHandler = messageHandler;
    }

	static
	{
		// Loaded once, when the class initializes, before any native method can be called.
		System.loadLibrary("ZallatoMsgNet");
	}

    /**
     * 报错回调
     */
    public static void OnError_Java(int nError, String sDescription)
	{
		Log.d(TAG,"OnError_Java::code:" +
                nError + ":" +
                "description:" + sDescription);
        mHandler.sendMessage(mHandler.obtainMessage(2, nError, 0, sDescription));
    }

    /**
     * 设备登录至消息推送中心的结果
     */
    public static void OnSignedInResult_Java(int n_signed_in)
	{
		Log.d(TAG,"OnSignedInResult_Java:" + n_signed_in);
        // The int is boxed into msg.obj, and the receiver reads it back through toString and
        // parseInt.
        mHandler.sendMessage(mHandler.obtainMessage(1, n_signed_in));
    }

    /**
     * App推送消息回调
     */
    public static void OnReceivePushMsg_Java(int nAppid,
								int nToUserId,
								int nFromUserId,
								int nMsgId,
								String sContent){
		PushMessage2 pushMessage2 = new PushMessage2(nAppid,nToUserId,nFromUserId,nMsgId,sContent);
		Log.d(TAG,"OnReceivePushMsg_Java::nAppid:" + nAppid + ":nToUserId:" + nToUserId + ":nFromUserId:"+ nFromUserId + ":nMsgId:" + nMsgId + ":sContent:" + sContent);
        mHandler.sendMessage(mHandler.obtainMessage(3, pushMessage2));
    }

    /**
     * app用户登录消息推送中心的结果.
     */
    public static void OnAppUserSignedIn_Java(int nAppid,int nUserid, int n_result){
        Log.d(TAG,"OnAppUserSignedIn_Java:nAppid:" + nAppid + ":nUserid:" + nUserid + ":n_result:" + n_result);
        // This four-argument obtainMessage puts the app id and user id in arg1 and arg2 and boxes
        // the result into obj.
        mHandler.sendMessage(mHandler.obtainMessage(4,nAppid, nUserid,n_result));
    }

	/**
	 * app用户注销回调.
	 */
	public static void OnAppUserLogout_Java(int nAppid, int nUserid){
		Log.d(TAG,"OnAppUserLogout_Java:nAppid:" + nAppid + ":nUserid:" + nUserid);
	}

}
