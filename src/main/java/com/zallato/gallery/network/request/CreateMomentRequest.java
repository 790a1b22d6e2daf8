/*
 * Sends the request that creates a photo or video moment and returns the server's NetMomentData.
 * The constructor stores the shared fields and puts the last two arguments into either the photo
 * pair or the video pair, based on the type. loadDataFromNetwork then switches on the same type,
 * so the fields it reads are the ones the constructor filled.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.NetMomentData;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

public class CreateMomentRequest extends AppAsyncRequest<NetMomentData, IAppApi> {
    private static final String TAG = "CreateMomentRequest:";

    /**
     * Values for mCreateType, matched by both switches: the one in the constructor and the one in
     * loadDataFromNetwork.
     */
    public static final int TYPE_CREATE_PHOTO = 1;
    public static final int TYPE_CREATE_VIDEO = 2;

    private String mIds;
    private String mDesc;
    private String mSlug;
    private String mPhotoKeys;
    private String mAudioKey;

    private String mVideoKey;
    private String mSnapshotKey;
    private int mCreateType;

    /**
     * @param param1_for_photo :there is photo key ,for video there is video key
     * @param param2_for_photo :there is audio key for photo, for video there is snapshot key
     */
    public CreateMomentRequest(int type, String ids, String desc, String slug, String param1_for_photo, String param2_for_photo) {
        super(NetMomentData.class, IAppApi.class);
        mCreateType = type;
        mIds = ids;
        mDesc = desc;
        mSlug = slug;
        // There is no default branch, so any other type stores none of the media keys and all four
        // stay null.
        switch (mCreateType) {
            case TYPE_CREATE_PHOTO:
                mPhotoKeys = param1_for_photo;
                mAudioKey = param2_for_photo;
                break;
            case TYPE_CREATE_VIDEO:
                mVideoKey = param1_for_photo;
                mSnapshotKey = param2_for_photo;
                break;
        }

    }

    @Override
    public NetMomentData loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + toString());
        NetMomentData netMomentData = null;
        // Same switch as the constructor; for an unknown type, netMomentData stays null and null
        // is returned without any network call.
        switch (mCreateType) {
            case TYPE_CREATE_PHOTO:
                // This call returns its result instead of taking a callback, so it finishes before
                // this method returns, and its exceptions pass out to the caller.
                netMomentData = getService().postMomentPic(
                        GalleryApplication.getAuthorization()
                        , mIds
                        , mDesc
                        , mSlug
                        , mPhotoKeys
                        , mAudioKey);
                break;
            case TYPE_CREATE_VIDEO:
                netMomentData = getService().postMomentVideo(
                        GalleryApplication.getAuthorization()
                        , mIds
                        , mDesc
                        , mSlug
                        , mVideoKey
                        , mSnapshotKey);
                break;
        }
        return netMomentData;
    }

    @Override
    public String toString() {
        // Read by the debug log before the call; it prints every field, including the null pair of
        // the type that was not chosen.
        return "CreateMomentRequest{" +
                "mIds='" + mIds + '\'' +
                ", mDesc='" + mDesc + '\'' +
                ", mSlug='" + mSlug + '\'' +
                ", mPhotoKeys='" + mPhotoKeys + '\'' +
                ", mAudioKey='" + mAudioKey + '\'' +
                ", mVideoKey='" + mVideoKey + '\'' +
                ", mSnapshotKey='" + mSnapshotKey + '\'' +
                ", mCreateType=" + mCreateType +
                '}';
    }
}
