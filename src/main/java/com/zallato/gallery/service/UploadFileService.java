/*
 * Runs a bound service that drives a moment's file uploads one step at a time through EventBus
 * events, and that reacts to minute ticks and connectivity changes. startUpload stores the moment
 * and its status list in shared fields. For types 1 and 2 it first announces the start, and for
 * types 1 to 4 it requests an upload token. The token event then calls uploadNextFile, which
 * prepares one ready item and dispatches its upload through AppManager. Each finished upload
 * arrives as an UploadJsonEvent, which records the file key and then either uploads the next item
 * or sends the final create, profile-head or review-audio request. The service handles no events
 * until onBind has registered it on EventBus and registered the broadcast receiver.
 */
package com.zallato.gallery.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import com.hisun.phone.core.voice.Device;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.PushManager2;
import com.zallato.gallery.SSPushService;
import com.zallato.gallery.app.CCPHelper;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.entity.CCPAccount;
import com.zallato.gallery.entity.moment.PreUploadInfo;
import com.zallato.gallery.entity.moment.UploadMomentInfo;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.entity.netdata.NetMomentData;
import com.zallato.gallery.entity.upload.UploadStatusInfo;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.CreateMomentRequest;
import com.zallato.gallery.network.request.CreateReviewAudioForMomentRequest;
import com.zallato.gallery.network.request.GetQNTokenRequest;
import com.zallato.gallery.network.request.PostAbilityRequest;
import com.zallato.gallery.network.request.UpdateProfileHeadRequest;
import com.zallato.gallery.network.request.UploadFileRequest;
import com.zallato.gallery.push.PushHandler;
import com.zallato.gallery.receiver.ZallatoReceiver;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.FileUtil;
import com.zallato.gallery.util.ImageResizer;
import com.zallato.gallery.util.log.LogFileManager;
import com.zallato.gallery.videocall.receiver.QQReceiver;

import java.util.ArrayList;
import java.util.List;

public class UploadFileService extends Service {

    private static final String TAG = "UploadFileService:";

    /**
     * Returned from onBind so that in-process clients can call getService() and reach this
     * instance directly.
     */
    private final IBinder binder = new LocalBinder();

    private Context appContext;
    /**
     * Actions are added in onCreate, and onBind uses the filter when it registers stateReceiver.
     */
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * startUpload replaces this with the moment's own mUploadInfoList. Status changes and the
     * clear on PushMomentEvent therefore act on that same list object.
     */
    private List<UploadStatusInfo> uploadStatusList = new ArrayList<>();
    /**
     * Set by the token event and passed into every PreUploadInfo built afterwards; it is null
     * until the first matching token arrives.
     */
    private String qnToken;
    /**
     * Read by isMomentUpload, where only types 1 and 2 count as moment uploads.
     */
    private static int uploadMomentType;
    /**
     * Static, so collected keys outlive any one service instance. Only keys of media type 0 are
     * added, and the list is cleared after a moment is created or on a RefreshDataEvent.
     */
    private static List<String> uploadedFileKeys = new ArrayList<>();
    /**
     * Needed by the completion handlers to build the final requests. It is null until startUpload
     * runs, and only the retry handler checks for that.
     */
    private static UploadMomentInfo currentMomentInfo;

    /**
     * Listener for CreateMomentRequest, where requestType appears only in log lines. Success posts
     * a PushMomentEvent with null, which this service's own handler uses to clear the status list.
     * Failure is only logged and leaves the list as it is.
     */
    class MomentRequestListener implements RequestListener {

        private int requestType;

        public MomentRequestListener(int momentUpdateType) {
            requestType = momentUpdateType;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            AppLogger.logDebug(TAG, "onRequestFailure:type:" + requestType + "::" + spiceException);
        }

        @Override
        public void onRequestSuccess(Object response) {
            handleMomentResponse((NetMomentData) response);
        }

        public void handleMomentResponse(NetMomentData result) {
            AppLogger.logDebug(TAG, "onRequestSuccess:type:" + requestType + ":data:" + result);
            EventBus.getDefault().post(new Events.PushMomentEvent(null));// just remove uploadStatus
        }
    }

