package com.zallato.gallery.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zallato.gallery.util2.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Resizing and compressing of photos.
 */
public final class ImageResizer {
    private static final String TAG = "ImageResizer:";

    // 超过该大小的照片在上传前压缩
    private static final long LARGE_FILE_SIZE = 500 * 1024;
    // 压缩后长边的最大像素
    private static final int MAX_SIDE = 1600;
    private static final int JPEG_QUALITY = 85;

    private ImageResizer() {
    }

    /**
     * Scales src to cover width x height, keeping its aspect ratio, and crops the centre.
     */
    public static Bitmap resizeBitmap(Bitmap src, int width, int height, boolean filter) {
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        int srcW = Math.round(width / scale);
        int srcH = Math.round(height / scale);
        int left = (src.getWidth() - srcW) / 2;
        int top = (src.getHeight() - srcH) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(src, new Rect(left, top, left + srcW, top + srcH), new Rect(0, 0, width, height), paint);
        return result;
    }

    public static boolean isLargeFile(String path) {
        return new File(path).length() > LARGE_FILE_SIZE;
    }

    /**
     * Writes a JPEG whose long side is at most MAX_SIDE to the cache folder and returns its path,
     * or null if the JPEG cannot be written;
     * the uploader deletes it after the upload. A file that cannot be decoded is copied as it is.
     */
    public static String compressToTempFile(String path) {
        String target = new File(FileUtil.getCacheRoot(), FileUtil.createFileName(".jpg")).getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            FileUtils.copyFile(path, target);
            return target;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longSide;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("compress failed");
            }
        } catch (IOException e) {
            AppLogger.logDebug(TAG, "compressToTempFile:" + e);
            new File(target).delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        AppLogger.logDebug(TAG, "compressToTempFile:" + path + "->" + target + ":sample:" + sample);
        return target;
    }
}
