/*
 * Sends a moment id and an integer vote type to createVoteForMoment with a callback, after logging
 * the request, and returns null at once. When the server reports success, the callback posts a
 * RetryEvent on the default EventBus.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events.RetryEvent;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class CreateVoteForMomentRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = CreateVoteForMomentRequest.class.getSimpleName() + ":";

    private int moment_id;
    /**
     * Passed through as given; no range is checked here, so any int reaches the service.
     */
    private int vote_type;

    public CreateVoteForMomentRequest(int momentId, int voteType) {
        super(Void.class, IAppApi.class);
        moment_id = momentId;
        vote_type = voteType;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork : " + toString());
        getService().createVoteForMoment(GalleryApplication.getAuthorization(), moment_id, vote_type, new AppNetCallback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                // The RetryEvent carries no data, so listeners learn only that some vote call
                // succeeded.
                EventBus.getDefault().post(new RetryEvent());
            }

            @Override
            Class getRequestClass() {
                return CreateVoteForMomentRequest.class;
            }
        });
        return null;
    }

    @Override
    public String toString() {
        return "CreateVoteForMomentRequest{" +
                "moment_id=" + moment_id +
                ", vote_type=" + vote_type +
                '}';
    }
}
