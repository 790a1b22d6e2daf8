/*
 * Binds the app to SSPushService over its AIDL interface and forwards push calls to it. The
 * Context, the bound interface and the connection callback sit in static fields shared by every
 * caller. start records the Context and binds the service. When the binding lands, the connection
 * stores the interface and broadcasts a bind result. Callers should wait for that broadcast,
 * because connect, stopConnect and appLogin do nothing while the interface is null, and remote
 * failures are logged and swallowed, so no error reaches the caller.
 */
package com.zallato.gallery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class PushManager2 {

    private static Context context;

    private static ISSPushAidlInterface service;

    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder boundService) {
            Log.d("SSPushManager:", "onServiceConnected");
            // Wraps the raw binder in the AIDL proxy; every later remote call in this class goes
            // through this field.
            service = ISSPushAidlInterface.Stub
                    .asInterface(boundService);

            // 将服务是否开启的结果，通过广播的形式发回
            sendBindResult(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("SSPushManager:", "onServiceDisconnected");

            try {
                service.stopConnect();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d("SSPushManager:", "RemoteException:" + e);
            }
            // Cleared so the null checks in the public methods stop further remote calls and a
            // later start binds again.
            service = null;
            sendBindResult(false);
        }
    };

    public static void start(Context mContext) {
        Log.d("SSPushManager:", "start");
        context = mContext;
        // Already bound: no new bind is made, but the success broadcast is repeated so a caller
        // waiting for it still gets one.
        if (service == null) {
            Intent intent = new Intent();
            intent.setClass(mContext, SSPushService.class);
            mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            sendBindResult(true);
        }
    }

    public static void connect(int client_id, String secret, String ips) {
        if (null != service) {
            try {
                Log.d("SSPushManager:", "connect:" + "client_id:" + client_id
                        + ":ips:" + ips);
                // Stops any current connection before setting device info and connecting, so the
                // service gets the new id, secret and device model ahead of the server list.
                service.stopConnect();
                service.setDeviceInfo(client_id, secret, Build.MODEL);
                service.connectServer(ips);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d("SSPushManager:", "connect:" + e);
            }
        }
    }

    public static void stopConnect() {
        if (null != service) {
            try {
                service.stopConnect();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d("SSPushManager:", "stopConnect:" + e);
            }
        }
    }

    public static void appLoginWithDefaultSecret(int appId, int accId) {
        String secret = "YOUR_APP_SECRET";
        appLogin(appId, accId, secret);
    }

    public static void appLogin(int appId, int accId, String secret) {
        if (null != service) {
            try {
                Log.d("SSPushManager:", "appLogin:" + "appId:" + appId
                        + ":acc_id:" + accId);
                service.sendAppLogin(appId, accId, secret);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d("SSPushManager:", "appLogin:" + e);
            }
        }
    }

    /**
     * Uses the Context stored by start, so it must not run before start has been called.
     */
    private static void sendBindResult(boolean isBindSuccess) {
        Intent intent = new Intent();
        intent.setAction("com.zallato.gallery.SERVICE_BIND_RESULT");
        intent.putExtra("BUNDLE_KEY_SERVICE_IS_CONNECTED",
                isBindSuccess);
        context.sendBroadcast(intent);
    }
}
