/*
 * Sends a review text for a moment id under the current authorization, and logs the request before
 * handing it off.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events.FinishEvent;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

/**
 * Posts a text review for a moment. The method returns null at once, and completion is visible
 * only through the FinishEvent given to EventBus.getDefault().post in success.
 */
public class CreateReviewForMomentRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = CreateReviewForMomentRequest.class.getSimpleName() + ":";

    /**
     * Both values are passed unchanged to createReviewForMoment; the text is not trimmed or
     * checked for empty or null.
     */
    private int moment_id;
    private String review;

    public CreateReviewForMomentRequest(int momentId, String review) {
        super(Void.class, IAppApi.class);
        moment_id = momentId;
        this.review = review;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork : " + toString());
        getService().createReviewForMoment(GalleryApplication.getAuthorization(), moment_id, review, new AppNetCallback<Void>() {
            // The FinishEvent carries no moment id or text, so a listener must know from context
            // which review finished.
            @Override
            public void success(Void aVoid, Response response) {
                EventBus.getDefault().post(new FinishEvent());
            }

            // Reports this class, fixed rather than supplied by the caller, as the callback's
            // request class.
            @Override
            Class getRequestClass() {
                return CreateReviewForMomentRequest.class;
            }
        });
        return null;
    }

    @Override
    public String toString() {
        return "CreateReviewForMomentRequest{" +
                "moment_id=" + moment_id +
                ", review='" + review + '\'' +
                '}';
    }
}
