/*
 * Deletes moments whose ids arrive as one string, sent to delMoments unchanged. The call takes a
 * callback, so null is returned immediately. On success, the raw response is logged and a
 * LoginEvent is posted on the default EventBus.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events.LoginEvent;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class DelHomeDefendMomentRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = DelHomeDefendMomentRequest.class.getSimpleName();

    /**
     * No parsing or validation is done here; the string reaches delMoments exactly as given.
     */
    private String mMomentIds;

    public DelHomeDefendMomentRequest(String mediaIds) {
        super(Void.class, IAppApi.class);
        mMomentIds = mediaIds;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + toString());
        getService().delMoments(GalleryApplication.getAuthorization(), mMomentIds, new AppNetCallback<Void>() {
            @Override
            Class getRequestClass() {
                return DelHomeDefendMomentRequest.class;
            }

            @Override
            public void success(Void aVoid, Response response) {
                AppLogger.logDebug(TAG, "success:" + response);
                // The LoginEvent has no payload, so subscribers get no information about which
                // moments were removed.
                EventBus.getDefault().post(new LoginEvent());
            }
        });
        return null;
    }

    @Override
    public String toString() {
        return "DelMediaRequest{" +
                "mMomentIds='" + mMomentIds + '\'' +
                '}';
    }
}
