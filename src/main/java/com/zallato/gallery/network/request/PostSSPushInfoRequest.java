/*
 * Registers an app id and an account id for push with the server, under the stored authorization.
 * The success callback only logs and posts no event. loadDataFromNetwork returns null because the
 * call completes asynchronously.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class PostSSPushInfoRequest extends AppAsyncRequest<Void, IAppApi> {
    private static final String TAG = "PostSSPushInfoRequest:";
    private String mAppId;
    private String mAccId;

    public PostSSPushInfoRequest(String appId, String accid) {
        super(Void.class, IAppApi.class);
        this.mAppId = appId;
        this.mAccId = accid;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        getService().postSSPushInfo(GalleryApplication.getAuthorization(), mAppId, mAccId
                , new AppNetCallback<Void>() {
                    @Override
                    Class getRequestClass() {
                        // Returns null, so no request class is attached to this callback.
                        return null;
                    }

                    @Override
                    public void success(Void aVoid, Response response) {
                        AppLogger.logDebug(TAG, "success:"+aVoid);
                    }
                });
        return null;
    }
}
