/*
 * Persists the pieces of a remote-assist data bundle as separate objects in the app's SnappyDB
 * store and tells registered listeners when they change. Each piece sits under a fixed key joined
 * to a per-instance prefix. Each save method writes one piece and then fires an item notification
 * carrying that piece's fixed index; each load method reads one piece back or hands out a default
 * object. saveAll writes a whole bundle while the wholeChanged flag is raised, which mutes the
 * per-item notifications so listeners get a single whole-change callback instead, and loadAll
 * rebuilds a bundle from the store. setKeyPrefix should run before any save or load so keys land
 * in the intended namespace, and the one shared instance comes lazily from getInstance.
 */
package com.zallato.gallery.activity.remote;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.snappydb.SnappydbException;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.remote.RemoteAssistOriData;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.FeatureFlags;

import java.util.HashMap;
import java.util.Map;

public class RemoteAssistDataCenter {
    /**
     * Log tag is the simple class name plus a colon, so messages read as "RemoteAssistDataCenter:"
     * followed by the text.
     */
    private static final String TAG = RemoteAssistDataCenter.class.getSimpleName() + ":";

    /**
     * Put in front of every store key by buildKey; it stays null until setKeyPrefix runs.
     */
    private String keyPrefix;

    /**
     * Static, yet assigned from the constructor, so it holds the context passed on the first
     * getInstance call; no method in this class reads it.
     */
    private static Context appContext;

    /**
     * Keyed by a caller-chosen tag, so registering twice with one tag keeps only the latest
     * listener. Callbacks run on whatever thread calls a save method, in HashMap iteration order,
     * which is not registration order.
     */
    private Map<String, SnappyDbDataChangeListener> dataChangeListeners = new HashMap<>();

    /**
     * Holds OfflineListener registrations by tag; nothing in this class invokes them.
     */
    private Map<String, OfflineListener> offlineListeners = new HashMap<>();

    /**
     * Raised only for the duration of saveAll. While it is true, notifyItemChanged stays silent
     * and notifyWholeChanged is allowed to fire.
     */
    private boolean wholeChanged = false;

    /**
     * Bound to handlerThread's looper in the constructor; no method here posts work to it, so
     * every store access and listener call runs on the caller's thread.
     */
    private Handler handler;

    private HandlerThread handlerThread;

