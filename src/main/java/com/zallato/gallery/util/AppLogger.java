package com.zallato.gallery.util;

import android.content.Context;
import android.util.Log;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util.log.LogFileManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger: every call goes to android.util.Log; logDebugToFile and logException also
 * append a timestamped line to the log file of LogFileManager, which the log report mails.
 */
public final class AppLogger {

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private AppLogger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebugToFile(String tag, String msg) {
        Log.d(tag, msg);
        writeToFile(tag, msg);
    }

    public static void logException(String tag, Exception e) {
        Log.e(tag, "" + e, e);
        writeToFile(tag, Log.getStackTraceString(e));
    }

    /**
     * 设备信息：品牌、型号、系统版本、应用版本
     */
    public static String getDeviceInfo() {
        Context context = GalleryApplication.getAppContext();
        return "brand:" + AppUtil.getDeviceBrand()
                + ":model:" + AppUtil.getDeviceModel()
                + ":android:" + AppUtil.getOsVersion()
                + ":app:" + (context == null ? "" : AppUtil.getAppVersionName(context));
    }

    /**
     * Before the application has started there is no file to write to, and the line only goes
     * to Log. A failed write is reported to Log and never thrown to the caller.
     */
    private static synchronized void writeToFile(String tag, String msg) {
        if (GalleryApplication.getAppContext() == null) {
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(LogFileManager.getLogFilePath(), true), "UTF-8");
            writer.write(TIME_FORMAT.format(new Date()) + " " + tag + " " + msg + "\n");
        } catch (IOException e) {
            Log.w("AppLogger:", "writeToFile:" + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
