/*
 * Routes commands to the network layer through a bound UploadFileService. The single instance
 * binds that service when it is created. Until the binder arrives, dispatch parks each command in
 * pendingCmds, and onServiceConnected replays them in arrival order. A spice-request command runs
 * through the application's SpiceManager unless it needs an expired token. An upload command hands
 * its UploadMomentInfo to the service's startUpload. Both paths report a missing network with a
 * toast through ErrorMessages and a posted StatusTargetEvent.
 */
package com.zallato.gallery.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.moment.UploadMomentInfo;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.AppAsyncRequest;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class AppManager {
    private static AppManager instance;
    /**
     * Holds commands received while uploadService is null; it is emptied once they have been
     * replayed on connection.
     */
    private List<Cmd> pendingCmds = new ArrayList<>();
    private boolean bound = false;
    private UploadFileService uploadService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AppLogger.logDebug("AppManager:", "AppService connected ...action pending size:" + pendingCmds.size());
            try {
                UploadFileService.LocalBinder binder = (UploadFileService.LocalBinder) service;
                // uploadService is set before the replay loop, so each replayed dispatch runs its
                // command instead of adding it back to the list being iterated.
                uploadService = binder.getService();
                bound = true;
                for (Cmd cmd : pendingCmds) {
                    dispatch(cmd);
                }
                pendingCmds.clear();
            } catch (Exception e) {
                // If a cast or a command throws, the exception is only logged; the remaining
                // commands are not replayed and the list is not cleared.
                AppLogger.logException("AppManager:", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            AppLogger.logDebug("AppManager:", "AppService disconnected ...");
            // After a disconnect, dispatch queues commands again until the service reconnects.
            uploadService = null;
            bound = false;
        }
    };

    private AppManager(Context context) {
        if (!bound) {
            AppLogger.logDebug("AppManager:", "pre bound AppService");
            Intent intent = new Intent(context, UploadFileService.class);
            // Binding on the application context keeps the connection independent of the calling
            // activity's lifecycle, and BIND_AUTO_CREATE creates the service if it is not running.
            context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            AppLogger.logDebug("AppManager:", "already bound AppService:" + uploadService);
        }
    }

    /**
     * Only the first call creates the instance; the context passed to later calls is ignored.
     */
    public static AppManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppManager(context);
        }
        return instance;
    }

    public UploadFileService getUploadService() {
        return uploadService;
    }

    /**
     * Command strings other than the two matched here are ignored. For the spice branch, cmd.obj
     * must be both an AppAsyncRequest and a SpiceRequest.
     */
    public void dispatch(Cmd cmd) {
        if (cmd.getCmd().equals("cmd_retrofit_spice_request")) {
            if (getUploadService() == null) {
                AppLogger.logDebug("AppManager:", ":action:add pending cmd:" + cmd);
                pendingCmds.add(cmd);
            } else {
                AppLogger.logDebug("AppManager:", "action:action cmd:" + cmd + ":::" + ((AppAsyncRequest) cmd.obj).needToken() + ":token expired:" + AppUtil.isTokenExpired());
                // When the token has expired and the request needs it, the request is dropped
                // rather than queued. Its listener is not called; a SimpleEvent (re-login) is posted
                // instead.
                if (AppUtil.isTokenExpired() && ((AppAsyncRequest) cmd.obj).needToken()) {
                    EventBus.getDefault().post(new Events.SimpleEvent());
                } else {
                    GalleryApplication.getInstance2().getSpiceManager().execute(
                            (SpiceRequest) cmd.obj,
                            cmd.cacheKey,
                            cmd.expiryDuration,
                            cmd.listener);
                }
                // The network check comes after the request is handed over or dropped, so an
                // offline request is still passed to SpiceManager and the error is shown as well.
                if (!AppUtil2.isNetworkAvailable()) {
                    showNetworkError();
                }
            }
        } else if (cmd.getCmd().equals("cmd_upload_moment_request")) {
            if (getUploadService() == null) {
                AppLogger.logDebug("AppManager:", ":action:add pending cmd:" + cmd);
                pendingCmds.add(cmd);
            } else {
                AppLogger.logDebug("AppManager:", ":action:action cmd:" + cmd);
                // When offline, the upload is neither started nor queued; the command is discarded
                // after the error is shown.
                if (AppUtil2.isNetworkAvailable()) {
                    getUploadService().startUpload((UploadMomentInfo) cmd.obj);
                } else {
                    showNetworkError();
                }
            }
        }
    }

    private void showNetworkError() {
        // Status 10 is one of the codes ErrorMessages maps, so once ErrorMessages.init has run,
        // showError toasts that mapped text; the event is tagged with AppManager's class.
        NetStatus status = new NetStatus(10, GalleryApplication.getInstance2().getString(R.string.error_network));
        ErrorMessages.showError(status);
        EventBus.getDefault().post(new Events.StatusTargetEvent(status, getClass()));
    }


    /**
     * Command envelope: the string selects the dispatch branch and obj is the payload. For spice
     * requests, cacheKey, expiryDuration (default -1) and listener are passed unchanged to
     * SpiceManager.execute.
     */
    public static class Cmd {
        private String cmd;
        public String cacheKey;
        public long expiryDuration = -1L;
        public RequestListener listener;
        Object obj;

        /**
         * Leaves listener null, so a spice request built this way is executed without a listener.
         */
        public Cmd(String cmd, Object obj) {
            this.cmd = cmd;
            this.obj = obj;
        }

        public Cmd(String cmd, Object obj, RequestListener listener) {
            this.cmd = cmd;
            this.obj = obj;
            this.listener = listener;
        }

        @Override
        public String toString() {
            return "Cmd{" +
                    "cmd='" + cmd + '\'' +
                    ", obj=" + obj +
                    ", cacheKey='" + cacheKey + '\'' +
                    ", expiryDuration=" + expiryDuration +
                    '}';
        }

        public String getCmd() {
            return cmd;
        }
    }
}
