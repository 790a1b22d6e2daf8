/*
 * Holds the description of one file queued for upload: its path, a media-type code taken from the
 * constants below, and flags that are all set once in the constructor. Only a MEDIA_TYPE_PHOTO
 * entry is checked with FileUtil.isRotated, and the result goes into mMayExif; every other type
 * leaves it false. The size is read from disk once, at construction.
 */
package com.zallato.gallery.entity.upload;

import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.util.FileUtil;

/**
 * 上传文件信息
 */
public class UploadInfo {

    /** 未知 */
    public static final int MEDIA_TYPE_UNKNOWN = -1;
    /** 图片 */
    public static final int MEDIA_TYPE_PHOTO = 0;
    /** 视频 */
    public static final int MEDIA_TYPE_VIDEO = 1;
    /** 音频 */
    public static final int MEDIA_TYPE_AUDIO = 2;
    /** 头像 */
    public static final int MEDIA_TYPE_HEAD = 3;
    /** 语音点评 */
    public static final int MEDIA_TYPE_AUDIO_REVIEW = 4;
    /** 视频缩略图 */
    public static final int MEDIA_TYPE_VIDEO_THUMBNAIL = 5;

    /** 上传文件的路径 */
    public String mFilePath;
    /** 上传的文件大小 */
    public long mFileSize;
    /** 上传文件类型 */
    public int mUploadMediaType;
    /** 七牛key */
    public String mQNFileKey;
    /** 是否压缩过 */
    public boolean mCompressed;
    /** 图片是否可能带 exif 信息 */
    public boolean mMayExif;

    /**
     * Delegates with compressed set to false, so the caller is declaring that the file has not
     * been compressed.
     */
    public UploadInfo(String path, int mediaType) {
        this(path, mediaType, false);
    }

    public UploadInfo(String path, int mediaType, boolean compressed) {
        this.mFilePath = path;
        this.mUploadMediaType = mediaType;
        mCompressed = compressed;
        if (this.mUploadMediaType == MEDIA_TYPE_PHOTO) {
            // 只有图片才检查 exif
            mMayExif = FileUtil.isRotated(path);
        }
        // Read here once; UploadStatusInfo multiplies this value by the progress fraction to show
        // how many bytes have been sent.
        mFileSize = FileUtils.getFileSize(path);
    }

    @Override
    public String toString() {
        return "UploadInfo{" +
                "mUploadMediaType=" + mUploadMediaType +
                "mFilePath=" + mFilePath +
                "mCompressed=" + mCompressed +
                "mMayExif=" + mMayExif +
                "}";
    }
}
