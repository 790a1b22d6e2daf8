package com.zallato.gallery.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for file paths and streams. I/O failures surface as RuntimeException instead of a
 * false return, so the save and copy methods return true whenever they return at all.
 */
public class FileUtils {

    /**
     * 保存输入流
     */
    public static boolean saveStream(String filePath, InputStream in) {
        // Overwrites any existing file at filePath.
        return saveStream(filePath, in, false);
    }

    public static boolean saveStream(String filePath, InputStream in, boolean append) {
        File file = null;
        // A null path leaves file null, and the File overload then throws NullPointerException on
        // getAbsolutePath() before anything is opened.
        if(filePath != null) {
            file = new File(filePath);
        }
        return saveStream(file, in, append);
    }

    public static boolean saveStream(File file, InputStream in, boolean append) {
        OutputStream os = null;
        try {
            // The parent directory has to exist before FileOutputStream opens the file. The result
            // is ignored here; a failed mkdirs shows up as the FileNotFoundException below
            // instead.
            ensureParentDir(file.getAbsolutePath());
            os = new FileOutputStream(file, append);
            int bytesRead = 0;
            // Copies in 1 KB chunks until read() returns -1, so the input is consumed to its end.
            byte[] buffer = new byte[1024];
            while ((bytesRead = in.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.flush();
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            // The input stream is closed here only once the output was opened; from that point
            // this method owns in.
            if (os != null) {
                try {
                    os.close();
                    in.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
        return true;
    }

    /**
     * 复制文件
     */
    public static boolean copyFile(String oldPath, String newPath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(oldPath);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        }
        // The stream opened above is handed to saveStream, and is closed here as well in case
        // saveStream fails before the output opens. newPath is overwritten, not appended.
        try {
            return saveStream(newPath, fis);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                // Already closed or unclosable; nothing more to release.
            }
        }
    }

    /**
     * 获取指定文件的父目录
     */
    public static String getParentPath(String fullPath) {
        String ppath = fullPath;
        if (!StringUtils.isEmpty(fullPath)) {
            // Splits on the platform separator only. For example "/sdcard/a/b.jpg" gives
            // "/sdcard/a", while "b.jpg" and "/b.jpg" both give "". A null or empty path is
            // returned unchanged.
            int i = fullPath.lastIndexOf(File.separator);
            ppath = i == -1 ? "" : fullPath.substring(0, i);
        }
        return ppath;
    }

    /**
     * 判断父目录是否存在, 不存在则创建.
     * @return Return true if this parent directory exist or create successful.
     */
    public static boolean ensureParentDir(String fullPath) {
        boolean result = false;
        String ppath = getParentPath(fullPath);
        // An empty parent, including a file directly under the root, yields false without touching
        // the disk.
        if (!StringUtils.isEmpty(ppath)) {
            File pfile = new File(ppath);
            // True also when the directory already existed. mkdirs returns false if a plain file
            // already occupies the path.
            result = (pfile.exists() && pfile.isDirectory())
                    || pfile.mkdirs();
        }
        return result;
    }

    /**
     * 判断指定文件是否为存在且不为空.
     */
    public static boolean isNonEmptyFile(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }
        File file = new File(path);
        // length() > 0 rules out zero-byte files.
        return file.exists() && file.isFile()
                && file.length() > 0;
    }

    /**
     * Deletes a dir recursively.
     * @see File#delete()
     * @param fullPath The dir for deleting.
     * @return Return true if success.
     */
    public static boolean deleteRecursively(String fullPath) {
        // A blank path or a path that does not exist counts as success.
        boolean result = true;
        if (!StringUtils.isBlank(fullPath)) {
            File file = new File(fullPath);
            if (file.exists()) {
                if (file.isFile()) {
                    result = file.delete();
                } else if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    if (children == null) {
                        return false;
                    }
                    // Results of deleting children are not collected. They show only through the
                    // final delete of this directory, which returns false while it still has
                    // entries.
                    for (File child : children) {
                        if (child.isFile()) {
                            child.delete();
                        } else if (child.isDirectory()) {
                            deleteRecursively(child.getAbsolutePath());
                        }
                    }
                    result = file.delete();
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 获取一个文件的大小
     */
    public static long getFileSize(String fullPath) {
        // -1 marks a blank path, a missing file or a directory; 0 means an existing empty file.
        long fileSize = -1;
        if (!StringUtils.isBlank(fullPath)) {
            File file = new File(fullPath);
            if (file.exists() && file.isFile()) {
                fileSize = file.length();
            }
        }
        return fileSize;
    }

    /**
     * 刷新媒体库
     */
    public static void scanMediaFile(Context context, String fullPath) {
        Uri uri = Uri.parse("file://" + fullPath);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(scanFileIntent);
    }
}
