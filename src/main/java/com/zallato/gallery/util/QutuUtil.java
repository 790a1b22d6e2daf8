/*
 * Manages local files for Qutu templates and background music and downloads whatever is missing.
 * Files live under FileUtil's Qutu directory in template, music and per-user folders, each created
 * on first access. downloadQutu queues at most one download per call, template first, and records
 * its id in a static map; the shared listener looks the id up to post QutuDownloadEvent progress,
 * completion and failure events on the default EventBus, removing the entry on completion or
 * failure. isTemplateReady requires both files and deletes a template whose length disagrees with
 * the expected one.
 */
package com.zallato.gallery.util;

import android.net.Uri;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.entity.qutu.QutuDownInfo;
import com.zallato.gallery.event.Events;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class QutuUtil {
    /**
     * Maps ids returned by the download pool to what each download fetches; entries are added in
     * downloadQutu and removed on completion or failure.
     */
    private static Map<Integer, QutuDownInfo> q_down_ids = new HashMap<Integer, QutuDownInfo>();
    private static DownloadStatusListener downloadListener = new DownloadStatusListener() {
        @Override
        public void onDownloadComplete(int downloadID) {
            AppLogger.logDebug("QutuUtil:", "onDownloadComplete:id:" + downloadID);
            QutuDownInfo qutuDownInfo = q_down_ids.remove(downloadID);
            // Progress is fixed at 100 and the last argument is 2 here, against 1 for start and
            // progress events and 0 for failure.
            Events.QutuDownloadEvent event = new Events.QutuDownloadEvent(qutuDownInfo.qutu_id, qutuDownInfo.digest, 100, qutuDownInfo.resType, 2);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onDownloadFailed(int downloadID, int errorCode, String errorMessage) {
            AppLogger.logDebug("QutuUtil:", "onDownloadFailed:id:" + downloadID+":errorCode:"+errorCode+":errorMessage:"+errorMessage);
            QutuDownInfo qutuDownInfo = q_down_ids.remove(downloadID);
            File file = null;
            // The file at the destination is deleted, resType 0 meaning the template zip and 1 the
            // music file, so a later check sees it as missing; other resType values delete
            // nothing.
            if(qutuDownInfo != null) {
                switch (qutuDownInfo.resType) {
                    case 0:
                        file = templateFile(zipName(qutuDownInfo.digest));
                        break;
                    case 1:
                        file = musicFile(qutuDownInfo.digest);
                        break;
                    default:
                        break;
                }
                if(file != null && file.exists()) {
                    file.delete();
                }

                Events.QutuDownloadEvent event = new Events.QutuDownloadEvent(qutuDownInfo.qutu_id, qutuDownInfo.digest, 0, qutuDownInfo.resType, 0);
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onProgress(int downloadId, long totalBytes, int progress) {
            QutuDownInfo qutuDownInfo = q_down_ids.get(downloadId);

            if(qutuDownInfo != null ) {
                Events.QutuDownloadEvent event = new Events.QutuDownloadEvent(qutuDownInfo.qutu_id, qutuDownInfo.digest, progress, qutuDownInfo.resType, 1);
                EventBus.getDefault().post(event);
            }
        }
    };

    /**
     * Reference size, 640 by 400, that computeScale measures against.
     */
    public static float designWidth = 640;
    public static float designHeight = 400;

    public static File templateFile(String tag) {
        File templateDir = new File(FileUtil.getQutuDirectory(), "template");
        if(!templateDir.exists()) templateDir.mkdirs();
        return new File(templateDir, tag);
    }

    public static File musicFile(String tag) {
        File musicDir = new File(FileUtil.getQutuDirectory(), "music");
        if(!musicDir.exists()) musicDir.mkdirs();
        return new File(musicDir, tag);
    }

    public static File userDir() {
        File userDir = new File(FileUtil.getQutuDirectory(), "user");
        if(!userDir.exists()) userDir.mkdirs();
        // Named by the current username, so each user gets a separate folder.
        File user = new File(userDir, GalleryApplication.getUsername());
        if(!user.exists()) user.mkdirs();
        return user;
    }
    public static boolean hasUserFile(String tag) {
        File file = new File(userDir(), tag);
        return file.exists();
    }
    public static File userFile(String tag) {
        return new File(userDir(), tag);
    }

    private static String zipName(String digest) {
        return digest + ".zip";
    }

    public static boolean isTemplateReady(Qutu qutu) {
        boolean ready = false;
        File templateFile = templateFile(zipName(qutu.shape.digest));
        if (templateFile.exists()) {//判断模板文件、音频文件是否都存在
            long length = templateFile.length();
            // A non-positive expected length skips the size check; a mismatched template is
            // deleted and false returned, so the next downloadQutu fetches it again.
            if(qutu.shape.length>0 && length != qutu.shape.length) {
                boolean delete = templateFile.delete();
                AppLogger.logDebug("QutuUtil:", "Template file exist ,but length " + length + " is error ,so delete file:" + delete + " ,right length is " + qutu.shape.length);
            } else {
                File musicFile = musicFile(qutu.background_music.digest);
                if (musicFile.exists()) {
                    ready = true;
                }
            }
        }
        return ready;
    }

    public static void downloadQutu(Qutu qutu) {
        File templateFile = templateFile(zipName(qutu.shape.digest));
        File musicFile = musicFile(qutu.background_music.digest);
        //下载模板、音频
        if(!AppUtil2.isNetworkAvailable()) {
            GalleryApplication.getInstance2().showToast(R.string.network_is_not_avaiable);
            return;
        }
        // Only one file is queued per call: while the template is missing, the music waits for a
        // later call even if it is missing too.
        if (!templateFile.exists()) {
            Events.QutuDownloadEvent event = new Events.QutuDownloadEvent(qutu.id, qutu.shape.digest, 0, 0, 1);
            EventBus.getDefault().post(event);
            int down_id = enqueueDownload(qutu.shape.src, templateFile);
            q_down_ids.put(down_id, new QutuDownInfo(qutu.id, qutu.shape.digest, 0));
        } else if (!musicFile.exists()) {
            Events.QutuDownloadEvent event = new Events.QutuDownloadEvent(qutu.id, qutu.background_music.digest, 0, 1, 1);
            EventBus.getDefault().post(event);
            int d_ID = enqueueDownload(qutu.background_music.audio, musicFile);
            q_down_ids.put(d_ID, new QutuDownInfo(qutu.id, qutu.background_music.digest, 1));
        }
    }
    /**
     * Queues at high priority with the shared listener and returns the id the pool assigns, which
     * keys q_down_ids.
     */
    private static int enqueueDownload(String sourceUrl, File destFile) {
        Uri videoUri = Uri.parse(sourceUrl);

        Uri destinationUri = Uri.fromFile(destFile);

        DownloadRequest downloadRequest = new DownloadRequest(videoUri)
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(downloadListener);

        return GalleryApplication.getThreadPool().add(downloadRequest);
    }

    public static float computeScale(int w, int h) {
        // Takes the smaller ratio so the whole design fits inside w by h: 1280 by 600 gives
        // min(2.0, 1.5) = 1.5.
        return Math.min(w / designWidth, h / designHeight);
    }
}
