/*
 * Sends the review id with the current authorization to delReviewById and returns null without
 * waiting, because the result goes to the callback.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events.UpdateEvent;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

/**
 * Deletes one review by its numeric id. Nothing is logged before the call; success logs and then
 * hands an UpdateEvent to EventBus.getDefault().post.
 */
public class DelReviewByIdRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = DelReviewByIdRequest.class.getSimpleName();
    /**
     * Passed unchanged to delReviewById, with no check for zero or negative ids.
     */
    private int review_id;

    public DelReviewByIdRequest(int review_id) {
        super(Void.class, IAppApi.class);
        this.review_id = review_id;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        getService().delReviewById(GalleryApplication.getAuthorization(), review_id, new AppNetCallback<Void>() {
            @Override
            Class getRequestClass() {
                return DelReviewByIdRequest.class;
            }

            @Override
            public void success(Void aVoid, Response response) {
                AppLogger.logDebug(TAG, "success");
                // The UpdateEvent has no payload, so listeners cannot tell which review was
                // removed.
                EventBus.getDefault().post(new UpdateEvent());
            }

        });
        // A null return does not mean the review was deleted; only the UpdateEvent shows that the
        // server accepted the request.
        return null;
    }
}
