/*
 * Coordinates remote commands for a paired device and the screens that show their state. Dialogs
 * and navigation built in showLocalDialog change local data in RemoteAssistDataCenter and send
 * commands through AppManager, with sendRequest reporting "processing" to a listener registered
 * under a key. EventBus callbacks then match each reply to the Command recorded under the same
 * token in pendingCommands. They turn the reply into onSuccess or onFailure for the listener keyed
 * by an activity's simple name, and store the reply's sections in RemoteAssistDataCenter. A reply
 * is matched only if a CommandEvent has already recorded its token.
 * RemoteAssistDataCenter.peekInstance() must be non-null whenever replies or dialog actions
 * arrive.
 */
package com.zallato.gallery.activity.remote;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util2.DateUtils;
import com.zallato.gallery.entity.Command;
import com.zallato.gallery.entity.CommandRespOrigin;
import com.zallato.gallery.entity.remote.RemoteAssistLocalData;
import com.zallato.gallery.entity.remote.RemoteAssistOriData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.SSRCRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.FeatureFlags;
import com.zallato.gallery.view.CommonDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * One shared instance per process, created lazily by getInstance; its onEvent overloads are driven
 * by the default EventBus once the constructor has registered it.
 */
public class RemoteAssistManager {

    /**
     * Prefix for every debug log line this class writes through AppLogger.
     */
    private static final String LOG_TAG = RemoteAssistManager.class.getSimpleName() + ":";

    /**
     * Listener key for RemoteAssistActivity: "status" replies are reported to the listener
     * registered under this simple name.
     */
    public static final String REMOTE_ASSIST_ACTIVITY = RemoteAssistActivity.class.getSimpleName();

    /**
     * Listener key derived from RemoteAssistWiFiActivity's simple name; nothing in this class
     * notifies under it.
     */
    public static final String WIFI_ACTIVITY = RemoteAssistWiFiActivity.class.getSimpleName();

    /**
     * Listener key for RemoteAssistUpgradeActivity: "upgrade" replies are reported to the listener
     * registered under this simple name.
     */
    public static final String UPGRADE_ACTIVITY = RemoteAssistUpgradeActivity.class.getSimpleName();

    /**
     * Same string as REMOTE_ASSIST_ACTIVITY, so "versioncode" replies reach the same listener as
     * "status" replies; registering under either name replaces the other.
     */
    public static final String STATUS_ACTIVITY_ALIAS = REMOTE_ASSIST_ACTIVITY;

    /**
     * Status code to display text, filled once in the static block below and read by
     * getMessageForCode; codes not present here get a generic formatted message instead.
     */
    public static Map<Integer, String> codeMessages = new HashMap<Integer, String>();

    /**
     * Set by the constructor from the context passed to the first getInstance call; used for
     * toasts, string lookups and starting activities.
     */
    private static Context appContext;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile RemoteAssistManager instance;

    /**
     * One listener per key; registering a second listener under an existing key replaces the first
     * one.
     */
    private Map<String, RemoteAssistSyncListener> syncListeners = new HashMap<String, RemoteAssistSyncListener>();

    /**
     * Commands awaiting a reply, keyed by token; an entry is added by the CommandEvent handler and
     * removed when a JsonEvent with code 1 or a CommandErrorEvent carrying the same token is
     * handled.
     */
    private Map<String, Command> pendingCommands = new HashMap<String, Command>();

    /**
     * Background thread started in the constructor; its looper backs workHandler.
     */
    private HandlerThread workThread;

    /**
     * Handler bound to workThread's looper, so any Runnable posted to it runs on that thread
     * rather than the main thread.
     */
    private Handler workHandler;

