package com.zallato.gallery.util.log;

import android.content.Context;

import com.zallato.gallery.app.GalleryApplication;

import java.io.File;

/**
 * The app log file that AppLogger.logDebugToFile writes and the log report attaches. It lives in
 * the app's external files folder "log"; checkLogFile moves a file past MAX_SIZE aside to
 * app_old.log (replacing the previous one) so that a new file is started.
 */
public final class LogFileManager {

    private static final long MAX_SIZE = 1024 * 1024;

    private LogFileManager() {
    }

    private static File getLogDir() {
        Context context = GalleryApplication.getAppContext();
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "log");
        }
        dir.mkdirs();
        return dir;
    }

    public static String getLogFilePath() {
        return new File(getLogDir(), "app.log").getAbsolutePath();
    }

    public static void checkLogFile() {
        File logFile = new File(getLogFilePath());
        if (logFile.length() > MAX_SIZE) {
            File oldFile = new File(getLogDir(), "app_old.log");
            oldFile.delete();
            logFile.renameTo(oldFile);
        }
    }
}
