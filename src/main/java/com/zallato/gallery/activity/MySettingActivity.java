/*
 * Settings screen where the user changes the profile picture, renames, changes the password,
 * toggles push notifications, clears the cache and logs out. Row clicks in onClick start pickers
 * or child screens, and their results come back through onActivityResult. There a picked or
 * captured photo is cropped, saved, renamed to the key from AppUtil.fileMd5Key, shown and
 * dispatched as an upload command. Background jobs report back as bus events, and the onEvent
 * methods dismiss dialogs and refresh the rows through updateHeadImage. The photo URI and crop
 * target are kept in fields across the pick, crop and upload steps, and the photo URI is also kept
 * in saved instance state.
 */
package com.zallato.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.app.PopupManager;
import com.zallato.gallery.entity.moment.UploadMomentInfo;
import com.zallato.gallery.entity.upload.UploadInfo;
import com.zallato.gallery.entity.upload.UploadStatusInfo;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.UpdateNicknameRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.FileUtil;
import com.zallato.gallery.util.MediaLibrary;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MySettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AppUtil.PickCallback {
    private static final String TAG = MySettingActivity.class.getSimpleName() + ":";
    MyActionbar actionBar;
    AppRow myInfoRow;
    AppRow renameRow;
    AppRow changePwdRow;
    AppRow notifySwitchRow;
    Button logoutButton;
    AppRow cleanCacheRow;

    /**
     * Source image for cropping: set by a picker result, by a UriEvent or from saved state; case
     * 2002 falls back to it when the result intent carries no data.
     */
    private Uri takePhotoUri;
    /**
     * The saved crop output, renamed to the key-based path before upload.
     */
    private File takePhotoFile;
    /**
     * Destination of the crop, chosen just before the crop starts; case 100 reads the cropped
     * image back through cropUri and rewrites it to this path.
     */
    private String cropFilePath;
    private Uri cropUri;
    private MediaLibrary uploadManager;
    /**
     * Progress dialog for the head-image upload; only the KeyEvent handler dismisses it.
     */
    private CommonDialog headProfileDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);

        // Initialised once here; case 2002 later uses it to have the media scanner index a
        // captured photo.
        uploadManager = MediaLibrary.getInstance();
        uploadManager.init(getApplicationContext());
    }

    /**
     * A background request finished; only the loading dialog is closed.
     */
    public void onEvent(Events.StatusTargetEvent event) {
        loadingDialog.dismiss();
    }

    /**
     * Closes the loading dialog and shows the event's text, skipping null or empty text.
     */
    public void onEvent(Events.TextValueEvent event) {
        loadingDialog.dismiss();

        AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + event.getText());
        if (!TextUtils.isEmpty(event.getText())) {
            showMessage(event.getText());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the capture URI so that, after the activity is recreated, case 2002 can still
        // fall back to it.
        outState.putParcelable("mTakePhotoUri", takePhotoUri);
        AppLogger.logDebug(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps a URI that is already set, for example by a UriEvent, rather than overwriting it
        // with the saved one.
        if (takePhotoUri == null) {
            takePhotoUri = savedInstanceState.getParcelable("mTakePhotoUri");
        }
        AppLogger.logDebug(TAG, "onRestoreInstanceState");
    }

    /**
     * Called from the subclass's onViewChanged once the view fields are bound. It wires the
     * listeners, shows the stored nickname and the push switch (which defaults to on when no
     * preference exists), and loads the stored head image.
     */
    void initViews() {
        actionBar.setMode(9,
                getString(R.string.myset_setting));

        myInfoRow.setOnClickListener(this);
        renameRow.setOnClickListener(this);
        cleanCacheRow.setOnClickListener(this);

        renameRow.getTextSS().setText(GalleryApplication.getNickname());

        changePwdRow.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        boolean enable = GalleryApplication.preferences.getBoolean("pref_key_push_notify", true);
        notifySwitchRow.getCheckSS().setChecked(enable);
        // The listener is attached after setChecked, so restoring the stored state does not fire
        // onCheckedChanged, rewrite the preference or send an analytics event.
        notifySwitchRow.getCheckSS().setOnCheckedChangeListener(this);

        //加载头像信息
        String mHeadImgPath = GalleryApplication.preferences.getString("", "");
        updateHeadImage(mHeadImgPath);

    }

    /**
     * A count of 9 closes this screen; other counts are ignored.
     */
    public void onEvent(Events.CountEvent event) {
        if (event.getCount() == 9) {
            finish();
        }
    }

    /**
     * A URI posted on the bus becomes the fallback capture target used by case 2002.
     */
    public void onEvent(Events.UriEvent event) {
        takePhotoUri = event.getUri();
    }

    /**
     * The head-image upload finished, so the blocking dialog opened in case 100 is closed. This
     * requires that showHeadProfileDialog has already run, since headProfileDialog is null until
     * then.
     */
    public void onEvent(Events.KeyEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucUpdateProfileHeadEvent");

        headProfileDialog.dismiss();
    }

    /**
     * Only uploads of media type 3, the type case 100 uses for head images, refresh the avatar
     * from the uploaded file's path.
     */
    public void onEvent(Events.UploadJsonEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucUploadFileEvent");

        UploadStatusInfo uploadStatusInfo = event.getUploadStatus();

        //上传头像
        if (uploadStatusInfo.mUploadInfo.mUploadMediaType == 3) {
            updateHeadImage(uploadStatusInfo.mUploadInfo.mFilePath);
        }
    }

    /**
     * The event title carries a local head-image path to display.
     */
    public void onEvent(Events.TitleEvent event) {
        AppLogger.logDebug(TAG, "*********************HeadImgPath : " + event.getTitle());

        updateHeadImage(event.getTitle());
    }

    /**
     * The rename succeeded. Passing null refreshes only the nickname text, because updateHeadImage
     * skips image loading for an empty path.
     */
    public void onEvent(Events.TagNameEvent event) {
        loadingDialog.dismiss();
        showToast(R.string.nickname_rename_ok);

        updateHeadImage(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    /**
     * Works in two passes: the first switch reacts to each request code and, for 2001 and 2002,
     * collects the chosen image path into filePaths. The second switch then starts a crop of the
     * first of those paths. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ArrayList<String> filePaths = new ArrayList<String>();
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 2:
                    // Code 2 is the nickname editor started in onClick. The row shows the
                    // URL-decoded name, while the raw string is stored in preferences and sent in
                    // UpdateNicknameRequest; the loading dialog stays up until a result event
                    // dismisses it.
                    if (AppUtil2.isNetworkAvailable()) {
                        String newName = data.getStringExtra("bundle_key_string_updated");
                        if (!TextUtils.isEmpty(newName)) {
                            //更新 userInfo
                            renameRow.getTextSS().setText(AppUtil2.urlDecode(newName));

                            //重命名
                            GalleryApplication.preferences.edit().putString("pref_key_nickname", newName).commit();

                            AppManager.getInstance(context).dispatch(
                                    new AppManager.Cmd("cmd_retrofit_spice_request",
                                            new UpdateNicknameRequest(newName)));

                            loadingDialog.show();
                        }
                    } else {
                        showToast(R.string.error_network_rename);
                    }
                    break;
                // Code 100 handles the cropped image. It is decoded from cropUri, saved to
                // cropFilePath, renamed to a key-derived name, shown and dispatched as a
                // head-profile upload.
                case 100:
                    if (AppUtil2.isNetworkAvailable()) {
                        try {
                            InputStream in = getContentResolver().openInputStream(cropUri);
                            Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                            //保存裁剪好的图片
                            FileUtil.saveBitmap(bitmap, cropFilePath);
                            takePhotoFile = new File(cropFilePath);
                        } catch (FileNotFoundException e) {
                            AppLogger.logDebug(TAG, "\u51fa\u9519\u4e86 : e : " + e.getMessage());
                            break;
                        }

                        String oldImgPath = cropFilePath;
                        String md5New = AppUtil.fileMd5Key(oldImgPath);
                        String mPicture = "picture=" + md5New;
                        // Swaps the file's base name for the key and keeps the folder and
                        // extension: /x/h/IMG_1.jpg with key K becomes /x/h/K.jpg.
                        String filePathTemp = oldImgPath.replace(oldImgPath.substring(oldImgPath.lastIndexOf("/") + 1, oldImgPath.lastIndexOf(".")), md5New);
                        takePhotoFile.renameTo(new File(filePathTemp));

                        updateHeadImage(filePathTemp);

                        //保存sharedPreference文件路径
                        GalleryApplication.preferences.edit().putString("headImgTempFilePath", filePathTemp).commit();
                        AppLogger.logDebug(TAG, "REQUEST_CODE_IMAGE_CROP..... filePath : " + oldImgPath + "... filePathTemp : " + filePathTemp);

                        //上传头像图片
                        UploadMomentInfo uploadMomentInfo = new UploadMomentInfo();
                        // A single upload entry of media type 3 with status 0. The key and a
                        // signature over "picture=" plus the key travel with it, under moment type
                        // 4.
                        UploadInfo mUploadInfo = new UploadInfo(filePathTemp, 3);
                        UploadStatusInfo uploadStatusInfo = new UploadStatusInfo(0, 3, mUploadInfo);
                        List<UploadStatusInfo> mUploadInfoList = new ArrayList<UploadStatusInfo>();
                        mUploadInfoList.add(uploadStatusInfo);
                        uploadMomentInfo.mUploadInfoList = mUploadInfoList;
                        uploadMomentInfo.mHeadProfileKey = md5New;
                        uploadMomentInfo.mSlug = AppUtil.generateSignature(mPicture);
                        uploadMomentInfo.mUploadMomentType = 4;

                        AppManager.getInstance(this).dispatch(new AppManager.Cmd("cmd_upload_moment_request", uploadMomentInfo));
                        // The dialog cannot be cancelled; it stays open until a KeyEvent
                        // arrives.
                        showHeadProfileDialog();
                    } else {
                        showToast(R.string.error_network_rename);
                    }
                    break;
                // Code 2001 returns a list of paths. The last non-empty one becomes takePhotoUri,
                // while the crop below uses the first entry of the list.
                case 2001:
                    filePaths = (ArrayList<String>) data.getSerializableExtra("bundle_key_paths_string");
                    for (String filePath : filePaths) {
                        if (!TextUtils.isEmpty(filePath)) {
                            takePhotoUri = Uri.fromFile(new File(filePath));
                        }
                    }
                    break;
                // Code 2002 prefers the URI in the result intent and otherwise falls back to
                // takePhotoUri. The resolved path becomes the only entry of filePaths.
                case 2002:
                    Uri pickPhotoUri = null;
                    if (data != null && data.getData() != null) {
                        pickPhotoUri = data.getData();
                    } else if (takePhotoUri != null) {
                        pickPhotoUri = takePhotoUri;
                    }
                    if (pickPhotoUri != null) {
                        takePhotoUri = pickPhotoUri;
                    }
                    String filePath = FileUtil.getPathFromUri(this,
                            takePhotoUri);

                    filePaths.add(filePath);
                    //通知媒体扫描器去扫描
                    uploadManager.notifyMediaScanner(filePath);
                    break;
                default:
                    break;
            }

            switch (requestCode) {
                case 2001:
                case 2002:
                    //拍照或选择照片后进行裁剪
                    cropFilePath = FileUtil.getHFolder().getAbsolutePath() + File.separator
                            + FileUtil.getNewJpgFileName();
                    // cropUri and cropFilePath name the same file, so case 100 can read the crop
                    // through the content resolver and save it back by path.
                    cropUri = Uri.parse("file:///" + cropFilePath);

                    // filePaths.get(0) needs at least one path; for 2001 that is the list taken
                    // from the result intent.
                    AppUtil.cropImage(this, filePaths.get(0), cropUri);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Profile picture and rename check connectivity before starting; change-password, cache
     * clearing and logout do not.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_my_info:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05064");

                if (AppUtil2.isNetworkAvailable()) {
                    // Shows a pick dialog in a popup; onPicked closes the popup once the user
                    // picks.
                    View popView = AppUtil.showPickDialog(this,
                            2000, 1, this);
                    PopupManager.getInstance().show(this, popView);
                } else {
                    showToast(R.string.error_network_rename);
                }
                break;
            case R.id.action_rename:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05065");

                if (AppUtil2.isNetworkAvailable()) {
                    // Opens the editor prefilled with the current nickname; its result returns as
                    // request code 2.
                    Intent intent = new Intent(context, StringEditActivity_.class);
                    intent.putExtra("bundle_key_string_updated", renameRow.getTextSS().getText().toString());
                    startActivityForResult(intent, 2);
                } else {
                    showToast(R.string.error_network_rename);
                }
                break;
            case R.id.action_change_pwd:
                AppUtil2.startActivity(context,
                        ChangePwdActivity_.class);
                break;
            case R.id.action_clean_cache:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05067");
                showCleanCacheDialog();
                break;
            case R.id.action_logout:
                AppLogger.logDebug(TAG, "onClick:action_logout");

                // Logs out, opens the entry screen and posts a ResetEvent before finishing this
                // screen.
                GalleryApplication.logout();

                AppUtil2.startActivity(this, EntryActivity_.class);

                EventBus.getDefault().post(new Events.ResetEvent());
                finish();

                break;
        }
    }

    /**
     * The dialog is shown first, and clearCacheThenDismiss closes it when deletion ends. In the
     * generated subclass clearCache runs on a background thread, so neither the deletion nor the
     * sleep blocks the UI thread.
     */
    private void showCleanCacheDialog() {
        CommonDialog dialog = new CommonDialog.Builder(context)
                .setMessageRes(R.string.dlg_clean_cache)
                .setPositiveButton(null, null)
                .setNegativeButton(null, null)
                .create(R.layout.dlg_clean_cache);
        dialog.show();

        clearCacheThenDismiss(dialog);
    }

    private void showHeadProfileDialog() {
        headProfileDialog = new CommonDialog.Builder(context)
                .setMessageRes(R.string.dlg_generate_head_profile)
                .setPositiveButton(null, null)
                .setNegativeButton(null, null)
                .create(R.layout.dlg_clean_cache);
        headProfileDialog.setCancelable(false);
        headProfileDialog.setCanceledOnTouchOutside(false);
        headProfileDialog.show();
    }

    private void clearCacheThenDismiss(CommonDialog dialog) {
        clearCache(dialog,
                FileUtil.getCacheRoot().getAbsolutePath());
    }

    /**
     * Deletes the cache folder recursively, then keeps the dialog open for at least two seconds in
     * total: a deletion taking 500 ms is followed by a 1500 ms sleep. The success toast appears
     * only when deletion reports success; the dialog is dismissed either way.
     */
    void clearCache(CommonDialog dialog, String path) {
        long startTime = System.currentTimeMillis();

        final boolean suc = FileUtils.deleteRecursively(path);

        long endTime = System.currentTimeMillis();
        //对话框至少显示两秒
        if (endTime - startTime < 2000) {
            try {
                Thread.sleep(2000 - (endTime - startTime));
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
        }
        if (suc) {
            showToast(R.string.dlg_clean_cache_success);
        }
        dialog.dismiss();
    }

    //定义图片更新的逻辑流程.
    public void updateHeadImage(String image_head) {
        //处理显示头像的逻辑
        AppLogger.logDebug(TAG, "updateUI : image_head : " + image_head + "new File is exist or not : " + (image_head != null && new File(image_head).exists()));
        //更新头像....
        renameRow.getTextSS().setText(GalleryApplication.getNickname());
        if (!TextUtils.isEmpty(image_head)) {
            ImageLoader.getInstance()
                    .displayImage("file://" + image_head, myInfoRow.getImgSS());
        }
    }

    /**
     * Stores the push-notification choice at once with commit, under the same key initViews reads.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05066");
        GalleryApplication.preferences.edit().putBoolean("pref_key_push_notify", isChecked).commit();
    }

    /**
     * Callback from the pick dialog; closes the popup opened in onClick.
     */
    @Override
    public void onPicked() {
        PopupManager.getInstance().dismiss(this);
    }

}
