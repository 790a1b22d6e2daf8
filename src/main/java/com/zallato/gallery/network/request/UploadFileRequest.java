/*
 * Uploads one local media file through the Qiniu UploadManager, using the token and the shared
 * status record carried by a PreUploadInfo. The constructor derives a MIME type from the record's
 * media type and builds UploadOptions that wire in a throttled progress handler and a cancellation
 * signal. loadDataFromNetwork posts a zero-progress event, derives the storage key from the file
 * path and starts the put, then returns null. Progress, success and failure each change the shared
 * status record and are reported as EventBus events from the SDK callbacks.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.moment.PreUploadInfo;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileRequest extends AppAsyncRequest<NetPushMoment, IAppApi> {

    private static final String TAG = UploadFileRequest.class.getSimpleName() + ":";
    private UploadOptions mUploadOptions;
    private String mMimeType;
    private long mLastNotifyTime;
    private UploadManager uploadManager = new UploadManager();
    private PreUploadInfo mPreUploadInfo;

    UpProgressHandler mUpProgressHandler = new UpProgressHandler() {
        @Override
        public void progress(String s, double v) {
            // Progress events are throttled to one per 100 ms: a callback 60 ms after the last
            // posted one is dropped, while one at 150 ms is posted and resets the timer. The first
            // callback always passes because the timestamp starts at zero, and in tablet mode
            // nothing is posted.
            if (System.currentTimeMillis() - mLastNotifyTime > 100 && !GalleryApplication.tabletMode) {
                AppLogger.logDebug(TAG, "UpProgressHandler:s:" + s + ":v:" + v);
                mLastNotifyTime = System.currentTimeMillis();
                notifyUploadProgress(v);
            }
        }
    };

    UpCancellationSignal mUpCancellationSignal = new UpCancellationSignal() {
        @Override
        public boolean isCancelled() {
            // The SDK polls this signal, so while GalleryApplication.tabletMode is true this
            // upload reports itself cancelled.
            if (GalleryApplication.tabletMode) {
                return true;
            } else {
                return false;
            }
        }
    };

    public UploadFileRequest(PreUploadInfo preUploadInfo) {
        super(NetPushMoment.class, IAppApi.class);
        this.mPreUploadInfo = preUploadInfo;
        mMimeType = getMimeType(mPreUploadInfo.mUploadStatusInfo.mUploadInfo.mUploadMediaType);
        // The custom-parameter map is null, CRC checking is on, and the MIME type is empty for
        // media types that getMimeType does not handle.
        mUploadOptions = new UploadOptions(null, mMimeType, true, mUpProgressHandler, mUpCancellationSignal);
    }

    private void notifyUploadProgress(double v) {
        mPreUploadInfo.mUploadStatusInfo.uploadStatus = 1;
        mPreUploadInfo.mUploadStatusInfo.setProgress(v);
        EventBus.getDefault().post(new Events.UploadInfoEvent(mPreUploadInfo.mUploadStatusInfo));
    }

    @Override
    public NetPushMoment loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + toString());
        // Posting progress 0 before the put gives subscribers a record with status 1 at once,
        // before any SDK callback arrives.
        notifyUploadProgress(0);
        final String file_path = mPreUploadInfo.mUploadStatusInfo.mUploadInfo.mFilePath;
        File data = new File(file_path);
        String key = AppUtil.fileMd5Key(file_path);
        String token = mPreUploadInfo.token;
        UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                AppLogger.logDebug(TAG, "key:" + s + ":info:" + responseInfo + ":response:" + jsonObject);
                // Codes 200 and 201 mark the record with status 0 and post UploadJsonEvent. Code
                // -2 only posts RefreshDataEvent and leaves the status untouched. Any other code
                // sets status 2 and posts UploadEndEvent.
                switch (responseInfo.statusCode) {
                    case 200:
                    case 201:
                        mPreUploadInfo.mUploadStatusInfo.uploadStatus = 0;
                        EventBus.getDefault().post(new Events.UploadJsonEvent(s, mPreUploadInfo.mUploadStatusInfo, jsonObject));
                        // 修改头像的逻辑
                        if (mPreUploadInfo.mUploadStatusInfo.mUploadInfo.mUploadMediaType == 3) {
                            String oldHeadPath = GalleryApplication.preferences.getString("pref_key_profile_head_path", "");
                            // An empty stored path skips the deletion, so the first upload of this
                            // type deletes nothing.
                            if (!TextUtils.isEmpty(oldHeadPath)) {
                                AppLogger.logDebug(TAG, "删除旧的头像 old_headPath:" + oldHeadPath);
                                FileUtils.deleteRecursively(oldHeadPath);
                            }
                            String avatar = "";
                            try {
                                // A missing data or avatar field throws JSONException, which is
                                // only logged, so the empty default is then saved and applied to
                                // the current author.
                                avatar = jsonObject.getJSONObject("data").getString("avatar");
                            } catch (JSONException e) {
                                AppLogger.logDebug(TAG, "JSONException e1 : " + e);
                            }
                            GalleryApplication.preferences.edit().putString("pref_key_author_avatar", avatar).commit();
                            if (GalleryApplication.getCurAuthor() != null) {
                                GalleryApplication.getCurAuthor().setAvatar(avatar);
                            }
                            String path = mPreUploadInfo.mUploadStatusInfo.mUploadInfo.mFilePath;
                            // The just-uploaded file's path becomes the stored head path, which
                            // the next type-3 upload will delete.
                            GalleryApplication.preferences.edit().putString("pref_key_profile_head_path", path).commit();
                            GalleryApplication.preferences.edit().putString("", path).commit();
                        }
                        break;
                    case -2:
                        EventBus.getDefault().post(new Events.RefreshDataEvent());
                        break;
                    default:
                        mPreUploadInfo.mUploadStatusInfo.uploadStatus = 2;
                        EventBus.getDefault().post(new Events.UploadEndEvent(mPreUploadInfo.mUploadStatusInfo));
                        break;
                }
            }
        };
        uploadManager.put(data, key, token, upCompletionHandler, mUploadOptions);
        return null;
    }

    private String getMimeType(int type) {
        String mimeType = "";
        switch (type) {
            case 0:
            case 3:
            case 5:
                mimeType = "image/*";
                break;
            case 1:
                mimeType = "video/*";
                break;
            case 2:
            case 4:
                mimeType = "audio/*";
                break;
        }
        return mimeType;
    }

    @Override
    public String toString() {
        return "UploadFileRequest{" +
                "mPreUploadInfo=" + mPreUploadInfo +
                '}';
    }
}
