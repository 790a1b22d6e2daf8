package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events.DeleteEvent;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

/**
 * Deletes media by the id string given at construction, which is sent as it is. The method returns
 * null at once; success logs the raw response and then hands a DeleteEvent to EventBus.getDefault().post.
 */
public class DelMediaRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = DelMediaRequest.class.getSimpleName();

    private String mMediaIds;

    public DelMediaRequest(String mediaIds) {
        super(Void.class, IAppApi.class);
        mMediaIds = mediaIds;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + toString());
        getService().delMedia(GalleryApplication.getAuthorization(), mMediaIds, new AppNetCallback<Void>() {
            @Override
            Class getRequestClass() {
                return DelMediaRequest.class;
            }

            @Override
            public void success(Void aVoid, Response response) {
                AppLogger.logDebug(TAG, "success:" + response);
                EventBus.getDefault().post(new DeleteEvent());
            }
        });
        return null;
    }

    @Override
    public String toString() {
        return "DelMediaRequest{" +
                "mMediaIds='" + mMediaIds + '\'' +
                '}';
    }
}
