/*
 * Sends a moment id, an audio key and a slug, together with the current authorization, and logs
 * the request first. The TimeoutEvent posted on success is the only reaction to the outcome.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events.TimeoutEvent;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

/**
 * Attaches an audio review to a moment. The service call takes a callback, so this method always
 * returns null; the result is seen only through what success hands to EventBus.getDefault().post.
 */
public class CreateReviewAudioForMomentRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = CreateReviewAudioForMomentRequest.class.getSimpleName() + ":";

    /**
     * Each is set once in the constructor and passed unchanged to createReviewAudioForMoment, with
     * no checks on any of them.
     */
    private int mMomentId;
    private String mAudioKey, mSlug;

    public CreateReviewAudioForMomentRequest(int momentId, String audioKey, String slug) {
        super(Void.class, IAppApi.class);
        mMomentId = momentId;
        mAudioKey = audioKey;
        mSlug = slug;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork : " + toString());
        getService().createReviewAudioForMoment(GalleryApplication.getAuthorization(),
                mMomentId, mAudioKey, mSlug,new AppNetCallback<Void>() {
            // The TimeoutEvent carries no data, so subscribers cannot tell which moment received
            // the audio review.
            @Override
            public void success(Void aVoid, Response response) {
                EventBus.getDefault().post(new TimeoutEvent());
            }

            @Override
            Class getRequestClass() {
                return CreateReviewAudioForMomentRequest.class;
            }
        });
        return null;
    }

    @Override
    public String toString() {
        // Read only by the debug log before the call.
        return "CreateReviewAudioForMomentRequest{" +
                "mMomentId=" + mMomentId +
                "mSlug=" + mSlug +
                ", mAudioKey='" + mAudioKey + '\'' +
                '}';
    }
}
