/*
 * Tracks one upload's state code, its position in a list and its progress, and keeps a reference
 * to the UploadInfo being sent. Every getter treats progress as a fraction and scales it by 100.
 * The size text also multiplies progress by the wrapped file's size, so it is the only method that
 * needs mUploadInfo to be non-null.
 */
package com.zallato.gallery.entity.upload;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util.AppUtil2;

/**
 * 上传文件状态信息
 */
public class UploadStatusInfo {

    private static final String TAG = "UploadStatusInfo:";

    /** 上传文件的成功 */
    public static final int STATUS_OK = 0;

    /** 上传文件中 */
    public static final int STATUS_UPLOADING = 1;

    /** 上传文件失败 */
    public static final int STATUS_FAIL = 2;

    /** 上传Prepare */
    public static final int STATUS_PREPARE = 3;

    /** 上传状态（成功、上传中、失败、准备） */
    public int uploadStatus;

    /** 索引位置 */
    public int mIndex;

    /** 进度 */
    private double progress;

    public UploadInfo mUploadInfo;

    /**
     * Starts at zero progress. mIndex is assigned after delegating because the other constructor
     * never sets it, which leaves it at 0 there.
     */
    public UploadStatusInfo(int uploadIndex, int status, UploadInfo info) {
        this(status, 0.0, info);
        mIndex = uploadIndex;
    }

    public UploadStatusInfo(int status, double progress, UploadInfo info) {
        this.uploadStatus = status;
        this.progress = progress;
        mUploadInfo = info;
    }

    /**
     * 获取格式化的进度百分比字符串
     */
    public String getProgressStr() {
        // Scales progress by 100 and prints two decimals, e.g. 0.375 gives "37.50%".
        return String.format("%.2f", progress * 100) + "%";
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public double getProgress() {
        return progress;
    }

    /**
     * 进度条设置值
     */
    public int getProgressViewValue() {
        // The cast truncates toward zero, so 0.999 gives 99. The bar shows 100 only when progress
        // reaches 1.0.
        return (int) (progress * 100);
    }

    /**
     * Fills the resource's two arguments with sent and total sizes. For example, progress 0.5 on a
     * 2,000,000-byte file passes 1,000,000 and 2,000,000 to AppUtil2.formatSize.
     */
    public String getProgressSizeStr() {
        return GalleryApplication.getAppContext().getString(R.string.moment_upload_progress_text,
                AppUtil2.formatSize((long) (progress * mUploadInfo.mFileSize)),
                AppUtil2.formatSize(mUploadInfo.mFileSize));
    }

    @Override
    public String toString() {
        return "UploadStatusInfo{" +
                "uploadStatus=" + uploadStatus +
                "mIndex=" + mIndex +
                ", progress=" + progress +
                ", mUploadInfo=" + mUploadInfo +
                '}';
    }

}
