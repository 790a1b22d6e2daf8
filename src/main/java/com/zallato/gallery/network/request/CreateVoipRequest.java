/*
 * Calls postVoip with only the authorization value. The call takes a callback, so
 * loadDataFromNetwork returns null at once, and success just writes a debug log.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class CreateVoipRequest extends AppAsyncRequest<Void, IAppApi> {
    private static final String TAG = CreateVoipRequest.class.getSimpleName();

    public CreateVoipRequest() {
        super(Void.class, IAppApi.class);
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {

        // Nothing is logged before this call, and the only argument besides the callback is the
        // authorization.
        getService().postVoip(GalleryApplication.getAuthorization(), new AppNetCallback<Void>() {
            @Override
            Class getRequestClass() {
                return CreateVoipRequest.class;
            }

            @Override
            public void success(Void aVoid, Response response) {
                AppLogger.logDebug(TAG,"success");
            }
        });
        return null;
    }
}