    static {
        // Runs when the class is first loaded, so GalleryApplication.getAppContext() must already
        // return a context by then; the text is read once and will not follow a later locale
        // change.
        codeMessages.put(0, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_remote));
        codeMessages.put(1, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_remote_ing));
        codeMessages.put(2, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_remote_timeout));
        codeMessages.put(1000, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_suc));
        codeMessages.put(1001, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_fai));
        codeMessages.put(1002, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_pkg_suc));
        codeMessages.put(1003, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_pkg_fai));
        codeMessages.put(1004, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_low_battery));
        codeMessages.put(1005, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_ing));
        codeMessages.put(1006, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_pkg_ing));
        codeMessages.put(1007, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_pkg_check_fai));
        codeMessages.put(1008, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_pkg_check_ing));

        codeMessages.put(1009, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_pkg_no));
        codeMessages.put(1010, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_pkg_install_fai));
        codeMessages.put(1011, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_pkg_install_suc));
        codeMessages.put(1012, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_sufficient_storage));
        codeMessages.put(1013, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_wifi_available));

        codeMessages.put(1014, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_use_traffic));
        codeMessages.put(1100, GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_error_unknown));


        codeMessages.put(10000, GalleryApplication.getAppContext().getString(R.string.cmd_debug_trouble_cleaning));
        codeMessages.put(10101, GalleryApplication.getAppContext().getString(R.string.cmd_debug_ota_clean_finished));
        codeMessages.put(10201, GalleryApplication.getAppContext().getString(R.string.cmd_debug_trouble_send_email));
    }

    /**
     * Private so that the only instance is the one created in getInstance; the isRegistered check
     * keeps this object from being added to the default EventBus twice.
     */
    private RemoteAssistManager(Context context) {
        appContext = context;
        // The thread must be started before getLooper is called, because HandlerThread returns no
        // looper for a thread that has not started.
        workThread = new HandlerThread("remote_assist_manager", 1);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        // Register on the event bus only once.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    /**
     * Double-checked locking: only the first caller's context is stored, and later calls return
     * the same instance whatever context they pass.
     */
    public static RemoteAssistManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RemoteAssistManager.class) {
                if (instance == null) {
                    instance = new RemoteAssistManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once; because the constructor is private, any code
     * already holding an instance (such as the dialog handlers in showLocalDialog) can rely on
     * this being non-null.
     */
    public static RemoteAssistManager peekInstance() {
        return instance;
    }

    /**
     * Overwritten with the argument of every getMessageForCode call, so it holds the most recently
     * looked-up status code.
     */
    public static int lastCode = 0;

    // +--------------------------------------------+
    //  = * = * = * = * = * = SYNC LOGIC = * = * = * =
    // +.............................................+

    /**
     *  Web call status synchronization callback interface listener
     */
    public void registerListener(String key, RemoteAssistSyncListener l) {
        // Recreates the map if it has been cleared to null, so a registration always has somewhere
        // to go.
        if (syncListeners == null) {
            syncListeners = new HashMap<String, RemoteAssistSyncListener>();
        }
        AppLogger.logDebug(LOG_TAG, key + " --> RemoteAssistSyncListener MAP");
        // put replaces any listener already stored under this key.
        syncListeners.put(key, l);
    }

    /**
     *  Remove status synchronization callback interface listener
     */
    public void unregisterListener(String key) {
        // Removes only an existing key; an unknown key is ignored.
        if (syncListeners.containsKey(key)) {
            AppLogger.logDebug(LOG_TAG, "REMOVE RemoteAssistSyncListener --> " + key);
            syncListeners.remove(key);
        }
    }

    /**
     *  Status synchronization notification
     */
    public void notifyStatus(String key, int status) {
        // Status 0 calls onSuccess, 1 calls onFailure, 2 calls onProcessing, and any other value
        // does nothing; a key with no listener is ignored. For example
        // notifyStatus(UPGRADE_ACTIVITY, 2) runs onProcessing on the upgrade screen's listener.
        if (syncListeners.get(key) != null) {
            switch (status) {
                case 0:
                    AppLogger.logDebug(LOG_TAG, "RemoteAssistSyncListener --> SUCCESS --> " + key);
                    syncListeners.get(key).onSuccess();
                    break;

                case 1:
                    AppLogger.logDebug(LOG_TAG, "RemoteAssistSyncListener --> FAILURE --> " + key);
                    syncListeners.get(key).onFailure();
                    break;

                case 2:
                    AppLogger.logDebug(LOG_TAG, "RemoteAssistSyncListener --> PROCESSING --> " + key);
                    syncListeners.get(key).onProcessing();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * With no network only a toast is shown and the listener hears nothing; otherwise the listener
     * under key is told "processing" first, then the SSRCRequest is handed to AppManager as the
     * "cmd_retrofit_spice_request" command.
     */
    public void sendRequest(String key, String sn, String pkg, String cmd, String params) {
        if (!AppUtil2.isNetworkAvailable()) {
            Toast.makeText(appContext, R.string.network_retry, Toast.LENGTH_SHORT).show();
        } else {
            notifyStatus(key, 2);
            AppManager.getInstance(appContext).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new SSRCRequest(sn, pkg, cmd, params)));
        }
    }

    /**
     * Same dispatch as the keyed overload, but no listener is told about the request.
     */
    public void sendRequest(String sn, String pkg, String cmd, String params) {
        if (!AppUtil2.isNetworkAvailable()) {
            Toast.makeText(appContext, R.string.network_retry, Toast.LENGTH_SHORT).show();
        } else {
            AppManager.getInstance(appContext).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new SSRCRequest(sn, pkg, cmd, params)));
        }
    }

    // +--------------------------------------------+
    //  = * = * = * = * = EVENT LOGIC = * = * = * =
    // +.............................................+

    public void onEvent(Events.CommandEvent e) {
        // Records the command under its token so that the reply handlers can find its action and
        // package; a second command with the same token overwrites the first.
        AppLogger.logDebug(LOG_TAG, "onEvent:SucSSRCRequestEvent : Command --> Local Map [ " + e.getCommand() + " ] ");
        pendingCommands.put(e.getCommand().token, e.getCommand());
    }

    /**
     * Only code 1 is handled; every other code is logged and ignored.
     */
    public void onEvent(Events.JsonEvent e) {
        AppLogger.logDebug(LOG_TAG, "onEvent:RemoteCommandEvent : Type [ " + e.code + " ] , Response [ " + e.json + " ] ");
        //@formatter:off
        switch (e.code) {
            // Code 1 is treated as a failed reply: the JSON is parsed into CommandRespOrigin and
            // its token is matched to a pending command.
            case 1: {
                CommandRespOrigin cro = new Gson().fromJson(e.json, CommandRespOrigin.class);
                // A token with no pending command (never recorded or already answered) leaves the
                // switch with nothing notified.
                if (pendingCommands.get(cro.token) == null) break;
                // The failure goes to the listener for the command's action: "status" and
                // "versioncode" to RemoteAssistActivity's key, "upgrade" to the upgrade screen's
                // key; any other action notifies nobody.
                if (pendingCommands.get(cro.token).action.equals("status")) {
                    notifyStatus(REMOTE_ASSIST_ACTIVITY, 1);
                } else if (pendingCommands.get(cro.token).action.equals("upgrade")) {
                    notifyStatus(UPGRADE_ACTIVITY, 1);
                } else if(pendingCommands.get(cro.token).action.equals("versioncode")){
                    notifyStatus(STATUS_ACTIVITY_ALIAS, 1);
                }
                // The entry is removed whatever its action, so a later reply with the same token
                // is ignored.
                pendingCommands.remove(cro.token);
            }
            break;

            default:
                break;
        }
        //@formatter:on
    }

    /**
     * Treated as a successful reply: the pending command for the token is looked up, its listener
     * gets status 0, and the parsed reply data is stored.
     */
    public void onEvent(Events.CommandErrorEvent e) {
        CommandRespOrigin cro = e.getCommandResp();
        AppLogger.logDebug(LOG_TAG, "onEvent:SucGetCommandResponseEvent : CommandRespOrigin : resp [ " + cro.resp + " ] , token [ " + cro.token + " ] , type [ " + cro.type + " ] ");
        // A null result means the reply's token was never recorded or was already handled, and the
        // reply is dropped.
        Command curCommand = pendingCommands.get(cro.token);
        AppLogger.logDebug(LOG_TAG, "Local Map --> Command : " + curCommand);
        if (curCommand != null) {
            // Only commands sent to this package are reported and stored; commands for other
            // packages are just removed from the pending map.
            if (curCommand.pkg.equals("com.songshuyun.pad.remote")) {
                if (curCommand.action.equals("status")) {
                    // The success callback fires before handleResponseCode stores the reply, so a
                    // listener that reads RemoteAssistDataCenter inside onSuccess still sees the
                    // values stored before this reply.
                    notifyStatus(REMOTE_ASSIST_ACTIVITY, 0);
                } else if (curCommand.action.equals("upgrade")) {
                    notifyStatus(UPGRADE_ACTIVITY, 0);
                } else if(curCommand.action.equals("versioncode")){
                    notifyStatus(STATUS_ACTIVITY_ALIAS, 0);
                }
                RemoteAssistOriData remoteAssistOriData = new Gson().fromJson(cro.resp, RemoteAssistOriData.class);
                // Stores the reply's data according to the command's action; see
                // handleResponseCode.
                handleResponseCode(remoteAssistOriData, curCommand.action);
            }
            // Removed last so that a second reply with the same token finds nothing.
            pendingCommands.remove(curCommand.token);
        }
    }

    /**
     * Handles replies not tied to a pending command: no token lookup and no listener notification,
     * only storage.
     */
    public void onEvent(Events.CommandResultEvent e) {
        CommandRespOrigin cro = e.getCommandResp();
        AppLogger.logDebug(LOG_TAG, "onEvent:SucGetPirateCommandEvent : CommandRespOrigin : resp [ " + cro.resp + " ] , token [ " + cro.token + " ] , type [ " + cro.type + " ] ");
        RemoteAssistOriData remoteAssistOriData = new Gson().fromJson(cro.resp, RemoteAssistOriData.class);

        // Traffic and upgrade sections are each stored only when present in the reply, so a reply
        // with neither changes nothing.
        if (remoteAssistOriData.traffic != null) {
            RemoteAssistDataCenter.peekInstance().saveTraffic(remoteAssistOriData.traffic);
        }

        if (remoteAssistOriData.upgrade != null) {
            RemoteAssistDataCenter.peekInstance().saveUpgrade(remoteAssistOriData.upgrade);
        }
    }

    /**
     * Processes the response data of a command:
     * stores the data for the command's action.
     * @param mRemoteAssistOriData
     * @param commandAction
     */
    private void handleResponseCode(RemoteAssistOriData mRemoteAssistOriData, String commandAction) {
        // Nothing is stored unless responseCode is 200; when it is, the command's action picks
        // which section of the reply is saved.
        AppLogger.logDebug(LOG_TAG, "handleWithResponseCode --> mRemoteAssistOriData [ " + mRemoteAssistOriData + " ] , commandAction [" + commandAction + "]");
        //@formatter:off
        if (200 == mRemoteAssistOriData.responseCode) {
        // A "status" reply carries every section, so the whole object is saved at once; each later
        // branch saves only the one section named by its action.
        if ("status".equals(commandAction)) {
            // SOLVE CURRENT DATA
            RemoteAssistDataCenter.peekInstance().saveAll(mRemoteAssistOriData);
        } else if ("mobile".equals(commandAction)) {
            // Mobile
            RemoteAssistDataCenter.peekInstance().saveMobileData(mRemoteAssistOriData.mobile);
        } else if ("assistant".equals(commandAction)) {
            // Key Assisant
            RemoteAssistDataCenter.peekInstance().saveKeyAssistant(mRemoteAssistOriData.assistant);
        } else if ("display_control".equals(commandAction)) {
            // Display
            RemoteAssistDataCenter.peekInstance().saveDisplay(mRemoteAssistOriData.display_control);
        } else if ("sound".equals(commandAction)) {
            // Sound
            RemoteAssistDataCenter.peekInstance().saveSound(mRemoteAssistOriData.sound);
        } else if ("bluetooth".equals(commandAction)) {
            // Bluetooth
            RemoteAssistDataCenter.peekInstance().saveBlueTooth(mRemoteAssistOriData.bt);
        } else if ("coverpaper".equals(commandAction)) {
            // Paper
            RemoteAssistDataCenter.peekInstance().saveCoverPager(mRemoteAssistOriData.coverpaper);
        } else if ("albumname".equals(commandAction)) {
            // Album Name
            RemoteAssistDataCenter.peekInstance().saveAlbumName(mRemoteAssistOriData.albumname);
        } else if ("autoanswer".equals(commandAction)) {
            // Auto Answer
            RemoteAssistDataCenter.peekInstance().saveAutoAnswer(mRemoteAssistOriData.autoanswer);
        } else if ("restart".equals(commandAction)) {
            // Restart
            RemoteAssistDataCenter.peekInstance().saveRestart(mRemoteAssistOriData.restart);
        } else if ("reset".equals(commandAction)) {
            // Reset
            RemoteAssistDataCenter.peekInstance().saveReset(mRemoteAssistOriData.reset);
        } else if ("upgrade".equals(commandAction)) {
            // Upgrade
            RemoteAssistDataCenter.peekInstance().saveUpgrade(mRemoteAssistOriData.upgrade);
        } else if ("versioncode".equals(commandAction)) {
            // A "versioncode" reply is used only while FeatureFlags.enabled is true. It builds an
            // Upgrade from the reply's top-level currentVersion and latestVersion plus a fixed
            // release-note string.
            if (FeatureFlags.enabled) {
                mRemoteAssistOriData.upgrade = new RemoteAssistOriData.Upgrade();
                mRemoteAssistOriData.upgrade.currentVersion = mRemoteAssistOriData.currentVersion;
                mRemoteAssistOriData.upgrade.latestVersion = mRemoteAssistOriData.latestVersion;
                mRemoteAssistOriData.upgrade.releaseNote = appContext.getString(R.string.remote_assist_411_439_release_note);
                RemoteAssistDataCenter.peekInstance().saveUpgrade(mRemoteAssistOriData.upgrade);
                // Clearing the flag means later "versioncode" replies are ignored and
                // showLocalDialog's upgrade item goes back to using the stored Upgrade until the
                // flag is set again.
                FeatureFlags.enabled = false;
            }
        } else if ("releasenote".equals(commandAction)) {
            // Release Note
        }
        }
        //@formatter:on
    }

    /**
     * Records the code in lastCode, then returns its mapped text. For example 1004 yields
     * R.string.cmd_upgrade_low_battery, while an unmapped 1500 yields
     * R.string.cmd_upgrade_code_unknown formatted with 1500.
     */
    public static String getMessageForCode(int code) {
        lastCode = code;
        return codeMessages.containsKey(code) ? codeMessages.get(code) : GalleryApplication.getAppContext().getString(R.string.cmd_upgrade_code_unknown, code);
    }

    /**
     * Only position 1000 is acted on; every other position is only logged.
     */
    public void onEvent(Events.PositionEvent positionEvent) {
        AppLogger.logDebug(LOG_TAG, "onEvent : RemoteAssistManager : RemoteUpdateStatusCodeEvent : " + positionEvent.getPosition());
        //@formatter:off
        switch (positionEvent.getPosition()) {
        // Marks the stored upgrade as done. With currentVersion "1.0" and latestVersion "1.2" both
        // become "1.2", upgrade is disabled and the release note is cleared. The upgrade item in
        // showLocalDialog then shows the "already latest" dialog instead of opening the upgrade
        // screen.
        case 1000: {
        RemoteAssistOriData.Upgrade mUpgradeRS = RemoteAssistDataCenter.peekInstance().loadUpgrade();
        mUpgradeRS.upgrade_enabled = false;
        mUpgradeRS.releaseNote = "";
        mUpgradeRS.currentVersion = mUpgradeRS.latestVersion;
        RemoteAssistDataCenter.peekInstance().saveUpgrade(mUpgradeRS);
        break;
        }
        }
        //@formatter:on
    }

    /**
     * Acts on one tapped item. ramod.type 0 shows a confirm dialog that changes local data and
     * sends a command, type 1 opens a screen, and type 2 shows a read-only info dialog; ramod.flag
     * picks the item within each type. Nothing happens without network, apart from a toast.
     */
    public void showLocalDialog(Activity activity, RemoteAssistLocalData ramod, String listenerKey) {
        if (!AppUtil2.isNetworkAvailable()) {
            Toast.makeText(activity, R.string.network_retry, Toast.LENGTH_SHORT).show();
            return;
        }

        // ramod.obj is cast to the class each flag expects, so an item whose obj does not match
        // its flag throws ClassCastException.
        switch (ramod.type) {
            case 0: {
                //@formatter:off
                            switch (ramod.flag) {
                            // Mobile data local interaction call processing
                            case 11: {
                            // Logs an analytics event, then asks for confirmation; the message
                            // offers to close mobile data when it is on and to open it when it is
                            // off.
                            MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05049");
                            final RemoteAssistOriData.MobileData mobileData = (RemoteAssistOriData.MobileData) ramod.obj;
                            new CommonDialog.Builder(activity)
                                    .setMessageRes(mobileData.enabled ? R.string.remote_assist_dlg_mobile_data_close : R.string.remote_assist_dlg_mobile_data_open)
                                    .setPositiveButtonRes(R.string.dlg_del_comment_btn_positiveButton, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // OPEN & CLOSE
                                        mobileData.enabled = !mobileData.enabled;
                                        // The new state is saved locally before the request is
                                        // sent, so the stored value changes even if the device
                                        // later reports failure. For example enabled true becomes
                                        // false and the command is sent with params "on=false".
                                        RemoteAssistDataCenter.peekInstance().saveMobileData(mobileData);
                                        // CALL REMOTE
                                        RemoteAssistManager.peekInstance().sendRequest(listenerKey, "com.songshuyun.pad.remote", "mobile", "on=" + mobileData.enabled);
                                        }
                                    }).setNegativeButtonRes(R.string.dlg_del_comment_btn_negativeButton,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        }
                                    }).create(R.layout.dlg_msg_with_2btn).show();
                            break;
                            }

                            // Kye Assistant local interactive call processing
                            case 12: {
                            // Same confirm-toggle-send flow as mobile data, applied to the key
                            // assistant setting with the "assistant" action.
                            MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05050");
                            final RemoteAssistOriData.KeyAssisant keyAssisant = (RemoteAssistOriData.KeyAssisant)ramod.obj;
                            new CommonDialog.Builder(activity)
                                    .setMessageRes(keyAssisant.enabled ? R.string.remote_assist_dlg_key_assisant_close : R.string.remote_assist_dlg_key_assisant_open)
                                    .setPositiveButtonRes(R.string.dlg_del_comment_btn_positiveButton, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // OPEN & CLOSE
                                        keyAssisant.enabled = !keyAssisant.enabled;
                                        // Flipped value is stored first, then sent as "on=true" or
                                        // "on=false" under listenerKey so that listener is told
                                        // "processing".
                                        RemoteAssistDataCenter.peekInstance().saveKeyAssistant(keyAssisant);
                                        // CALL REMOTE
                                        RemoteAssistManager.peekInstance().sendRequest(listenerKey, "com.songshuyun.pad.remote", "assistant", "on=" + keyAssisant.enabled);
                                            }
                                    }).setNegativeButtonRes(R.string.dlg_del_comment_btn_negativeButton,
                                            new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        }
                                    }).create(R.layout.dlg_msg_with_2btn).show();
                            break;
                            }

                            // Bluetooch local interactive call processing
                            case 18: {
                            // Same confirm-toggle-send flow, applied to Bluetooth with the
                            // "bluetooth" action.
                            MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05056");
                            final RemoteAssistOriData.BlueTooth blueTooth = (RemoteAssistOriData.BlueTooth) ramod.obj;
                            new CommonDialog.Builder(activity)
                                    .setMessageRes(blueTooth.enabled ? R.string.remote_assist_dlg_blue_tooth_close : R.string.remote_assist_dlg_blue_tooth_open)
                                    .setPositiveButtonRes(R.string.dlg_del_comment_btn_positiveButton, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // OPEN & CLOSE
                                        blueTooth.enabled = !blueTooth.enabled;
                                        // Local state is saved before the "bluetooth" command is
                                        // sent, matching the other toggles.
                                        RemoteAssistDataCenter.peekInstance().saveBlueTooth(blueTooth);
                                        // CALL REMOTE
                                        RemoteAssistManager.peekInstance().sendRequest(listenerKey, "com.songshuyun.pad.remote", "bluetooth", "on=" + blueTooth.enabled);
                                        }
                                    }).setNegativeButtonRes(R.string.dlg_del_comment_btn_negativeButton,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        }
                                    }).create(R.layout.dlg_msg_with_2btn).show();
                            break;
                            }

                            // Album name local interactive call processing
                            case 21: {
                            // Album name uses a custom content view with a text field instead of a
                            // plain message, so the user can type the new name.
                            MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05059");
                            final RemoteAssistOriData.AlbumName albumName = (RemoteAssistOriData.AlbumName) ramod.obj;
                            final View contentView = activity.getLayoutInflater().inflate(R.layout.dlg_remote_assist_album_name_content_view, null);
                            final EditText albumNameInput = (EditText) contentView.findViewById(R.id.tv_album_name);
                            albumNameInput.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // count is the number of characters just inserted, so 0 means
                                    // the change was a deletion; the hint is set again then.
                                    if (count == 0)
                                        albumNameInput.setHint(R.string.remote_assist_dlg_album_name_hint);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            new CommonDialog.Builder(activity)
                                    .setContentView(contentView)
                                    .setPositiveButtonRes(R.string.dlg_del_comment_btn_positiveButton, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        // Input is trimmed first, so "  " counts as empty: a toast
                                        // is shown and dismiss is not called.
                                        String editContent = albumNameInput.getText().toString().trim();
                                        if(TextUtils.isEmpty(editContent)) {
                                        Toast.makeText(appContext, R.string.album_not_empty, Toast.LENGTH_SHORT).show();
                                        } else {
                                        dialog.dismiss();
                                        // READ & WRITE
                                        albumName.display_name = editContent;
                                        // The new name is stored locally, then sent using the
                                        // parameter string that albumName.getParams() builds.
                                        RemoteAssistDataCenter.peekInstance().saveAlbumName(albumName);
                                        RemoteAssistManager.peekInstance().sendRequest(listenerKey, "com.songshuyun.pad.remote", "albumname", albumName.getParams());
                                        }
                                        }
                                    })
                                    .setNegativeButtonRes(R.string.dlg_del_comment_btn_negativeButton,
                                            new DialogInterface.OnClickListener() {
                                        public void onClick(
                                        DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        }
                                    }).create(R.layout.dlg_msg_with_2btn).show();
                            break;
                            }

                            // Auto answer local interactive call processing
                            case 22: {
                            // Same toggle flow for auto answer with the "autoanswer" action;
                            // unlike the other toggles it logs no analytics event.
                            final RemoteAssistOriData.AutoAnswer autoAnswer = (RemoteAssistOriData.AutoAnswer) ramod.obj;
                            new CommonDialog.Builder(activity)
                                    .setMessageRes(autoAnswer.enabled ? R.string.remote_assist_dlg_auto_answer_close : R.string.remote_assist_dlg_auto_answer_open)
                                    .setPositiveButtonRes(R.string.dlg_del_comment_btn_positiveButton, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // OPEN & CLOSE
                                        autoAnswer.enabled = !autoAnswer.enabled;
                                        RemoteAssistDataCenter.peekInstance().saveAutoAnswer(autoAnswer);
                                        // CALL REMOTE
                                        RemoteAssistManager.peekInstance().sendRequest(listenerKey, "com.songshuyun.pad.remote", "autoanswer", "on=" + autoAnswer.enabled);
                                        }
                                    }).setNegativeButtonRes(R.string.dlg_del_comment_btn_negativeButton,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        }
                                    }).create(R.layout.dlg_msg_with_2btn).show();
                            break;
                            }

                            // Debug local interactive call processing
                            case 23: {
                            // Debug does not toggle anything: confirming stores the debug object
                            // as it is and always sends "on=true".
                            final RemoteAssistOriData.Debug debug = (RemoteAssistOriData.Debug) ramod.obj;
                            new CommonDialog.Builder(activity)
                                    .setMessageRes(R.string.remote_assist_dlg_debug)
                                    .setPositiveButtonRes(R.string.dlg_del_comment_btn_positiveButton, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Saved before the request is sent, as in the toggle
                                        // cases.
                                        RemoteAssistDataCenter.peekInstance().saveDebug(debug);
                                        RemoteAssistManager.peekInstance().sendRequest(listenerKey, "com.songshuyun.pad.remote", "debug", "on=true");
                                        }
                                    }).setNegativeButtonRes(R.string.dlg_del_comment_btn_negativeButton,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        }
                                    }).create(R.layout.dlg_msg_with_2btn).show();
                            break;
                            }

                            // Album restart local interactive call processing
                            case 24: {
                            // Restart stores nothing locally; confirming only sends the "restart"
                            // command with "on=true".
                            MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05060");
                            new CommonDialog.Builder(activity)
                                    .setMessageRes(R.string.remote_assist_dlg_album_restart)
                                    .setPositiveButtonRes(R.string.dlg_del_comment_btn_positiveButton, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // CALL REMOTE
                                        RemoteAssistManager.peekInstance().sendRequest(listenerKey, "com.songshuyun.pad.remote", "restart", "on=true");
                                        }
                                    }).setNegativeButtonRes(R.string.dlg_del_comment_btn_negativeButton,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        }
                                    }).create(R.layout.dlg_msg_with_2btn).show();
                            break;
                            }

                            // Album reset local interactive call processing
                            case 25: {
                            // Reset follows the restart flow: nothing is stored, only the "reset"
                            // command with "on=true" is sent.
                            MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05061");
                            new CommonDialog.Builder(activity)
                                    .setMessageRes(R.string.remote_assist_dlg_album_reset)
                                    .setPositiveButtonRes(R.string.dlg_del_comment_btn_positiveButton, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // CALL REMOTE
                                        RemoteAssistManager.peekInstance().sendRequest(listenerKey, "com.songshuyun.pad.remote", "reset", "on=true");
                                        }
                                    }).setNegativeButtonRes(R.string.dlg_del_comment_btn_negativeButton,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        }
                                    }).create(R.layout.dlg_msg_with_2btn).show();
                            break;
                            }

                            default:
                            break;
                            }
                //@formatter:on
                break;
            }

            // Each flag may set mIntent; an unknown flag, or an upgrade item that needs no screen,
            // leaves it null and nothing is started.
            case 1: {
                Intent mIntent = null;
                //@formatter:off
                switch (ramod.flag) {
                // Display activity navigation processing
                case 13: {
                    MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05051");
                    mIntent = new Intent(appContext, RemoteAssistDisplayActivity.class);
                    break;
                }

                // Sound activity navigation processing
                case 14: {
                    MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05052");
                    mIntent = new Intent(appContext, RemoteAssistSoundActivity.class);
                    break;
                }

                // Paper activity navigation processing
                case 20: {
                    MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05058");
                    mIntent = new Intent(appContext, RemoteAssistPaperActivity_.class);
                    // A static field is set before launch, so the paper screen reads type 2 from
                    // shared state rather than from the intent.
                    RemoteAssistPaperActivity.paperType = 2;
                    break;
                }
                // Upgrade activity navigation processing
                case 26: {
                    MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05062");

                    // While the flag is set, the stored Upgrade is not consulted. A "versioncode"
                    // request is sent keyed by RemoteAssistActivity's simple name (the same string
                    // as REMOTE_ASSIST_ACTIVITY), and handleResponseCode later stores the result;
                    // no screen opens on this tap.
                    if (FeatureFlags.enabled) {
                        RemoteAssistManager.peekInstance().sendRequest(RemoteAssistActivity.class.getSimpleName(), listenerKey,
                                "com.songshuyun.pad.remote", "versioncode", "");
                    } else {
                        RemoteAssistOriData.Upgrade mUpgradeRS = (RemoteAssistOriData.Upgrade) ramod.obj;
                        // && binds tighter than ||, so this reads (both versions set and equal) or
                        // (latest empty and current set). For example "2.1"/"2.1" or "2.1"/"" show
                        // the dialog, "2.0"/"2.1" opens the upgrade screen, and both empty does
                        // nothing.
                        if (!TextUtils.isEmpty(mUpgradeRS.currentVersion)
                                && !TextUtils.isEmpty(mUpgradeRS.latestVersion)
                                && mUpgradeRS.currentVersion.equals(mUpgradeRS.latestVersion)
                                || TextUtils.isEmpty(mUpgradeRS.latestVersion)
                                && !TextUtils.isEmpty(mUpgradeRS.currentVersion)) {
                            // Title is the version label with the current version and a newline,
                            // and the "is latest" text is appended below it.
                            String title = GalleryApplication.getAppContext().getString(R.string.cmd_version_name) + mUpgradeRS.currentVersion + "\n";
                            String message = GalleryApplication.getAppContext().getString(R.string.cmd_version_is_latest);
                            new CommonDialog.Builder(activity).setTitle(title + message)
                                    .setPositiveButtonRes(R.string.dlg_del_comment_btn_positiveButton, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create(R.layout.dlg_remote_assist_one_btn).show();
                        } else if (!TextUtils.isEmpty(mUpgradeRS.latestVersion)) {
                            mIntent = new Intent(appContext, RemoteAssistUpgradeActivity.class);
                        }
                    }
                    break;
                }

                    default: {
                        break;
                    }
                }
                //@formatter:on
                if (mIntent != null) {
                    // The activity is started from appContext rather than the Activity, which
                    // Android allows only with FLAG_ACTIVITY_NEW_TASK.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(mIntent);
                }
                break;
            }

            case 2: {
                // Stays empty for an unknown flag, in which case a dialog with an empty title is
                // still shown.
                String message = "";
                //@formatter:off
                switch (ramod.flag) {
                    // Traffic view intercept processing
                    case 15: {
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05053");
                        RemoteAssistOriData.Traffic traffic = (RemoteAssistOriData.Traffic) ramod.obj;
                        // The warning text replaces the figures when total or remain is missing,
                        // or when both are "0". For example total "0" and remain "0" give the
                        // warning, but total "0" and remain "5" show the figures.
                        if (TextUtils.isEmpty(traffic.total)
                                || TextUtils.isEmpty(traffic.remain)
                                || ("0".equals(traffic.total) && "0".equals(traffic.remain)))
                            message = GalleryApplication.getAppContext().getString(R.string.cmd_traffic_warning);
                        else {
                            // Three lines: total, remaining, and the traffic time formatted with
                            // DateUtils.minuteFormat.
                            message = activity.getString(R.string.remote_assist_dlg_traffic_total, traffic.total)
                                    + "\n"
                                    + activity.getString(R.string.remote_assist_dlg_traffic_total_remain, traffic.remain)
                                    + "\n"
                                    + activity.getString(R.string.remote_assist_dlg_traffic_time, DateUtils.format(traffic.time, DateUtils.minuteFormat));
                        }
                        break;
                    }

                    // Storage view intercept processing
                    case 16: {
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05054");
                        RemoteAssistOriData.Storage storage = (RemoteAssistOriData.Storage) ramod.obj;
                        // Remaining space is derived as total minus used before formatting. For
                        // example total 8000 and used 3000 display formatSize(5000).
                        message = activity.getString(R.string.remote_assist_dlg_storage_total, AppUtil2.formatSize(storage.total))
                                + "\n"
                                + activity.getString(R.string.remote_assist_dlg_storage_remain, AppUtil2.formatSize(storage.total - storage.used));
                        break;
                    }

                    // Battery view intercept processing
                    case 17: {
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05055");
                        RemoteAssistOriData.Battery battery = (RemoteAssistOriData.Battery) ramod.obj;
                        // The percent sign is appended after the formatted string, so the resource
                        // text itself does not carry it.
                        message = activity.getString(R.string.remote_assist_dlg_battery_message, battery.percentage) + "%";
                        break;
                    }

                    default: {
                        break;
                    }
                }
                //@formatter:on
                new CommonDialog.Builder(activity).setTitle(message)
                        .setPositiveButtonRes(R.string.dlg_del_comment_btn_positiveButton, new DialogInterface.OnClickListener() {
                            // Every type 2 item shares this one-button dialog, which only closes.
                            public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            }
                        }).create(R.layout.dlg_remote_assist_one_btn).show();
                break;
            }

            default:
                break;
        }
    }



    /**
     * Callbacks for a command's progress; notifyStatus picks the method from the status value (0,
     * 1 or 2) and the listener from the key it was registered under.
     */
    public interface RemoteAssistSyncListener {
        public void onSuccess();
        public void onFailure();
        public void onProcessing();
    }

}
