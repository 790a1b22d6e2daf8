package com.zallato.gallery.util2;

import android.content.Context;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static final SimpleDateFormat millisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM.dd  HH:mm");
    /**
     * Uses only digits and underscores, so the result can go into a file name.
     */
    public static final SimpleDateFormat fileStampFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss_SSS");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * These three patterns are read from string resources when the class is first loaded.
     * DateUtils must therefore not be touched before GalleryApplication has its context, and the
     * patterns keep the locale in effect at that moment.
     */
    public static final SimpleDateFormat minuteFormat = new SimpleDateFormat(GalleryApplication.getAppContext().getString(R.string.time_format_yyyyMMddHHmm));
    public static final SimpleDateFormat homeTimeFormat = new SimpleDateFormat(GalleryApplication.getAppContext().getString(R.string.time_format_home_defend));
    public static final SimpleDateFormat homeDateFormat = new SimpleDateFormat(GalleryApplication.getAppContext().getString(R.string.date_format_home_defend));

    /**
     * source is milliseconds since the epoch.
     */
    public static String format(long source, SimpleDateFormat format) {
        return format.format(new Date(source));
    }

    public static String formatTime(long source) {
        return format(source, millisFormat);
    }

    public static String formatHomeTime(long source) {
        return format(source, homeTimeFormat);
    }

    public static String formatHomeDate(long source) {
        return format(source, homeDateFormat);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String formatNow(SimpleDateFormat format) {
        return format(now(), format);
    }

    public static String formatNowDefault() {
        return formatTime(now());
    }

    public static String formatRelativeTime(Context context, long source) {
        Date now = new Date();
        // Here source is in seconds since the epoch, unlike format(). For example, a value 7200
        // seconds in the past yields "2" followed by time_hour.
        long secondsBetween  = now.getTime()/1000 - source;
        // Times in the future or within the same second are clamped to 1 second.
        secondsBetween = secondsBetween >= 1 ? secondsBetween : 1;
        if (secondsBetween < 60) {
            return secondsBetween + context.getString(R.string.time_second);
        } else if (secondsBetween >= 60 && secondsBetween < 3600) {
            return secondsBetween / 60 + context.getString(R.string.time_minute);
        } else if (secondsBetween >= 3600 && secondsBetween < 24 * 3600) {
            return secondsBetween / 3600 + context.getString(R.string.time_hour);
        } else {
            // Integer division truncates: 86399 s still reads as 23 hours, and 172799 s as 1 day.
            return secondsBetween / (24 * 3600) + context.getString(R.string.time_day);
        }
    }
}
