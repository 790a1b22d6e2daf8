/*
 * Gathers static helpers the gallery screens call directly: a pick dialog that launches gallery,
 * camera or video capture, sharing and cropping, version and token checks, status bar tinting, and
 * a small audio flow. Media runs from playAudio or a caller through loadImage. loadImage maps a
 * URL to a local file named by its 32-hex digest, then either reports that file as cached or
 * queues a download whose listener posts EventBus events. Shared static state ties these together:
 * mediaMode and the path fields choose each event's type and payload, and downloadingPaths blocks
 * duplicate downloads. The playback flags and animation are shared by playAudio, the toggle and
 * playerListener.
 */
package com.zallato.gallery.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.hisun.phone.core.voice.util.Log4Util;
import com.zallato.gallery.R;
import com.zallato.gallery.activity.DeviceMomentActivity_;
import com.zallato.gallery.activity.ImageSelectionActivity_;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.media.AudioMetadata;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.videocapture.CaptureConfiguration;
import com.zallato.gallery.videocapture.VideoCaptureActivity;
import com.zallato.gallery.videocapture.presets.Quality;
import com.zallato.gallery.videocapture.presets.Resolution;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 存储一次性的大批量的工具函数
 *
 */
public class AppUtil {

    /**
     * Packs the mode and the serializable group into a Bundle and starts the device moment
     * activity with it.
     */
    public static void showDeviceMoment(Context context, Author group, int mode) {  //show device moment
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key_mode_moment", mode);
        bundle.putSerializable("bundle_key_group", group);
        AppUtil2.startActivity(context, DeviceMomentActivity_.class, bundle);
    }

    public static String buildApiUrl(String apiPath) {
        // The domain switches on whether FileUtil reports its test file; apiPath is appended
        // unchanged, so it must carry its own leading slash.
        String apiDomain = FileUtil.isTestFileExists() ? "http://api.cloud.example" : "http://api.gallery.example";
        return apiDomain + apiPath;
    }


    /**
     * Only request code 2000 yields a dialog, built with show type 2 so the video entry is hidden;
     * any other code returns null, so callers must check before using the view.
     */
    public static View showPickDialog(Activity activity, int requestCode, int reqCount, final PickCallback callback) {
        View dialogV = null;
        switch (requestCode) {
            case 2000:
                dialogV = showPickDialogWithCount(activity, requestCode, 2, reqCount, callback);
                break;
        }
        return dialogV;
    }

    /**
     * Uses the photo pick layout; showType and reqCount pass straight through.
     */
    public static View showPickDialogWithCount(final Activity activity, final int requestCode, int showType, final int reqCount, final PickCallback callback) {
        return inflatePickDialog(activity, requestCode, showType, reqCount, callback, R.layout.dlg_pick_photo);
    }