    /**
     * Private so instances come only from getInstance. The thread gets 1 as its priority argument
     * and must be started before getLooper, because getLooper returns null for a HandlerThread
     * that is not yet alive.
     */
    private RemoteAssistDataCenter(Context appContext){
        this.appContext = appContext;
        handlerThread = new HandlerThread("remote_assist_data_center", 1);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * volatile so a thread that sees a non-null reference also sees the fully constructed object,
     * which the double-checked lock in getInstance relies on.
     */
    private static volatile RemoteAssistDataCenter INSTANCE;

    /**
     * Double-checked lazy creation: the unlocked null test keeps later calls free of the lock, and
     * the second test inside the lock stops two racing first callers from building two instances.
     * The context matters only on the call that creates the instance; later callers get the same
     * object whatever they pass.
     */
    public static RemoteAssistDataCenter getInstance(Context context){
        if(INSTANCE == null){
            // The monitor is RemoteAssistManager's class object, not this class's, so any other
            // code synchronizing on that class contends with this block.
            synchronized (RemoteAssistManager.class){
                if(INSTANCE == null){
                    INSTANCE = new RemoteAssistDataCenter(context);
                }
            }
            return INSTANCE;
        }else{
            return INSTANCE;
        }
    }

    /**
     * Returns the shared instance without creating it, so it yields null until getInstance has run
     * once.
     */
    public static RemoteAssistDataCenter peekInstance(){
        return INSTANCE;
    }

    /**
     * Not synchronized and not checked. Data written under one prefix is not found under another,
     * so changing the prefix switches which stored bundle every later save and load sees.
     */
    public void setKeyPrefix(String prefix){
        this.keyPrefix = prefix;
    }

    /**
     * Plain concatenation: with prefix "p1_" the battery key becomes
     * "p1_remote_assist_grid_item_battery". With no prefix set, Java string concatenation turns
     * the null into the text "null", giving "nullremote_assist_grid_item_battery".
     */
    private String buildKey(String key){
        return keyPrefix+key;
    }

    /**
     * Every save method follows this pattern. A null argument writes nothing and notifies nobody,
     * so the stored copy of that piece keeps its earlier value.
     */
    public void saveAlbumName(final RemoteAssistOriData.AlbumName albumName){
        if(albumName != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_album_name"), albumName);
                // The notification comes after put, so when the write throws, the catch skips it
                // and listeners are not told of a change that was not stored. The number is the
                // fixed index this piece is reported under, and each save method passes its own.
                notifyItemChanged(21, albumName);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every load method follows this pattern. It starts from a default-constructed object and
     * replaces it only when the key exists, so a missing key or a failed read gives the caller a
     * fresh default object instead of an exception.
     */
    public RemoteAssistOriData.AlbumName loadAlbumName(){
        RemoteAssistOriData.AlbumName albumName = new RemoteAssistOriData.AlbumName();
        try {
            // exists and getObject are separate store calls that each build the key, so both use
            // the same prefix only as long as setKeyPrefix is not called between them.
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_album_name"))) {
                albumName = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_album_name"), RemoteAssistOriData.AlbumName.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return albumName;
    }

    public void saveBattery(final RemoteAssistOriData.Battery battery){
        if(battery != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_battery"), battery);
                notifyItemChanged(17, battery);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }

    public RemoteAssistOriData.Battery loadBattery(){
        RemoteAssistOriData.Battery battery = new RemoteAssistOriData.Battery();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_battery"))) {
                battery = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_battery"), RemoteAssistOriData.Battery.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return battery;
    }

    public void saveBlueTooth(final RemoteAssistOriData.BlueTooth blueTooth){
        if(blueTooth != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_blue_tooth"), blueTooth);
                notifyItemChanged(18, blueTooth);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }

    public RemoteAssistOriData.BlueTooth loadBlueTooth(){
        RemoteAssistOriData.BlueTooth blueTooth = new RemoteAssistOriData.BlueTooth();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_blue_tooth"))) {
                blueTooth = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_blue_tooth"), RemoteAssistOriData.BlueTooth.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return blueTooth;
    }

    public void saveCoverPager(final RemoteAssistOriData.CoverPager coverPager){
        if(coverPager != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_cover_page"), coverPager);
                notifyItemChanged(20, coverPager);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }

    public RemoteAssistOriData.CoverPager loadCoverPager(){
        RemoteAssistOriData.CoverPager coverPager = new RemoteAssistOriData.CoverPager();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_cover_page"))) {
                coverPager = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_cover_page"), RemoteAssistOriData.CoverPager.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return coverPager;
    }

    public void saveDisplay(final RemoteAssistOriData.Display display){
        if(display != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_display"), display);
                notifyItemChanged(13, display);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }


    }

    public RemoteAssistOriData.Display loadDisplay(){
        RemoteAssistOriData.Display display = new RemoteAssistOriData.Display();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_display"))) {
                display = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_display"), RemoteAssistOriData.Display.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return display;
    }

    public void saveKeyAssistant(final RemoteAssistOriData.KeyAssisant keyAssisant){
        if(keyAssisant != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_key_assistant"), keyAssisant);
                notifyItemChanged(12, keyAssisant);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }

    public RemoteAssistOriData.KeyAssisant loadKeyAssistant(){
        RemoteAssistOriData.KeyAssisant keyAssisant = new RemoteAssistOriData.KeyAssisant();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_key_assistant"))) {
                keyAssisant = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_key_assistant"), RemoteAssistOriData.KeyAssisant.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return keyAssisant;
    }

    /**
     * The stored key contains "key_auto_answer", and loadAutoAnswer looks up the identical text;
     * changing the key in only one of the two methods would make the saved piece unreachable.
     */
    public void saveAutoAnswer(final RemoteAssistOriData.AutoAnswer autoAnswer){
        if(autoAnswer != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_key_auto_answer"), autoAnswer);
                notifyItemChanged(22, autoAnswer);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }

    public RemoteAssistOriData.AutoAnswer loadAutoAnswer(){
        RemoteAssistOriData.AutoAnswer autoAnswer = new RemoteAssistOriData.AutoAnswer();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_key_auto_answer"))) {
                autoAnswer = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_key_auto_answer"), RemoteAssistOriData.AutoAnswer.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return autoAnswer;
    }

    public void saveMobileData(final RemoteAssistOriData.MobileData mobileData){
        if(mobileData != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_mobile_data"), mobileData);
                notifyItemChanged(11, mobileData);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }

    public RemoteAssistOriData.MobileData loadMobileData(){
        RemoteAssistOriData.MobileData mobileData = new RemoteAssistOriData.MobileData();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_mobile_data"))) {
                mobileData = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_mobile_data"), RemoteAssistOriData.MobileData.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return mobileData;
    }

    public void saveReset(final RemoteAssistOriData.Reset reset){
        if(reset != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_reset"), reset);
                notifyItemChanged(25, reset);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

    }

    public RemoteAssistOriData.Reset loadReset(){
        RemoteAssistOriData.Reset reset = new RemoteAssistOriData.Reset();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_reset"))) {
                reset = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_reset"), RemoteAssistOriData.Reset.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return reset;
    }

    public void saveDebug(final RemoteAssistOriData.Debug debug){
        if(debug != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_debug"), debug);
                notifyItemChanged(23, debug);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

    }

    public RemoteAssistOriData.Debug loadDebug(){
        RemoteAssistOriData.Debug debug = new RemoteAssistOriData.Debug();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_debug"))) {
                debug = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_debug"), RemoteAssistOriData.Debug.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return debug;
    }

    public void saveRestart(final RemoteAssistOriData.Restart restart){
        if(restart != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_restart"), restart);
                notifyItemChanged(24, restart);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }

    public RemoteAssistOriData.Restart loadRestart(){
        RemoteAssistOriData.Restart restart = new RemoteAssistOriData.Restart();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_restart"))) {
                restart = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_restart"), RemoteAssistOriData.Restart.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return restart;
    }

    public void saveSound(final RemoteAssistOriData.Sound sound){
        if(sound != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_sound"), sound);
                notifyItemChanged(14, sound);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }

    public RemoteAssistOriData.Sound loadSound(){
        RemoteAssistOriData.Sound sound = new RemoteAssistOriData.Sound();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_sound"))) {
                sound = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_sound"), RemoteAssistOriData.Sound.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return sound;
    }

    public void saveStorage(final RemoteAssistOriData.Storage storage){
        if(storage != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_storage"), storage);
                notifyItemChanged(16, storage);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

    }

    public RemoteAssistOriData.Storage loadStorage(){
        RemoteAssistOriData.Storage storage = new RemoteAssistOriData.Storage();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_storage"))) {
                storage = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_storage"), RemoteAssistOriData.Storage.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return storage;
    }

    public void saveTraffic(final RemoteAssistOriData.Traffic traffic){
        if(traffic != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_traffic"), traffic);
                notifyItemChanged(15, traffic);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

    }

    public RemoteAssistOriData.Traffic loadTraffic(){
        RemoteAssistOriData.Traffic traffic = new RemoteAssistOriData.Traffic();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_traffic"))) {
                traffic = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_traffic"), RemoteAssistOriData.Traffic.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return traffic;
    }

    public void saveUpgrade(final RemoteAssistOriData.Upgrade upgrade){
        if(upgrade != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_upgrade"), upgrade);
                notifyItemChanged(26, upgrade);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

    }

    public RemoteAssistOriData.Upgrade loadUpgrade(){
        RemoteAssistOriData.Upgrade upgrade = new RemoteAssistOriData.Upgrade();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_upgrade"))) {
                upgrade = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_upgrade"), RemoteAssistOriData.Upgrade.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return upgrade;
    }

    public void saveVersion(final RemoteAssistOriData.Version version){
        if(version != null) {
            try {
                GalleryApplication.getDatabase().put(buildKey("remote_assist_grid_item_version"), version);
                notifyItemChanged(27, version);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

    }

    public RemoteAssistOriData.Version loadVersion(){
        RemoteAssistOriData.Version version = new RemoteAssistOriData.Version();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_version"))) {
                version = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_version"), RemoteAssistOriData.Version.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Follows the same default-on-missing rule as the other loads. loadAll does not call this
     * method, so the wifi piece is only available through this call.
     */
    public RemoteAssistOriData.Wifi loadWifi(){
        RemoteAssistOriData.Wifi wifi = new RemoteAssistOriData.Wifi();
        try {
            if (GalleryApplication.getDatabase().exists(buildKey("remote_assist_grid_item_wifi"))) {
                wifi = GalleryApplication.getDatabase().getObject(buildKey("remote_assist_grid_item_wifi"), RemoteAssistOriData.Wifi.class);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return wifi;
    }

    /**
     * The null check recreates the map before use. A tag already present has its listener
     * replaced, and a null listener can be stored, which the notify loops then skip.
     */
    public void addDataChangeListener(String tag, SnappyDbDataChangeListener snappyDbDataChangeListener){
        if(dataChangeListeners == null){
            dataChangeListeners = new HashMap<>();
        }
        AppLogger.logDebug(TAG, tag+" --> SnappyDbDataChangeListener MAP");
        dataChangeListeners.put(tag, snappyDbDataChangeListener);
    }

    /**
     * Delivers one piece's change to every registered listener, synchronously. Example:
     * saveBattery outside saveAll calls this with 17 and the battery object, and each non-null
     * listener gets onItemChanged(17, battery); inside saveAll the wholeChanged test suppresses
     * the call.
     */
    private void notifyItemChanged(int index, Object object){
        AppLogger.logDebug(TAG, "DB ITEM UPDATE"+" --> position : "+index + " , Object : "+(object) + " , isWholeChanged : "+wholeChanged);
        if(!wholeChanged){
            // Iterates the key set and looks each tag up again. A listener that adds or removes
            // listeners from inside its callback changes the map during this loop, and HashMap's
            // iterator then throws ConcurrentModificationException.
            for(String tag : dataChangeListeners.keySet()){
                if(dataChangeListeners.get(tag) != null) {
                    AppLogger.logDebug(TAG, "SnappyDbDataChangeListener --> ITEM CHANGE --> " + tag);
                    dataChangeListeners.get(tag).onItemChanged(index, object);
                }
            }
        }
    }

    /**
     * Fires only while wholeChanged is set, which happens only inside saveAll, so at any other
     * time it does nothing beyond the log line.
     */
    private void notifyWholeChanged(){
        AppLogger.logDebug(TAG, "DB WHOLE UPDATE");
        if(wholeChanged){
            for(String tag : dataChangeListeners.keySet()){
                if(dataChangeListeners.get(tag) != null) {
                    AppLogger.logDebug(TAG, "SnappyDbDataChangeListener --> WHOLE CHANGE --> " + tag);
                    dataChangeListeners.get(tag).onWholeChanged();
                }
            }
        }
    }

    /**
     * Unknown tags are ignored. Removal goes by tag, so a listener registered under two tags stays
     * registered until both tags are removed.
     */
    public void removeDataChangeListener(String tag){
        if(dataChangeListeners.containsKey(tag)){
            AppLogger.logDebug(TAG, "REMOVE SnappyDbDataChangeListener --> "+tag);
            dataChangeListeners.remove(tag);
        }
    }

    /**
     * Same replace-by-tag rule and null-map guard as addDataChangeListener.
     */
    public void addOfflineListener(String tag, OfflineListener offlineListener){
        if(offlineListeners == null){
            offlineListeners = new HashMap<>();
        }
        AppLogger.logDebug(TAG, tag+" --> OfflineListener MAP");
        offlineListeners.put(tag, offlineListener);
    }

    public void removeOfflineListener(String tag){
        if(offlineListeners.containsKey(tag)){
            AppLogger.logDebug(TAG, "REMOVE OfflineListener --> "+tag);
            offlineListeners.remove(tag);
        }
    }

    // Sets the flag when none of the newer items are present in the received data
    private void handleOldVersion(RemoteAssistOriData remoteAssistOriData){
        // This method only ever sets the flag to true and nothing in this class clears it. Pieces
        // such as traffic, battery, bt or autoanswer are not checked, so a bundle carrying only
        // battery and traffic still sets the flag.
        AppLogger.logDebug(TAG, "RemoteAssistManager --> RemoteAssistDataCenter --> setRemoteAssistOriData --> isRemoteAssistOldVersion --> Old Version Remote Control Coming ......");
        if(remoteAssistOriData.mobile == null
                && remoteAssistOriData.assistant == null
                && remoteAssistOriData.display_control == null
                && remoteAssistOriData.sound == null
                && remoteAssistOriData.coverpaper == null
                && remoteAssistOriData.albumname == null
                && remoteAssistOriData.reset == null
                && remoteAssistOriData.restart == null){
            FeatureFlags.enabled = true;
        }
    }

    /**
     * Builds a new bundle by calling each load method, so each field set here gets the stored
     * object or, when its key is absent, a default one. It only reads the store and fires no
     * notifications.
     */
    public RemoteAssistOriData loadAll(){
        RemoteAssistOriData remoteAssistOriData = new RemoteAssistOriData();
        remoteAssistOriData.mobile = loadMobileData();
        remoteAssistOriData.assistant = loadKeyAssistant();
        remoteAssistOriData.autoanswer = loadAutoAnswer();
        remoteAssistOriData.display_control = loadDisplay();
        remoteAssistOriData.sound = loadSound();
        remoteAssistOriData.traffic = loadTraffic();
        remoteAssistOriData.storage = loadStorage();
        remoteAssistOriData.battery = loadBattery();
        remoteAssistOriData.bt = loadBlueTooth();
        remoteAssistOriData.coverpaper = loadCoverPager();
        remoteAssistOriData.albumname = loadAlbumName();
        remoteAssistOriData.debug = loadDebug();
        remoteAssistOriData.restart = loadRestart();
        remoteAssistOriData.reset = loadReset();
        remoteAssistOriData.upgrade = loadUpgrade();
        remoteAssistOriData.version = loadVersion();

        return remoteAssistOriData;
    }

    /**
     * A null bundle is ignored entirely. Null pieces inside the bundle keep their old stored
     * values: if mobile is null here, a later loadAll still returns mobile data from an earlier
     * save. The flag goes up first so the sixteen saves stay silent, then one whole-change
     * callback goes out, then the flag drops so later single saves notify per item again.
     */
    public void saveAll(RemoteAssistOriData remoteAssistOriData){
        if(remoteAssistOriData != null){
            wholeChanged = true;
            // Runs before any save, so the decision is made on the incoming bundle rather than on
            // what is already stored.
            handleOldVersion(remoteAssistOriData);
            saveMobileData(remoteAssistOriData.mobile);
            saveKeyAssistant(remoteAssistOriData.assistant);
            saveDisplay(remoteAssistOriData.display_control);
            saveSound(remoteAssistOriData.sound);
            saveTraffic(remoteAssistOriData.traffic);
            saveStorage(remoteAssistOriData.storage);
            saveBattery(remoteAssistOriData.battery);
            saveBlueTooth(remoteAssistOriData.bt);
            saveCoverPager(remoteAssistOriData.coverpaper);
            saveAlbumName(remoteAssistOriData.albumname);
            saveAutoAnswer(remoteAssistOriData.autoanswer);
            saveDebug(remoteAssistOriData.debug);
            saveRestart(remoteAssistOriData.restart);
            saveReset(remoteAssistOriData.reset);
            saveUpgrade(remoteAssistOriData.upgrade);
            saveVersion(remoteAssistOriData.version);

            // Must come before the flag is cleared, because notifyWholeChanged does nothing once
            // wholeChanged is false.
            notifyWholeChanged();
            wholeChanged = false;
            AppLogger.logDebug(TAG, "setRemoteAssistOriData"+" : "+"isWholeChanged : "+wholeChanged);
        }
    }

    /**
     * Callback contract for store changes. onItemChanged gets one piece's fixed index and the
     * object just written. onWholeChanged carries no payload and signals that saveAll stored a new
     * bundle, so an implementation reads the data back through loadAll or the single load methods.
     */
    public interface SnappyDbDataChangeListener {
        void onItemChanged(int index, Object newData);
        void onWholeChanged();
    }

    /**
     * Declares no methods; instances are only kept by tag in offlineListeners.
     */
    public interface OfflineListener{
    }
}
