/*
 * Sends an uploaded file's key together with a slug to the server as the new profile head, logging
 * the request first. The call is asynchronous: loadDataFromNetwork returns null, and only a
 * successful callback posts a KeyEvent holding the file key on the default EventBus. No
 * preferences are touched here.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class UpdateProfileHeadRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = UpdateProfileHeadRequest.class.getSimpleName() + ":";
    private String mSlug;
    private String mFileKey;

    /**
     * The file key comes first and the slug second, the same order in which the service call
     * receives them.
     */
    public UpdateProfileHeadRequest(String fileKey, String slug) {
        super(Void.class, IAppApi.class);
        mFileKey = fileKey;
        mSlug = slug;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "" + toString());
        getService().updateProfileHead(GalleryApplication.getAuthorization(), mFileKey, mSlug, new AppNetCallback<Void>() {
            @Override
            Class getRequestClass() {
                return UpdateProfileHeadRequest.class;
            }

            @Override
            public void success(Void aVoid, Response response) {
                EventBus.getDefault().post(new Events.KeyEvent(mFileKey));
            }
        });
        return null;
    }

    @Override
    public String toString() {
        return "UpdateProfileRequest{" +
                ", mSlug='" + mSlug +
                ", mFileKey='" + mFileKey + '\'' +
                '}';
    }
}
