/*
 * Application entry point that keeps process-wide state in static fields and starts the app's
 * subsystems in onCreate: audio, the call manager, screen metrics, preferences, the data store,
 * image loading, push and the request service. Static getters read login data from the default
 * SharedPreferences filled in onCreate, and logout tears down calls, push, cached credentials and
 * pending requests. It also acts as the call SDK's registration callback and re-registers 300 ms
 * after an init error when a cached account exists.
 */
package com.zallato.gallery.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.baidu.frontia.FrontiaApplication;
import com.thin.downloadmanager.ThinDownloadManager;
import com.hisun.phone.core.voice.util.Log4Util;
import com.octo.android.robospice.SpiceManager;
import com.snappydb.DB;
import com.zallato.gallery.PushManager2;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.CCPAccount;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.entity.QQAccount;
import com.zallato.gallery.entity.Token;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.zallato.gallery.util.store.DataStore;
import com.zallato.gallery.service.AppRetrofitSpiceService;
import com.zallato.gallery.service.ErrorMessages;
import com.zallato.gallery.videocall.control.VideoCallManager;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口
 */
public class GalleryApplication extends Application implements CCPHelper.RegisterCallback {
    private static final String LOG_TAG = GalleryApplication.class.getSimpleName() + ":";
    /**
     * Assigned in onCreate; the static preference getters below dereference it, so they require
     * onCreate to have run.
     */
    public static SharedPreferences preferences;

    public static NotificationManager notificationManager;

    private static GalleryApplication instance;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float screenDensity = 0;
    public static boolean tabletMode = false;
    /**
     * Only stored and returned here; nothing in this class opens or closes it.
     */
    public static DB database;
    public static ThinDownloadManager threadPool;
    private static Author curAuthor;
    private static VideoCallManager callManager = null;
    private static AudioManager audioManager;
    /**
     * Not created in this class; onCreate calls init on it, so a subclass must assign it before
     * calling super.onCreate, as App_ does.
     */
    DataStore dataStore;
    private List<MediaInfo> mediaList;

    public static void setTabletMode(boolean tabletMode) {
        GalleryApplication.tabletMode = tabletMode;
    }

    public void setMediaList(List<MediaInfo> mediaList) {
        // Copies the given list so later changes to the caller's list don't show up here; a null
        // argument makes the ArrayList constructor throw, and getMediaList returns null until this
        // is called.
        this.mediaList = new ArrayList(mediaList);
    }

    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    private Toast toast;
    private SpiceManager spiceManager = new SpiceManager(AppRetrofitSpiceService.class);

    /**
     * A rebuilt manager is not started here; only the initial instance is started in onCreate.
     */
    public SpiceManager getSpiceManager() {
        if (spiceManager == null)
            spiceManager = new SpiceManager(AppRetrofitSpiceService.class);
        return spiceManager;
    }

    /**
     * Plain flag with no logic of its own; it only reflects what callers last set through
     * setInForeground.
     */
    boolean inForeground = false;

    /**
     * super.onCreate runs first and the instance is set before the call manager is built, so code
     * reached from that constructor can use getInstance2. Preferences are loaded before
     * dataStore.init and the other initialisers, and the request service starts before push.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        FrontiaApplication.initFrontiaApplication(this);
        instance = this;
        audioManager = (AudioManager) getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);

        //语音视频通话SDK初始化
        callManager = new VideoCallManager(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataStore.init(this);

        AppLogger.logDebug(LOG_TAG, "DEVICE_MODEL:" + getDeviceModel(this));

        ImageLoaderHelper.initImageLoader(this);

        Log4Util.init(true);
        UmengUpdateAgent.setUpdateCheckConfig(false);
        ErrorMessages.init(this);

        PushSettings.enableDebugMode(this, true);

        spiceManager.start(this);

        PushManager2.start(this);

        com.squareup.leakcanary.LeakCanary.install(this);
    }


    public static DB getDatabase() {
        return database;
    }

    public static void setDatabase(DB database) {
        GalleryApplication.database = database;
    }

    /**
     * Lazily creates a download manager with 4 threads; after shutdownThreadPool a new one is
     * built on the next call.
     */
    public static ThinDownloadManager getThreadPool() {
        if (threadPool == null) {
            threadPool = new ThinDownloadManager(4);
        }
        return threadPool;
    }

    public static void shutdownThreadPool() {
        if (threadPool != null) {
            threadPool.release();
            threadPool = null;
            // Clearing the downloading-path list together with the pool releases the path records
            // for the stopped downloads.
            AppUtil.downloadingPaths.clear();
        }
    }

    public void logScreenInfo() {
        AppLogger.logDebug(LOG_TAG, screenWidth + "x" + screenHeight + ":density:" + screenDensity);
    }

