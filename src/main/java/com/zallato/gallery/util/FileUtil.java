package com.zallato.gallery.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util2.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's folders, the test-mode marker file, and the bitmap, EXIF and Uri helpers.
 * Folders lie under the app's external files folder (its internal files folder when there is no
 * external storage); the caches under the app's cache folder.
 */
public final class FileUtil {
    private static final String TAG = "FileUtil:";

    private FileUtil() {
    }

    private static File getRoot() {
        Context context = GalleryApplication.getAppContext();
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    private static File getFolder(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    // ========================================== 测试模式标记文件

    private static File getTestFile() {
        return new File(getRoot(), "test_mode");
    }

    public static boolean isTestFileExists() {
        return getTestFile().exists();
    }

    public static void createTestFile() {
        try {
            AppLogger.logDebug(TAG, "createTestFile:" + getTestFile().createNewFile());
        } catch (IOException e) {
            AppLogger.logDebug(TAG, "createTestFile:" + e);
        }
    }

    public static void deleteTestFile() {
        AppLogger.logDebug(TAG, "deleteTestFile:" + getTestFile().delete());
    }

    // ========================================== 目录

    public static String getSdPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static File getQutuDirectory() {
        return getFolder(getRoot(), "qutu");
    }

    // 头像
    public static File getHFolder() {
        return getFolder(getRoot(), "h");
    }

    // 视频
    public static File getVFolder() {
        return getFolder(getRoot(), "v");
    }

    // 音频
    public static File getAFolder() {
        return getFolder(getRoot(), "a");
    }

    // 图片下载
    public static File getDownloadDirectory() {
        return getFolder(getRoot(), "download");
    }

    /**
     * Not created here: the camera caller makes the last level itself.
     */
    public static File getCameraDirectory() {
        return new File(getRoot(), "camera");
    }

    public static File getCacheRoot() {
        Context context = GalleryApplication.getAppContext();
        File cache = context.getExternalCacheDir();
        return cache != null ? cache : context.getCacheDir();
    }

    // RoboSpice 缓存
    public static File getCacheDirectory() {
        return getFolder(getCacheRoot(), "robospice");
    }

    // ========================================== 文件名

    public static String getNewJpgFileName() {
        return createFileName(".jpg");
    }

    /**
     * e.g. createFileName(".amr") gives "IMG_1712345678901.amr".
     */
    public static String createFileName(String ext) {
        return "IMG_" + System.currentTimeMillis() + ext;
    }

    // ========================================== 图片

    /**
     * Writes the bitmap as JPEG (quality 100), creating the parent folders.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        FileUtils.ensureParentDir(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            AppLogger.logDebug(TAG, "saveBitmap:" + path + ":" + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            AppLogger.logDebug(TAG, "getExifRotation:" + path + ":" + e);
        }
        return 0;
    }

    /**
     * True when the photo's EXIF orientation asks for a rotation.
     */
    public static boolean isRotated(String path) {
        return getExifRotation(path) != 0;
    }

    /**
     * For a rotated photo, writes an upright copy to the cache folder and returns its path (the
     * uploader deletes that copy after the upload); otherwise returns the path itself.
     */
    public static String fixImageRotation(String path) {
        int rotation = getExifRotation(path);
        if (rotation == 0) {
            return path;
        }
        String target = new File(getCacheRoot(), createFileName(".jpg")).getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            FileUtils.copyFile(path, target);
            return target;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        saveBitmap(rotated, target);
        AppLogger.logDebug(TAG, "fixImageRotation:" + path + ":" + rotation + ":" + target);
        return target;
    }

    // ========================================== Uri

    /**
     * file:// gives its path; content:// the media DATA column, null when the provider has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
