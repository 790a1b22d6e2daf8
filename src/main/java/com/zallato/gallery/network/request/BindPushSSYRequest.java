/*
 * Registers the push user id and channel id with the server through bindPushSSY, together with the
 * app's package name and the user's authorization.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

/**
 * 绑定push user id和channel id.
 */
public class BindPushSSYRequest extends AppAsyncRequest<Void, IAppApi> {
    private static final String TAG = BindPushSSYRequest.class.getSimpleName() + ":";

    private String push_user_id;
    private String push_channel_id;

    public BindPushSSYRequest(String push_user_id, String push_channel_id) {
        super(Void.class, IAppApi.class);

        this.push_user_id = push_user_id;
        this.push_channel_id = push_channel_id;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // The package name is read from the application instance at send time and logged with the
        // ids.
        String pkgName = GalleryApplication.getInstance2().getPackageName();
        AppLogger.logDebug(TAG, toString() + ":pkg:" + pkgName);

        getService().bindPushSSY(GalleryApplication.getAuthorization(),
                push_user_id, push_channel_id, pkgName,
                new AppNetCallback() {
                    @Override
                    Class getRequestClass() {
                        return BindPushSSYRequest.class;
                    }

                    // Success only logs and posts no event, so callers get no confirmation; a
                    // failure still shows an error and posts a StatusTargetEvent through
                    // AppNetCallback.
                    @Override
                    public void success(Object s, Response response) {
                        AppLogger.logDebug(TAG, "success:" + s);
                    }
                });
        // Returns null before the server answers.
        return null;
    }

    @Override
    public String toString() {
        return "BindPushSSYRequest{" +
                "push_user_id='" + push_user_id + '\'' +
                ", push_channel_id='" + push_channel_id + '\'' +
                '}';
    }
}