    /**
     * Receives ACTION_TIME_TICK once a minute and every connectivity change while registered. The
     * tick branch does nothing unless an authorization is stored. It then checks the VOIP device,
     * the AV context, a one-time ability post and the push service, collecting their state into
     * one log block.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.logDebug(TAG, "action:" + action);
            StringBuffer pullSB = new StringBuffer("=======================================================");
            pullSB.append("\nisNetworkAvailable:" + AppUtil2.isNetworkAvailable());
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                // 每时钟
                if (!TextUtils.isEmpty(GalleryApplication.getAuthorization())) {// have login
                    long qqId = GalleryApplication.preferences.getLong("pref_key_qq_tiny_id", 0L);
                    // ccp
                    if (CCPHelper.getInstance().getDevice() == null) {
                        pullSB.append(":ccp device is null");
                        if (AppUtil2.isNetworkAvailable() && !TextUtils.isEmpty(CCPAccount.getCacheVOIP().voip)) {
                            GalleryApplication.getInstance2().registerCCP2(CCPAccount.getCacheVOIP());
                        }
                    } else {
                        Device.State voip = CCPHelper.getInstance().getDevice().isOnline();
                        pullSB.append(":ccp device :" + voip);
                        if (voip != Device.State.ONLINE) {
                            CCPHelper.getInstance().release();
                        }
                    }

                    // abNull holds the result of hasAVContext(). When it is false and the network
                    // is up, a broadcast carrying av_error_result 1 is sent.
                    boolean abNull = GalleryApplication.getCallManager().hasAVContext();
                    pullSB.append("\nqq_tiny_id:" + qqId + ":has av context:" + abNull);
                    if (AppUtil2.isNetworkAvailable()) {
                        if (!abNull) {
                            UploadFileService.this.sendBroadcast(new Intent("com.zallato.gallery.ACTION_START_CONTEXT_COMPLETE").putExtra("av_error_result", 1));
                        }
                        // The preference makes this a one-time post. Because the flag is set only
                        // on success, a failed post is retried on later ticks that have a network.
                        if (!GalleryApplication.preferences.getBoolean("pref_key_post_ability", false)) {
                            GalleryApplication.getInstance2().getSpiceManager().execute(new PostAbilityRequest(), new RequestListener() {
                                @Override
                                public void onRequestFailure(SpiceException spiceException) {
                                }

                                @Override
                                public void onRequestSuccess(Object response) {
                                    handlePostAbility((NetStatus) response);
                                }

                                public void handlePostAbility(NetStatus result) {
                                    AppLogger.logDebug(TAG, "onRequestSuccess");
                                    GalleryApplication.preferences.edit().putBoolean("pref_key_post_ability", true).commit();
                                }
                            });
                        }
                    }
                    // push
                    boolean isPushRunning = AppUtil2.isServiceRunning(SSPushService.class.getName());
                    AppLogger.logDebug(TAG, pullSB
                            .append("\nisServiceRunning:[" + SSPushService.class.getName() + "]:" + isPushRunning)
                            .append("\ngetExternalStorageState:" + Environment.getExternalStorageState())// sd卡装载
                            .append("\n=======================================================")
                            .toString());
                    // Starts push if its service is not running, then has LogFileManager check the
                    // log file on every tick while logged in.
                    if (!isPushRunning) {
                        PushManager2.start(GalleryApplication.getAppContext());
                    }
                    LogFileManager.checkLogFile();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && AppUtil2.isNetworkAvailable()) {
                // 当网络改变时
                PushHandler.initPushService();
                // Runs only when the network is available after a change. Besides restarting push,
                // it ensures the VOIP device and posts a ShowEvent, which this service's own
                // handler turns into advanceUpload so a paused upload can continue, then notifies
                // QQReceiver.
                ZallatoReceiver.ensureCCPDevice();
                EventBus.getDefault().post(new Events.ShowEvent());
                QQReceiver.onNetworkConnected();
            }
        }
    };

    /**
     * EventBus and receiver registration happen here, not in onCreate. The isRegistered check
     * prevents a second EventBus registration on a later bind. The receiver is unregistered in
     * onUnbind, but EventBus only in onDestroy.
     */
    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.logDebug(TAG, "onBind");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        appContext = this;
        registerReceiver(stateReceiver, intentFilter);
        return binder;
    }

    /**
     * Returns the superclass default, so onRebind is not requested and a later bind goes through
     * onBind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        AppLogger.logDebug(TAG, "onUnbind:" + intent);
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only fills the intent filter; registering the receiver waits for onBind.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logDebug(TAG, "onCreate");
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public class LocalBinder extends Binder {
        public UploadFileService getService() {
            return UploadFileService.this;
        }
    }

    /**
     * Overwrites the current moment, list and type without checking for an upload already in
     * progress. Types 1 and 2 post an UploadStatusEvent before asking for a token, while 3 and 4
     * skip that step. Any other type stores the state but starts nothing.
     */
    public void startUpload(UploadMomentInfo uploadMomentInfo) {
        currentMomentInfo = uploadMomentInfo;
        uploadStatusList = uploadMomentInfo.mUploadInfoList;
        AppLogger.logDebug(TAG, "will upload size:" + uploadStatusList.size());
        GalleryApplication.setTabletMode(false);

        uploadMomentType = uploadMomentInfo.mUploadMomentType;
        switch (uploadMomentInfo.mUploadMomentType) {
            case 1:
            case 2:
                beginUpload(true);
                break;
            case 3:
            case 4:
                startUploadSilently();
                break;
            default:
                break;
        }
    }

    /**
     * Type 1 counts entries whose status is not 0, type 2 counts the whole list, and any other
     * value returns 0. Example: statuses [0, 1, 3] give 2 for type 1 and 3 for type 2.
     */
    public int countByStatus(int refreshType) {
        int count = 0;
        switch (refreshType) {
            case 1:
                for (UploadStatusInfo uploadStatusInfo : uploadStatusList) {
                    if (uploadStatusInfo.uploadStatus != 0) {
                        count++;
                    }
                }
                break;
            case 2:
                count = uploadStatusList.size();
                break;
            default:
                break;
        }
        return count;
    }

    public List<UploadStatusInfo> getUploadStatusList() {
        return uploadStatusList;
    }

    public boolean isMomentUpload() {
        return uploadMomentType == 2 || uploadMomentType == 1;
    }

    private void startUploadSilently() {
        beginUpload(false);
    }

    private void announceUploadStart() {
        EventBus.getDefault().post(new Events.UploadStatusEvent(new UploadStatusInfo(0, 3, null)));
    }

    private void beginUpload(boolean alsoAnnounce) {
        if (alsoAnnounce) {
            announceUploadStart();
        }
        runStage(1, null);
    }

    /**
     * Stage 1 asks AppManager to run a token request tagged with this class's name, so the
     * PathEvent reply can be matched in onEvent(PathEvent). Stage 2 prepares one item and
     * dispatches its UploadFileRequest. Only media type 0 is rotated, possibly compressed and
     * given a file key; other types are sent unchanged.
     */
    private void runStage(int actionIndex, Object preStageResultObj) {
        switch (actionIndex) {
            case 1://获取token
                AppManager.getInstance(GalleryApplication.getAppContext()).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new GetQNTokenRequest(getClass().toString())));
                break;
            case 2:// 处理预上传信息
                PreUploadInfo preUploadInfo = (PreUploadInfo) preStageResultObj;
                int mediaType = preUploadInfo.mUploadStatusInfo.mUploadInfo.mUploadMediaType;
                switch (mediaType) {
                    case 0:
                        // From here on, the path returned by fixImageRotation is used in place of
                        // the original file path.
                        String thumbnailPath = FileUtil.fixImageRotation(preUploadInfo.mUploadStatusInfo.mUploadInfo.mFilePath);
                        String targetPath;
                        // Compression happens only when the item asks for it and ImageResizer
                        // judges the file large. mCompressed is then rewritten to say whether a
                        // temp file was really produced, and onEvent(UploadJsonEvent) relies on
                        // that flag to decide whether to delete the uploaded file.
                        if (preUploadInfo.mUploadStatusInfo.mUploadInfo.mCompressed) {
                            boolean isLargeFile = ImageResizer.isLargeFile(thumbnailPath);
                            if (isLargeFile) {
                                targetPath = ImageResizer.compressToTempFile(thumbnailPath);
                                if (targetPath == null) {
                                    // The JPEG could not be written: the photo goes up uncompressed.
                                    targetPath = thumbnailPath;
                                    isLargeFile = false;
                                } else if (preUploadInfo.mUploadStatusInfo.mUploadInfo.mMayExif) {
                                    // delete exif and compress path:
                                    AppLogger.logDebug(TAG, "delete may compressed temp path that handle exif :" + FileUtils.deleteRecursively(thumbnailPath));
                                }
                                // mFileSize is updated only on the large-file path, so it reflects
                                // the compressed file, or the rotated file when compression
                                // failed.
                                preUploadInfo.mUploadStatusInfo.mUploadInfo.mFileSize = FileUtils.getFileSize(targetPath);
                            } else {
                                targetPath = thumbnailPath;
                            }
                            preUploadInfo.mUploadStatusInfo.mUploadInfo.mCompressed = isLargeFile;
                        } else {
                            targetPath = thumbnailPath;
                        }
                        preUploadInfo.mUploadStatusInfo.mUploadInfo.mFilePath = targetPath;
                        // 文件key
                        String signature = AppUtil.fileMd5Key(targetPath);
                        // The key comes from AppUtil.fileMd5Key on the final target path.
                        // onEvent(UploadJsonEvent) later collects it into the moment's photo keys.
                        preUploadInfo.mUploadStatusInfo.mUploadInfo.mQNFileKey = signature;
                        break;
                    default:
                        break;
                }

                // Dispatched for every media type, including those the switch leaves untouched.
                AppManager.getInstance(GalleryApplication.getAppContext()).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new UploadFileRequest(preUploadInfo)));
                break;
            default:
                break;
        }
    }

    /**
     * Handles one finished upload. Types 0 and 2 end with a type-1 moment built from the collected
     * keys. Types 1 and 5 end with a type-2 moment using the video and snapshot keys. Type 3
     * updates the profile head and type 4 adds review audio; these two run at once, with no
     * listener and without checking for other items.
     */
    public void onEvent(Events.UploadJsonEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucUploadFileEvent:");
        UploadStatusInfo uploadStatusInfo = event.getUploadStatus();
        if (uploadStatusInfo.mUploadInfo.mUploadMediaType == 0) {
            uploadedFileKeys.add(uploadStatusInfo.mUploadInfo.mQNFileKey);
        }
        AppLogger.logDebug(TAG, "info_has_upload:index:" + uploadStatusInfo.mIndex);

        // Deletes whatever mFilePath points to. For a compressed item, that is the temp file
        // runStage wrote.
        if (uploadStatusInfo.mUploadInfo.mCompressed || uploadStatusInfo.mUploadInfo.mMayExif) {
            AppLogger.logDebug(TAG, "deleteCompressedFile:" + FileUtils.deleteRecursively(uploadStatusInfo.mUploadInfo.mFilePath));
        }

        switch (uploadStatusInfo.mUploadInfo.mUploadMediaType) {
            case 0:
            case 2:
                // hasNextItem accepts status 2 or 3, but uploadNextFile picks only status 3. If
                // only status-2 items remain, nothing is uploaded and no moment is created until a
                // retry turns one of them into 3.
                if (hasNextItem()) {
                    uploadNextFile();
                } else {
                    createMomentFromUploads();
                }
                break;
            case 1:
            case 5:
                if (hasNextItem()) {
                    uploadNextFile();
                } else {
                    // Uses the mSlug already stored in currentMomentInfo, whereas
                    // createMomentFromUploads recomputes it.
                    CreateMomentRequest request = new CreateMomentRequest(2, currentMomentInfo.mIds, currentMomentInfo.mDesc, currentMomentInfo.mSlug, currentMomentInfo.mVideoKey, currentMomentInfo.mSnapshotKey);
                    GalleryApplication.getInstance2().getSpiceManager().execute(request, new MomentRequestListener(2));
                }
                break;
            case 3:
                UpdateProfileHeadRequest request = new UpdateProfileHeadRequest(currentMomentInfo.mHeadProfileKey, currentMomentInfo.mSlug);
                GalleryApplication.getInstance2().getSpiceManager().execute(request, null);
                break;
            case 4:
                CreateReviewAudioForMomentRequest request2 = new CreateReviewAudioForMomentRequest(currentMomentInfo.mMomentId, currentMomentInfo.mAudioKey, currentMomentInfo.mSlug);
                GalleryApplication.getInstance2().getSpiceManager().execute(request2, null);
                break;
            default:
                break;
        }
    }

    /**
     * Logged as a failed upload by index. It changes no status itself and only lets advanceUpload
     * choose the next step.
     */
    public void onEvent(Events.UploadEndEvent uploadJsonEvent) {
        UploadStatusInfo uploadStatusInfo = uploadJsonEvent.getUploadStatus();
        AppLogger.logDebug(TAG, "onEvent:FailNetUploadPhotoEvent:" + uploadStatusInfo.mIndex);
        advanceUpload();
    }

    /**
     * Turns the first status-2 item into 3 so that findNextReadyItem can pick it, removes the
     * event's text from the collected keys, and then advances. Only one item changes per event,
     * and nothing happens before startUpload has set a moment.
     */
    public void onEvent(Events.TextEvent retryUploadReq) {
        AppLogger.logDebug(TAG, "onEvent:UploadPhotoRetryEvent:" + currentMomentInfo);
        if (currentMomentInfo != null) {
            for (UploadStatusInfo uploadStatusInfo : uploadStatusList) {
                if (uploadStatusInfo.uploadStatus == 2) {
                    uploadStatusInfo.uploadStatus = 3;
                    break;
                }
            }
            if (uploadedFileKeys.size() >= 1 && uploadedFileKeys.contains(retryUploadReq.text)) {
                uploadedFileKeys.remove(retryUploadReq.text);
            }
            advanceUpload();
        }
    }

    /**
     * Only clears the collected keys. createMomentFromUploads also posts this event right after
     * clearing them itself.
     */
    public void onEvent(Events.RefreshDataEvent cancelNetUploadPhotoEvent) {
        AppLogger.logDebug(TAG, "onEvent:CancelNetUploadPhotoEvent:" + cancelNetUploadPhotoEvent);
        uploadedFileKeys.clear();
    }

    public void onEvent(Events.ShowEvent onNetworkChangedEvent) {
        AppLogger.logDebug(TAG, "OnNetworkChangedEvent");
        advanceUpload();
    }

    /**
     * Drops the removed item's key so the moment won't include it. It then advances, which creates
     * the moment if every remaining item has status 0.
     */
    public void onEvent(Events.UploadStartEvent removeMomentItemEvent) {
        AppLogger.logDebug(TAG, "onEvent:RemoveMomentItemEvent:" + removeMomentItemEvent);
        String qnFileKey = removeMomentItemEvent.getUploadStatus().mUploadInfo.mQNFileKey;
        if (uploadedFileKeys.contains(qnFileKey)) {
            uploadedFileKeys.remove(qnFileKey);
        }
        advanceUpload();
    }

    /**
     * Empties the shared list, which is the moment's own mUploadInfoList, so later counts and
     * checks see no items.
     */
    public void onEvent(Events.PushMomentEvent pushMomentEvent) {
        AppLogger.logDebug(TAG, "onEvent:SucUploadMomentEvent:" + pushMomentEvent);
        if (uploadStatusList != null) {
            uploadStatusList.clear();
        }
    }

    /**
     * If every item has status 0 and the list is not empty, the moment is created. Otherwise a new
     * upload starts only when no item has status 1, so this path starts at most one upload at a
     * time. Example: statuses [0, 1, 3] start nothing, while [0, 0, 3] upload the third item.
     */
    private void advanceUpload() {
        if (allFilesUploaded()) {
            createMomentFromUploads();
        } else {
            if (!isAnyUploading()) {
                if (hasNextItem()) {
                    uploadNextFile();
                }
            }
        }
    }

    /**
     * Replies with any other tag are ignored. Each matching token replaces the stored one and
     * starts the first ready item.
     */
    public void onEvent(Events.PathEvent qnTokenEvent) {
        AppLogger.logDebug(TAG, "onEvent:SucGetQNTokenEvent:" + qnTokenEvent.getTag());
        if (qnTokenEvent.getTag().equals(getClass().toString())) {
            qnToken = qnTokenEvent.getPath();
            uploadNextFile();
        }
    }

    /**
     * Returns without doing anything when no item has status 3. Otherwise it pairs the first such
     * item with the latest token and runs stage 2.
     */
    private void uploadNextFile() {
        UploadStatusInfo uploadStatusInfo = findNextReadyItem();
        if (uploadStatusInfo == null) {
            return;
        }
        PreUploadInfo preUploadInfo = new PreUploadInfo(uploadStatusInfo, qnToken);
        runStage(2, preUploadInfo);
    }

    private boolean hasNextItem() {
        boolean result = false;
        for (UploadStatusInfo uploadStatusInfo : uploadStatusList) {
            // Status 2 counts as pending here even though only status 3 is ever picked for upload.
            if (uploadStatusInfo.uploadStatus == 3 || uploadStatusInfo.uploadStatus == 2) {
                result = true;
                break;
            }
        }
        AppLogger.logDebug(TAG, "There is next upload item:" + result);
        return result;
    }

    private boolean isAnyUploading() {
        boolean result = false;
        for (UploadStatusInfo uploadStatusInfo : uploadStatusList) {
            // Status 1 is what keeps advanceUpload from starting another upload.
            if (uploadStatusInfo.uploadStatus == 1) {
                result = true;
                break;
            }
        }
        AppLogger.logDebug(TAG, "Has any item uploading:" + result);
        return result;
    }

    private boolean allFilesUploaded() {
        boolean result = true;
        for (UploadStatusInfo uploadStatusInfo : uploadStatusList) {
            if (uploadStatusInfo.uploadStatus != 0) {
                result = false;
                break;
            }
        }
        // An empty list returns false, so a cleared list never triggers moment creation.
        if (uploadStatusList.size() == 0) {
            result = false;
        }
        AppLogger.logDebug(TAG, "hasAllFileUploaded:" + result);
        return result;
    }

    private UploadStatusInfo findNextReadyItem() {
        for (UploadStatusInfo uploadStatusInfo : uploadStatusList) {
            // Takes the first status-3 item in list order, so items go up in list order.
            if (uploadStatusInfo.uploadStatus == 3) {
                return uploadStatusInfo;
            }
        }
        return null;
    }

    /**
     * Joins the keys with commas and then drops the trailing one: keys [a, b] build "a,b," and
     * become "a,b". With no keys, mPhotoKeys keeps its previous value. The slug is generated from
     * ids, description, photo keys and audio key concatenated, so it must come after mPhotoKeys is
     * set. Keys are cleared and RefreshDataEvent is posted as soon as the request is queued, not
     * after it succeeds.
     */
    private void createMomentFromUploads() {
        String keys = "";
        for (String iKey : uploadedFileKeys) {
            keys = keys + iKey + ",";
        }
        if (keys.length() > 1) {
            currentMomentInfo.mPhotoKeys = keys.substring(0, keys.length() - 1);
        }

        String signature = currentMomentInfo.mIds + currentMomentInfo.mDesc + currentMomentInfo.mPhotoKeys + currentMomentInfo.mAudioKey;
        currentMomentInfo.mSlug = AppUtil.generateSignature(signature);
        CreateMomentRequest request = new CreateMomentRequest(1, currentMomentInfo.mIds, currentMomentInfo.mDesc, currentMomentInfo.mSlug, currentMomentInfo.mPhotoKeys, currentMomentInfo.mAudioKey);
        GalleryApplication.getInstance2().getSpiceManager().execute(request, new MomentRequestListener(1));

        uploadedFileKeys.clear();
        EventBus.getDefault().post(new Events.RefreshDataEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only EventBus is unregistered here; the receiver was unregistered in onUnbind.
        EventBus.getDefault().unregister(this);
    }


}
