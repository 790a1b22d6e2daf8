package com.zallato.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Universal Image Loader set-up and the display options the views use. Each getter builds new
 * options, so a placeholder drawable is never shared between two views.
 */
public final class ImageLoaderHelper {

    private static final int PLACEHOLDER_COLOR = 0xFFEEEEEE;
    private static final int DARK_COLOR = 0xFF333333;

    private ImageLoaderHelper() {
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(getDefaultOptions())
                .build();
        ImageLoader.getInstance().init(config);
    }

    private static DisplayImageOptions.Builder baseBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    // 无占位图
    public static DisplayImageOptions getDefaultOptions() {
        return baseBuilder().build();
    }

    // 浅色占位
    public static DisplayImageOptions getPlaceholderOptions() {
        return baseBuilder()
                .showImageOnLoading(new ColorDrawable(PLACEHOLDER_COLOR))
                .showImageForEmptyUri(new ColorDrawable(PLACEHOLDER_COLOR))
                .showImageOnFail(new ColorDrawable(PLACEHOLDER_COLOR))
                .build();
    }

    // 深色占位（照片网格）
    public static DisplayImageOptions getDarkOptions() {
        return baseBuilder()
                .showImageOnLoading(new ColorDrawable(DARK_COLOR))
                .showImageForEmptyUri(new ColorDrawable(DARK_COLOR))
                .showImageOnFail(new ColorDrawable(DARK_COLOR))
                .build();
    }

    /**
     * The given drawable (e.g. the loaded thumbnail) stays shown while the original loads and
     * when it fails. Originals are not kept in the memory cache.
     */
    public static DisplayImageOptions getDrawableOptions(BitmapDrawable placeholder) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .build();
    }
}