    public static GalleryApplication getInstance2() {
        return instance;
    }

    public static Context getAppContext() {
        return getInstance2();
    }

    /**
     * Falls back to the previous login name when the stored nickname is empty; otherwise the
     * stored value is URL-decoded before it is returned.
     */
    public static String getNickname() {
        String nickname = preferences.getString("pref_key_nickname", "");
        if (TextUtils.isEmpty(nickname))
            return getPreviousLoginName();
        else
            return AppUtil2.urlDecode(nickname);
    }

    public void showToast(int resId) {
        showToast(getAppContext().getString(resId));
    }

    /**
     * 显示Toast消息
     *
     * @param message
     */
    public void showToast(String message) {
        // A single Toast is reused, so a new message replaces the text of the one on screen
        // instead of queueing behind it; App_ posts these calls to the main looper.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static String getUsername() {
        return preferences.getString("pref_key_username", "");
    }

    public static String getPreviousLoginName() {
        return preferences.getString("pref_key_previous_login_name", "");
    }

    public static String getAuthorization() {
        return preferences.getString("pref_key_authorization", "");
    }

    public static int getAccountId() {
        return preferences.getInt("pref_key_acc_id", 0);
    }

    public static void saveAuthorization(Token token) {
        // Builds the header value as type, space, token; for example token_type "Bearer" and
        // access_token "abc" give "Bearer abc".
        String authorization = token.token_type + " " + token.access_token;
        AppLogger.logDebug(LOG_TAG, "setAuthorization()");
        preferences.edit().putString("pref_key_authorization", authorization).apply();
    }

    /**
     * Releases the call manager and push first, then removes the push id, authorization, avatar
     * and post-ability keys. Username and previous login name stay, so getNickname can still fall
     * back to them. Finally it clears the cached account, releases the call SDK helper and cancels
     * and clears the request cache.
     */
    public static void logout() {
        getCallManager().release();
        PushManager.stopWork(getAppContext());
        PushManager2.stopConnect();
        preferences.edit().remove("pref_key_push_userid").apply();
        preferences.edit().remove("pref_key_authorization").apply();
        preferences.edit().remove("pref_key_author_avatar").apply();
        preferences.edit().remove("pref_key_post_ability").apply();

        //cleardata
        QQAccount.clearCache();
        com.zallato.gallery.app.CCPHelper.getInstance().release();
        GalleryApplication.getInstance2().getSpiceManager().cancelAllRequests();
        GalleryApplication.getInstance2().getSpiceManager().removeAllDataFromCache();
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    public static String getDeviceModel(Context context) {
        // Removes every space from the model name, so "AB 12" becomes "AB12".
        String deviceId = Build.MODEL.replaceAll(" ", "");
        AppLogger.logDebug(LOG_TAG, "DeviceId:" + deviceId);
        return deviceId;
    }

    public static Author getCurAuthor() {
        AppLogger.logDebug(LOG_TAG, "getCurAuthor:" + curAuthor);
        return curAuthor;
    }

    public static void setCurAuthor(Author curAuthor) {
        AppLogger.logDebug(LOG_TAG, "setCurAuthor:" + curAuthor);
        GalleryApplication.curAuthor = curAuthor;
    }

    public void registerCCP2(CCPAccount account) {
        CCPHelper.getInstance().registerCCP(this, account);
    }

    /**
     * Bound to the looper of the thread running the field initialisers, which for an Application
     * is the main thread; used to delay the re-registration retry.
     */
    private Handler handler = new Handler();

    public void setAudioMode(int mode) {
        if (audioManager != null)
            audioManager.setMode(mode);
    }

    public static AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * A disconnect becomes an "exit_ccp" broadcast. An init error schedules re-registration after
     * 300 ms when the cached account has a voip id, and because registerCCP2 passes this object as
     * the callback again, repeated failures retry every 300 ms. Other reasons, such as a
     * successful connect, are only logged.
     */
    @Override
    public void onRegisterResult(int reason, String msg) {
        AppLogger.logDebug(LOG_TAG, "onRegisterResult:reason:" + reason + ":msg:" + msg);
        switch (reason) {
            case CCPHelper.WHAT_ON_DISCONNECT:
                sendBroadcast(new Intent("exit_ccp"));
                break;
            case CCPHelper.WHAT_INIT_ERROR://初始化错误
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CCPAccount account = CCPAccount.getCacheVOIP();
                        if (!TextUtils.isEmpty(account.voip)) {
                            registerCCP2(account);
                        }
                    }
                }, 300);
                break;
        }
    }

    public static VideoCallManager getCallManager() {
        return callManager;
    }

    public static NotificationManager getNotificationManager() {
        // Lazily fetches the system service through the application context and caches it in the
        // static field.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getAppContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
