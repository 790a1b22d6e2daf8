/*
 * Wraps the app's network fetches plus two housekeeping jobs. The three fetch methods share one
 * pattern. When the stored token has expired and the request needs one, they post a SimpleEvent on
 * the default EventBus and do not run the request. Otherwise they hand the request, its cache key
 * and an expiry value to the application's SpiceManager, which reports back to the given listener.
 * fetchContacts also posts any cached contacts first. copyVideoFile copies an upload's video into
 * the video folder, and sendLogReport mails log files at most once every five minutes, keeping the
 * last attempt time in shared preferences.
 */
package com.zallato.gallery.service;

import android.util.Log;

import de.greenrobot.event.EventBus;

import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util2.DateUtils;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.entity.moment.UploadMomentInfo;
import com.zallato.gallery.entity.netdata.NetContactsData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.listener.GetContactsRequestListener;
import com.zallato.gallery.network.listener.GetMomentOfHomeDefendRequestListener;
import com.zallato.gallery.network.listener.GetMomentRequestListener;
import com.zallato.gallery.network.request.GetContactsByTypeRequest;
import com.zallato.gallery.network.request.GetMomentOfHomeDefendRequest;
import com.zallato.gallery.network.request.GetMomentRequest;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.FileUtil;
import com.zallato.gallery.util.MailSender;
import com.zallato.gallery.util.log.LogFileManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class ApiService {

    private static final String TAG = "ApiService:";

    /**
     * Marks the request as a refresh before executing it, and passes -1 as the cache expiry when
     * refreshing and 0 otherwise. In the SimpleEvent branch nothing is executed, so the listener
     * gets no callback at all.
     */
    public void fetchMoment(final GetMomentRequest request, final GetMomentRequestListener listener, boolean refresh) {
        if (AppUtil.isTokenExpired() && request.needToken()) {
            EventBus.getDefault().post(new Events.SimpleEvent());
        } else {
            request.setIsRefresh(refresh);
            GalleryApplication.getInstance2().getSpiceManager().execute(request, request.getCacheKey(), refresh ? -1L : 0L, listener);
        }
    }

    /**
     * Same token check and expiry choice as fetchMoment, for the home-defend request and listener
     * types.
     */
    public void fetchHomeDefendMoment(final GetMomentOfHomeDefendRequest request, final GetMomentOfHomeDefendRequestListener listener, boolean refresh) {
        if (AppUtil.isTokenExpired() && request.needToken()) {
            EventBus.getDefault().post(new Events.SimpleEvent());
        } else {
            request.setIsRefresh(refresh);
            GalleryApplication.getInstance2().getSpiceManager().execute(request, request.getCacheKey(), refresh ? -1L : 0L, listener);
        }
    }

    /**
     * Reads the cache synchronously by blocking on the future from getDataFromCache, so the
     * calling thread waits for it. Any of the three caught exceptions is only printed and leaves
     * oldNetContacts null, in which case only the network request runs.
     */
    public void fetchContacts(GetContactsByTypeRequest request, GetContactsRequestListener listener) {
        if (AppUtil.isTokenExpired() && request.needToken()) {
            EventBus.getDefault().post(new Events.SimpleEvent());
        } else {
            String cacheKey = request.getCacheKey();
            NetContactsData oldNetContacts = null;
            try {
                oldNetContacts = (NetContactsData) GalleryApplication.getInstance2().getSpiceManager().getDataFromCache(NetContactsData.class, cacheKey).get();
            } catch (CacheLoadingException cacheException) {
                cacheException.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (oldNetContacts != null) {
                AppLogger.logDebug(TAG, "oldNetContact is not null ,so post event to UI.");
                // Posts the cached list under the request's cache key before the network call, so
                // subscribers get the old data first and the listener gets the network result
                // afterwards.
                EventBus.getDefault().post(new Events.ContactsEvent(cacheKey, oldNetContacts.data));
            }
            // The expiry is always -1 here, whether or not a cached copy was found.
            GalleryApplication.getInstance2().getSpiceManager().execute(request, request.getCacheKey(), -1L, listener);
        }

    }

    /**
     * 复制视频文件到视频目录
     */
    public void copyVideoFile(UploadMomentInfo uploadMomentInfo) {
        // Takes the first upload entry as the video and the second as the thumbnail, so a list
        // with fewer than two entries throws IndexOutOfBoundsException. The thumbnail path is only
        // logged.
        String videoPath = uploadMomentInfo.mUploadInfoList.get(0).mUploadInfo.mFilePath;
        String thumbnailPath = uploadMomentInfo.mUploadInfoList.get(1).mUploadInfo.mFilePath;
        String videoPathNew = FileUtil.getVFolder().getAbsolutePath() + "/" + AppUtil.fileMd5Key(videoPath);
        AppLogger.logDebug(TAG, "mVideoPath : " + videoPath + " ... mThumbnailPath : " + thumbnailPath + " ... mVideoPathNew : " + videoPathNew);
        File fileOld = new File(videoPath);
        File fileNew = new File(videoPathNew);
        try {
            // The target file is created before the source is checked, so a missing source still
            // leaves an empty file in the video folder. An IOException from creating it is logged
            // and swallowed, and the copy result is only logged.
            fileNew.createNewFile();
            if (fileOld.exists()) {
                boolean isSuccessOrNot = FileUtils.copyFile(videoPath, videoPathNew);
                AppLogger.logDebug(TAG, "isSuccessOrNot : " + isSuccessOrNot);
            }
        } catch (IOException e) {
            AppLogger.logDebug(TAG, "创建视频文件出错 e : " + e);
        }
    }

    /**
     * Rate-limits sending: PREF_KEY_REPORT_MAIL holds the time of the last attempt (0 if none),
     * and any failure resets it to 0 so the user can retry at once. Example: last attempt at 1 000
     * 000 ms and a call at 1 200 000 ms gives time 200 000, which is not above 300 000 (five
     * minutes), so only the "try later" toast appears.
     */
    public void sendLogReport(String title, int flag) {
        long nd = GalleryApplication.preferences.getLong("PREF_KEY_REPORT_MAIL", 0L);
        long time = System.currentTimeMillis() - nd;
        if (time > 1000 * 60 * 5) {
            GalleryApplication.getInstance2().showToast("正在发送...");
            // The time is stored before sending, so a second call made while a slow send is still
            // running is also refused.
            GalleryApplication.preferences.edit().putLong("PREF_KEY_REPORT_MAIL", System.currentTimeMillis()).apply();
            // appName holds the current time in the compact date format. It goes into the subject
            // and into the names of the two extra log files looked up below.
            String appName = DateUtils.formatNow(DateUtils.compactDateFormat);
            AppLogger.logDebug(TAG, AppLogger.getDeviceInfo());
            MailSender reporter = new MailSender();
            reporter.setBody(title);
            // Flag 1 gives a crash subject and flag 2 a usual one; any other value leaves the
            // subject unset.
            switch (flag) {
                case 1:
                    reporter.setSubject("相册用户" + GalleryApplication.getPreviousLoginName() + "日志(APP_crash_" + appName + ")");
                    break;
                case 2:
                    reporter.setSubject("相册用户" + GalleryApplication.getPreviousLoginName() + "日志(APP_usual_" + appName + ")");
                    break;
                default:
                    break;
            }
            try {
                // Each attachment is added only if its file exists, so a report can go out with no
                // attachments.
                if (new File(LogFileManager.getLogFilePath()).exists()) {
                    reporter.addAttachment(LogFileManager.getLogFilePath());
                }
                String log_qav = FileUtil.getSdPath() + "/tencent/imsdklogs/com/zallato/gallery/QAVSDK_" + appName + ".log";
                Log.d(TAG, "log_qav:" + log_qav);
                if (new File(log_qav).exists()) {
                    reporter.addAttachment(log_qav);
                }
                String log_imsdk = FileUtil.getSdPath() + "/tencent/imsdklogs/com/zallato/gallery/imsdk_" + appName + ".log";
                Log.d(TAG, "log_imsdk:" + log_imsdk);
                if (new File(log_imsdk).exists()) {
                    reporter.addAttachment(log_imsdk);
                }
                // send() runs on the calling thread. A false result and any exception both reset
                // the stored time to 0.
                if (reporter.send()) {
                    GalleryApplication.getInstance2().showToast("发送成功。");
                } else {
                    GalleryApplication.preferences.edit().putLong("PREF_KEY_REPORT_MAIL", 0L).apply();
                    GalleryApplication.getInstance2().showToast("发送失败。");
                }
            } catch (Exception e) {
                GalleryApplication.getInstance2().showToast("发送日志失败。");
                GalleryApplication.preferences.edit().putLong("PREF_KEY_REPORT_MAIL", 0L).apply();
                Log.e(TAG, "Could not send email", e);
            }
        } else {
            AppLogger.logDebug(TAG, "diff:" + time);
            GalleryApplication.getInstance2().showToast("请稍后再发送");
        }
    }
}