    /**
     * Inflates the layout with no parent and wires each entry to start an activity for result with
     * an offset request code, then call callback.onPicked. Example: requestCode 2000 gives 2001
     * for the gallery, 2002 for the camera and 2003 for video, so the caller's onActivityResult
     * must match those offsets.
     */
    public static View inflatePickDialog(final Activity activity, final int requestCode, int showType, final int reqCount, final PickCallback callback, int layoutResId) {
        AppLogger.logDebug("AppUtil:", "type:" + requestCode + ":show_type:" + showType + ":reqCount:" + reqCount);
        View rootV = LayoutInflater.from(activity).inflate(layoutResId, null);
        rootV.findViewById(R.id.pick_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05016");
                // The gallery entry opens the in-app image selection screen, passing reqCount as
                // the most photos that may be chosen.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setClass(activity, ImageSelectionActivity_.class);
                intent.putExtra("bundle_key_req_photo_count", reqCount);//key , value 多选时可以取最大值
                activity.startActivityForResult(intent, requestCode + 1);
                callback.onPicked();
            }
        });
        rootV.findViewById(R.id.take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05017");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Creates the camera directory when absent; mkdir makes only the last level, so
                // its parent must already exist.
                File photoDir = new File(FileUtil.getCameraDirectory().getAbsolutePath());
                if (!photoDir.exists()) {
                    photoDir.mkdir();
                }
                // The photo gets a fresh jpg name in that directory, and its Uri is posted on
                // EventBus before the camera starts so a subscriber knows where the picture will
                // be written.
                File out = new File(photoDir, FileUtil.getNewJpgFileName());
                final Uri outputUri = Uri.fromFile(out);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                EventBus.getDefault().post(new Events.UriEvent(outputUri));
                activity.startActivityForResult(intent, requestCode + 2);
                callback.onPicked();
            }
        });
        // showType 1 shows and wires the video entry, 2 and 3 hide it, and any other value leaves
        // the layout's own visibility with no video listener.
        switch (showType) {
            case 1:
                //ShowType为1时，显示摄像入口
                rootV.findViewById(R.id.take_video).setVisibility(View.VISIBLE);
                rootV.findViewById(R.id.take_video).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Capture is set to 480p at high quality, with 8 and -1 passed as duration
                        // and quantity, and the configuration travels as an intent extra.
                        final CaptureConfiguration config = buildCaptureConfiguration(Resolution.RES_480P, Quality.HIGH, 8, -1);
                        Intent intent = new Intent(activity, VideoCaptureActivity.class);
                        AppLogger.logDebug("AppUtil:", "CaptureConfiguration config : " + config);
                        intent.putExtra("com.jmolsmobile.extracaptureconfiguration", config);
                        activity.startActivityForResult(intent, requestCode + 3);
                        callback.onPicked();
                    }
                });
                break;
            case 2:
                //ShowType为2时，不显示摄像入口

                rootV.findViewById(R.id.take_video).setVisibility(View.GONE);

                break;
            case 3:
                //ShowType为3时，不显示摄像入口

                rootV.findViewById(R.id.take_video).setVisibility(View.GONE);

                break;
            default:
                break;
        }
        return rootV;
    }

    /**
     * Passes its four arguments to the CaptureConfiguration constructor in the same order.
     */
    private static CaptureConfiguration buildCaptureConfiguration(Resolution res, Quality quality, int duration, int quantity) {
        return new CaptureConfiguration(res,quality,duration,quantity);
    }

    /**
     * Invoked right after any dialog entry has launched its activity.
     */
    public interface PickCallback {
        public void onPicked();
    }


    /**
     * Title, text and comment all use text, or the app name when text is empty, while url fills
     * the title link, link and site link. SSO is turned off for authorisation, a platform is set
     * only when one is given, and the classic theme is shown in dialog mode.
     */
    public static void shareContent(Activity activity, String platform, String imagePath, String text, String url) {
        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05083");

        // ShareSDK is initialised on every call, before the share object is built.
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        String title = TextUtils.isEmpty(text) ? activity.getString(R.string.app_name) : text;
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(title);
        // imagePath是图片的本地路径
        oks.setImagePath(imagePath);
        oks.setUrl(url);
        oks.setComment(title);
        // site是分享此内容的网站名称
        oks.setSite(activity.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);
        if (!TextUtils.isEmpty(platform)) {
            oks.setPlatform(platform);
        }
        // 启动分享GUI
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.show(activity);
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 100 by 100 pixels, written as JPEG to
     * outputUri instead of returned in the intent; the result arrives under request code 100.
     */
    public static void cropImage(Activity activity, String filePath, Uri outputUri) {
        AppLogger.logDebug("AppUtil:", "sourcePath :  , outputUri : " + outputUri);
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 100);
            intent.putExtra("outputY", 100);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            activity.startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException anfe) {
            // With no activity for the crop action, a short toast is shown and nothing is started.
            Toast.makeText(activity, "Your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns AppUtil2's digest of the file unchanged, logging it with the path.
     */
    public static String fileMd5Key(String filePath) {
        String md5 = AppUtil2.fileMd5(filePath);
        AppLogger.logDebug("AppUtil:", "genFileMd5Key:" + md5 + ":filePath:" + filePath);
        return md5;
    }

    /**
     * Returns the first run of 32 hex characters in the path, or the path itself when there is
     * none. Example: a path ending in a folder name, then 32 hex digits, then ".jpg" yields just
     * those 32 digits; a longer hex run yields its first 32 characters.
     */
    public static String extractMd5(String originPath) {
        Pattern pattern = Pattern.compile("[a-fA-F0-9]{32}");
        Matcher m = pattern.matcher(originPath);
        if (m.find()) {
            final String md5 = m.group(0);
            AppLogger.logDebug("AppUtil:", "originPath:" + originPath + "...md5:" + md5);
            originPath = md5;
        } else {
            AppLogger.logDebug("AppUtil:", "......md5:空......");
        }
        return originPath;
    }

    /**
     * Holds the mode of the latest loadImage call. Each download takes its own copy when it
     * starts.
     */
    public static int mediaMode = 0;

    /** Files being downloaded; shutdownThreadPool forgets them along with the pool. */
    public static final Set<String> downloadingPaths = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Mode 1 uses the download folder with a .jpg suffix, mode 2 the A folder and mode 3 the V
     * folder, both without a suffix. Results go out as NoticeEvent for mode 1, ContentEvent for
     * mode 2 and InfoEvent for mode 3. Codes: -3 when the file exists, -1 when a download
     * finishes, -2 when creation or download fails, -4 when a mode 3 download starts, -5 for mode
     * 3 progress. context is touched only in mode 1, so other modes accept null.
     */
    public static void loadImage(Context context, String imageUrl,int mode){
        // Must be set before downloadFile runs, since that method copies it for its listener.
        mediaMode = mode;
        String md5 = extractMd5(imageUrl);
        File localFile = null;
        String parentDir = "";
        String suffix = "";
        switch (mode) {
            case 1:
                parentDir = FileUtil.getDownloadDirectory().getAbsolutePath();
                suffix = ".jpg";
                break;
            case 2:
                parentDir = FileUtil.getAFolder().getAbsolutePath();
                break;
            case 3:
                parentDir = FileUtil.getVFolder().getAbsolutePath();
                break;
        }
        localFile = new File(parentDir, md5 + suffix);
        // A download already running for this file posts its own result.
        if (downloadingPaths.contains(localFile.getAbsolutePath())) {
            return;
        }
        // Any existing file counts as cached, whatever its size; while a download for it runs, the
        // guard above returns first, so a partly written file is never reported.
        if (localFile.exists()) {
            switch (mode) {
                case 1:
                    EventBus.getDefault().post(new Events.NoticeEvent(-3, localFile.getAbsolutePath(), photoPath));
                    break;
                case 2:
                    EventBus.getDefault().post(new Events.ContentEvent(-3, localFile.getAbsolutePath(), avatarPath));
                    break;
                case 3:
                    EventBus.getDefault().post(new Events.InfoEvent(-3, localFile.getAbsolutePath(), videoPath));
                    break;
                default:
                    break;
            }
        } else {
            // Mode 1 shows a toast and mode 3 posts -4 with an empty path before the download
            // starts; mode 2 starts silently.
            try {
                switch (mode) {
                    case 1:

                        Toast.makeText(context, context.getResources().getString(R.string.img_show_isdownloading), Toast.LENGTH_SHORT).show();

                        break;
                    case 3:
                        EventBus.getDefault().post(new Events.InfoEvent(-4, "", videoPath));

                        break;
                    default:
                        break;
                }
                // The empty file is created before the download. A later call for the same URL
                // is ignored while this download runs, and a failed download removes the file.
                localFile.createNewFile(); //create file for download
                downloadFile(imageUrl, localFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                switch (mode) {
                    case 1:
                        EventBus.getDefault().post(new Events.NoticeEvent(-2, localFile.getAbsolutePath(), photoPath));
                        break;
                    case 2:
                        EventBus.getDefault().post(new Events.ContentEvent(-2, localFile.getAbsolutePath(), avatarPath));
                        break;
                    case 3:
                        EventBus.getDefault().post(new Events.InfoEvent(-2, localFile.getAbsolutePath(), videoPath));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The callback routes by the mode taken from mediaMode when the download starts and the static
     * path fields as they stand when it fires.
     */
    private static void downloadFile(String imageUrl, final String filePath) {
        final int mode = mediaMode;
        // Registered before the request is queued, so a loadImage call for the same file while the
        // request waits is ignored.
        downloadingPaths.add(filePath);
        // Queues a high priority request on the application's download manager that writes
        // straight to filePath; the listener below releases the path and reports the outcome.
        GalleryApplication.getThreadPool().add(new com.thin.downloadmanager.DownloadRequest(Uri.parse(imageUrl)).setDestinationURI(Uri.parse(filePath)).setPriority(com.thin.downloadmanager.DownloadRequest.Priority.HIGH)
                .setDownloadListener(new com.thin.downloadmanager.DownloadStatusListener() {

                    @Override
                    public void onDownloadComplete(int id) { // 下载成功
                        AppLogger.logDebug("AppUtil:", "下载成功id:" + id +"...mode:"+mode);
                        // The path is released before posting, so a loadImage call triggered by
                        // this event finds the file and reports it as cached instead of returning
                        // early.
                        downloadingPaths.remove(filePath);
                        switch (mode) {
                            case 1:

                                EventBus.getDefault().post(new Events.NoticeEvent(-1, filePath, photoPath));

                                break;
                            case 2:
                                EventBus.getDefault().post(new Events.ContentEvent(-1, filePath, avatarPath));

                                break;
                            case 3:
                                EventBus.getDefault().post(new Events.InfoEvent(-1, filePath, videoPath));

                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) { // 下载失败
                        AppLogger.logDebug("AppUtil:", "下载失败id:" + id +"...mode:"+mode+"...errorCode:"+errorCode+"...errorMessage:"+errorMessage);
                        // The partial file is deleted before the path is released, so a retry
                        // doesn't mistake the leftover file for a finished download.
                        new File(filePath).delete();
                        downloadingPaths.remove(filePath);
                        switch (mode) {
                            case 1:

                                EventBus.getDefault().post(new Events.NoticeEvent(-2, filePath, photoPath));

                                break;
                            case 2:
                                EventBus.getDefault().post(new Events.ContentEvent(-2, filePath, avatarPath));

                                break;
                            case 3:
                                EventBus.getDefault().post(new Events.InfoEvent(-2, filePath, videoPath));

                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, int progress) {
                        AppLogger.logDebug("AppUtil:", "下载中id:" + id +"...mode:"+mode+"...totalBytes:"+totalBytes+"...progress:"+progress);
                        // Only mode 3 reports progress: event -5 with the progress value as text
                        // in the path slot.
                        switch (mode) {
                            case 3:
                                EventBus.getDefault().post(new Events.InfoEvent(-5, progress + "", videoPath));
                                break;
                            default:
                                break;
                        }
                    }

                }));
    }
    /**
     * 取sp中当前的所有以”token:“为前缀的key值，根据他们创建的时间算出他们是否超过24小时，如过超过24小时，则删除它
     */
    public static void clearExpiredTokens() {
        // Keys are collected first and removed after the loop, so the map returned by getAll is
        // not touched while it is iterated.
        List<String> removeKeys = new ArrayList<String>();
        Map<String, ?> tokenLists = GalleryApplication.preferences.getAll();
        for (Map.Entry<String, ?> entry : tokenLists.entrySet()) {
            if (entry.getKey().startsWith("token:")) {
                // Values under token: keys must be numeric start times in milliseconds;
                // Long.parseLong throws NumberFormatException otherwise and the sweep stops.
                long tokenBeginTime = Long.parseLong(entry.getValue().toString());
                long allreadyTime = System.currentTimeMillis() - tokenBeginTime;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms; a token written 86,400,001 ms ago is
                // removed, one exactly 86,400,000 ms old stays.
                long expiredTime = (24 * 60) * 60 * 1000;//一天24小时
                if (allreadyTime > expiredTime) {
                    removeKeys.add(entry.getKey());
                }
            }
        }

        for (String key : removeKeys) {
            // Each removal opens its own editor and commits synchronously, one write per expired
            // key.
            GalleryApplication.preferences.edit().remove(key).commit();
        }
    }

    // getVersion of app
    public static String getAppVersionName(Context context) {
        // Falls back to the unknown version string when the package lookup fails.
        String appVersion = context.getString(R.string.set_version_unknown);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logDebug("AppUtil:", "" + e);
        }
        AppLogger.logDebug("AppUtil:", "getAppVersion:" + appVersion);
        return appVersion;
    }

    public static int getAppVersionCode(Context context){
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logDebug("AppUtil:", "" + e);
        }
        AppLogger.logDebug("AppUtil:", "versionCode:" + versionCode);
        return versionCode;
    }

    /**
     * 将请求路径、授权信息与当前时间拼接后生成签名
     *
     * @param apiUri
     * @return 签名
     */
    public static String generateSignature(String apiUri) {
        // The current time is part of the input, so two calls for the same path a millisecond
        // apart give different digests; only apiUri is logged, not the authorization.
        String prepareStr = apiUri + GalleryApplication.getAuthorization() + String.valueOf(System.currentTimeMillis());
        AppLogger.logDebug("AppUtil:", "prepare:" + apiUri);
        return AppUtil2.md5Hex(prepareStr);
    }

    //==============================================语音相关


    public static boolean isPlaying = false;

    /**
     * Set by toggleAudioPlayback before it requests the clip; while true, later toggles only log
     * and skip loading.
     */
    public static boolean isDownloading = false;

    /**
     * Frame animation of the view that last started playback; resetPlayingAnimation rewinds it to
     * frame 0 and clears the reference.
     */
    public static AnimationDrawable playingAnimation = null;

    /**
     * src of the last clip started; playAudio compares against it to choose between toggling and
     * switching clips.
     */
    public static String currentAudioSrc;

    /**
     * Third argument of every mode 1 NoticeEvent.
     */
    public static String photoPath;

    /**
     * Third argument of every mode 3 InfoEvent.
     */
    public static String videoPath;


    /**
     * Third argument of every mode 2 ContentEvent; playAudio overwrites it on each call.
     */
    public static String avatarPath;

    /**
     * The same clip toggles between play and stop; a different clip first stops the player and
     * resets the old animation, then starts the new one.
     */
    public static void playAudio(final int backgroundResourceId,final int backgroundId , final View view, final AudioMetadata audio,String avatarPath) {
        AppUtil.avatarPath = avatarPath;
        if (audio.src.equals(currentAudioSrc)) {
            toggleAudioPlayback(backgroundResourceId,backgroundId, view, audio);
        } else {
            stopAudioPlayback();
            startAudioPlayback(backgroundResourceId,backgroundId, view, audio);
        }
    }

    public static void startAudioPlayback(final int backgroundResourceId,final int backgroundId,final View view, AudioMetadata audio) {
        // 播放之前，设置为 正在播放过程
        isPlaying = true;
        // The value -1111111 in either id skips the icon swap and leaves playingAnimation
        // unchanged; otherwise the drawable set from backgroundId must be an AnimationDrawable or
        // the cast throws ClassCastException.
        if (backgroundResourceId != -1111111 && backgroundId != -1111111){
            ((ImageView) view.findViewById(backgroundResourceId)).setImageResource(backgroundId);
            playingAnimation = (AnimationDrawable) ((ImageView) view.findViewById(backgroundResourceId)).getDrawable();
        }
        // Mode 2 keeps audio in the A folder and never shows a toast, so a null context is
        // allowed; the outcome comes back as a ContentEvent carrying the file path.
        loadImage(null, audio.src,2);
        // Recorded after the load request, so the next playAudio with the same src takes the
        // toggle path.
        currentAudioSrc = audio.src;
    }

    public static void stopAudioPlayback() {
        AudioPlayer.getInstance().stop();
        resetPlayingAnimation();
    }

    /**
     * When playing, stops and clears isPlaying. Otherwise it marks playing and, unless a load is
     * already flagged, swaps in the animation and requests the clip in mode 2, as
     * startAudioPlayback does.
     */
    public static void toggleAudioPlayback(final int backgroundResourceId,final int backgroundId , final View view, AudioMetadata audio) {
        if (isPlaying) {
            AppLogger.logDebug("AppUtil:", "正在播放过程，点击停止");
            stopAudioPlayback();
            isPlaying = false;
        } else {
            isPlaying = true;
            if (isDownloading){
                AppLogger.logDebug("AppUtil:", "正在下载音频文件");
            }else {
                // 标记为正在下载
                isDownloading = true;
                if (backgroundResourceId != -1111111 && backgroundId != -1111111){
                    ((ImageView) view.findViewById(backgroundResourceId)).setImageResource(backgroundId);
                    playingAnimation = (AnimationDrawable) ((ImageView) view.findViewById(backgroundResourceId)).getDrawable();
                }
                loadImage(null, audio.src,2);
                currentAudioSrc = audio.src;
            }

        }
    }

    /**
     * Starts the captured animation when the player reports a start and rewinds it on completion,
     * keeping isPlaying in step.
     */
    public static AudioPlayer.PlayListener playerListener = new AudioPlayer.PlayListener() {
        @Override
        public void onPlayStart(String url) {
            AppLogger.logDebug("AppUtil:", "onPlay:" + playingAnimation);
            startPlayingAnimation();
            isPlaying = true;
        }

        @Override
        public void onPlayComplete(String url) {
            AppLogger.logDebug("AppUtil:", "onPlayComplete:" + playingAnimation);
            resetPlayingAnimation();
            isPlaying = false;
        }
    };


    /**
     * selectDrawable(0) before stop leaves the icon on its first frame, not wherever the animation
     * halted; the reference is then dropped so a later start cannot restart this view's animation.
     */
    public static void resetPlayingAnimation() {
        if (playingAnimation != null) {
            playingAnimation.selectDrawable(0);
            playingAnimation.stop();
        }
        playingAnimation = null;
    }

    /**
     * Does nothing when no animation was captured.
     */
    public static void startPlayingAnimation() {
        if (playingAnimation != null) {
            playingAnimation.start();
        }
    }


    public static long[] recentTimes = new long[2];

    // 双击事件检测
    public static long[] doubleClickTimes = new long[]{0, 0};

    /**
     * Slides a two-slot window: slot 1 moves to slot 0 and the current uptime goes into slot 1.
     * Example: {0, 1500} after a click at 1800 becomes {1500, 1800}, a 300 ms gap for callers to
     * compare with their threshold; uptime ignores wall-clock changes.
     */
    public static void recordClickTime() {
        System.arraycopy(doubleClickTimes, 1, doubleClickTimes, 0, doubleClickTimes.length - 1);
        doubleClickTimes[doubleClickTimes.length - 1] = SystemClock.uptimeMillis();
        AppLogger.logDebug("AppUtil:", "twoTimes[0] : " + doubleClickTimes[0] + "...twoTimes[1] : " + doubleClickTimes[1]);
    }

    // 刷新列表检测
    public static long[] refreshTimes = new long[]{0, 0};

    /**
     * Same two-slot window as recordClickTime, kept separately for refreshes.
     */
    public static void recordRefreshTime() {
        System.arraycopy(refreshTimes, 1, refreshTimes, 0, refreshTimes.length - 1);
        refreshTimes[refreshTimes.length - 1] = SystemClock.uptimeMillis();
        AppLogger.logDebug("AppUtil:", "twoTimesForMessageRefresh[0] : " + refreshTimes[0] + "...twoTimesForMessageRefresh[1] : " + refreshTimes[1]);
    }


    /**
     * @return mobileUniqueId
     */
    public static String getMobileUniqueId() {
        // Returns the application username as the unique id.
        String mobileUniqueId = GalleryApplication.getUsername();
        AppLogger.logDebug("AppUtil:", "mobile_unique_id:" + mobileUniqueId);
        return mobileUniqueId;
    }

    /**
     * @return userAgent
     */
    public static String buildUserAgent() {
        // Fields are joined by semicolons: "Android", the OS release, brand and model joined by
        // "-", the separator and the current epoch milliseconds, each followed by ";". Example:
        // release 9, brand B, model M1 gives "Android;9;B-M1; ;<millis>;".
        String userAgent = "Android;" + getOsVersion() + ";" + getDeviceBrand() + "-" + getDeviceModel() +
                ";";
        userAgent += getUaSeparator() + ";" + System.currentTimeMillis() + ";";
        Log4Util.d("AppUtil:", "User_Agent : " + userAgent);
        return userAgent;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * The single space it returns sits between two semicolons in the user agent.
     */
    public static String getUaSeparator() {
        return " ";
    }

    /**
     * Walks May from day 1 on a scratch Calendar, counting Sundays, and stops at the second; the
     * result is whether today's date equals that day. Example: if May 1 is a Saturday, Sundays
     * fall on the 2nd and 9th, so only May 9 returns true. Any other month returns false at once.
     */
    public static boolean isMothersDay() { // 判断今天是否为五月的第二个星期日（母亲节）
        boolean isMothersDay = false;
        Calendar currentDate = Calendar.getInstance();
        int maxDate = currentDate.getActualMaximum(Calendar.DATE);
        AppLogger.logDebug("AppUtil:", "max date:" + maxDate + ":month:" + currentDate.get(Calendar.MONTH));
        if (currentDate.get(Calendar.MONTH) == Calendar.MAY) {
            for (int i = 1, weekSum = 0; i <= maxDate; i++) {
                // Setting DATE changes currentDate, which is why today's date is read from a fresh
                // Calendar below.
                currentDate.set(Calendar.DATE, i);
                if (currentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    weekSum ++;
                    if (weekSum == 2) {
                        Calendar today = Calendar.getInstance();
                        AppLogger.logDebug("AppUtil:", "i:" + i +":today date:"+today.get(Calendar.DATE));
                        isMothersDay = today.get(Calendar.DATE) == i;
                        break;
                    }
                }
            }
            return isMothersDay;

        } else {
            return isMothersDay;
        }

    }


    /**
     * @param shareType
     * @return iconRes
     */
    public static int getShareIconRes(int shareType) {
        // 8 maps to icon_wx and 16 to icon_qq; any other value returns 0.
        int iconRes = 0;
        switch (shareType) {
            case 8:
                iconRes = R.drawable.icon_wx;
                break;
            case 16:
                iconRes = R.drawable.icon_qq;
                break;
        }
        return iconRes;
    }

    /**
     * Tints with getDefaultBarColor.
     */
    public static void applyDefaultStatusBar(Activity activity) {
        setStatusBarColor(activity,getDefaultBarColor());
    }

    /**
     * The translucent flag is applied only on API 19 and above, but the tint runs on every level.
     * color is a color resource id.
     */
    public static void setStatusBarColor(Activity activity, int color){
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatusBar(activity, true);
        }
        // A new tint manager is created on every call, with status bar tinting enabled and the
        // given resource applied.
        SystemBarTintManager tint = new SystemBarTintManager(activity);
        tint.setStatusBarTintEnabled(true);
        tint.setStatusBarTintResource(color);
    }

    @TargetApi(19)
    private static void setTranslucentStatusBar(Activity activity, boolean on) {
        Window w = activity.getWindow();
        WindowManager.LayoutParams winParams = w.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        w.setAttributes(winParams);
    }

    public static int getDefaultBarColor() {
        // The same test-file switch as buildApiUrl chooses between the two bar colors.
        return FileUtil.isTestFileExists() ? R.color.bg_blue_solid : R.color.ssy_actionbar_bg_color;
    }

    public static boolean isTokenExpired(){
        // expires_in is stored in seconds and the login time in milliseconds, hence the factor of
        // 1000. Example: expires_in 7200 with a login 7,200,000 ms ago gives differ >= 7,200,000,
        // so the token is expired; with neither key stored, both default to 0 and the token also
        // counts as expired.
        long expired = GalleryApplication.preferences.getLong("pref_key_expires_in",0L);
        long loginTime = GalleryApplication.preferences.getLong("pref_key_login_time",0L);
        long differ = System.currentTimeMillis() - loginTime;
        AppLogger.logDebug("AppUtil:","expired:"+expired + ":loginTime:"+loginTime + ":diff:"+differ);
        return differ >= expired * 1000;
    }

    /**
     * Reads a string from the application's manifest meta-data. Returns "" when the lookup throws,
     * including when the app has no meta-data bundle, and null when the bundle has no string under
     * key.
     */
    public static String getMetaDataString(String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = GalleryApplication.getAppContext().getPackageManager()
                    .getApplicationInfo(GalleryApplication.getAppContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key);

        } catch (Exception e) {
            AppLogger.logDebug("AppUtil:", e.toString());
        }
        return value;
    }




}
