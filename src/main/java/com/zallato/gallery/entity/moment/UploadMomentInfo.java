/*
 * Mutable holder for one upload. It carries a list of status records, a type code chosen from the
 * constants below, and the id, text and key strings that go with that upload.
 */
package com.zallato.gallery.entity.moment;

import com.zallato.gallery.entity.upload.UploadStatusInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadMomentInfo {
    /**
     * The constructor creates this list empty, so callers can add to it without a null check
     * unless the public field is reassigned.
     */
    public List<UploadStatusInfo> mUploadInfoList;
    /**
     * Defaults to 0, which matches none of the type constants until a caller sets it.
     */
    public int mUploadMomentType;

    public String mIds;
    public String mDesc;
    public String mSlug;
    public String mPhotoKeys;
    public String mAudioKey;
    public String mVideoKey;
    public String mSnapshotKey;
    public int mMomentId;

    public String mHeadProfileKey;
    public String mLastBodyStr;

    /**
     * The four codes share one number space: 1 for a photo moment, 2 for a video moment, 3 for
     * review audio and 4 for a profile head, the last pairing with mHeadProfileKey.
     */
    public static final int UPLOAD_TYPE_PROFILE_HEAD = 4;

    public static final int UPLOAD_MOMENT_TYPE_PHOTO = 1;
    public static final int UPLOAD_MOMENT_TYPE_VIDEO = 2;
    public static final int UPLOAD_TYPE_REVIEW_AUDIO = 3;

    public UploadMomentInfo() {
        mUploadInfoList = new ArrayList<>();
    }

    @Override
    public String toString() {
        // mMomentId and mHeadProfileKey are left out of this string.
        return "UploadMomentInfo{" +
                "mUploadInfoList=" + mUploadInfoList +
                ", mUploadMomentType=" + mUploadMomentType +
                ", mIds='" + mIds + '\'' +
                ", mDesc='" + mDesc + '\'' +
                ", mSlug='" + mSlug + '\'' +
                ", mPhotoKeys='" + mPhotoKeys + '\'' +
                ", mAudioKey='" + mAudioKey + '\'' +
                ", mVideoKey='" + mVideoKey + '\'' +
                ", mSnapshotKey='" + mSnapshotKey + '\'' +
                ", mLastBodyStr='" + mLastBodyStr + '\'' +
                '}';
    }
}
