/*
 * Sends the push token through a callback-style service call, so loadDataFromNetwork returns null
 * before the server answers, and success only writes a debug log.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class CreatePushMsgConfirmRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = "CreatePushMsgConfirmRequest:";
    private String mPushToken;
    /**
     * Class supplied by the caller and reported by the callback's getRequestClass, instead of this
     * request's own class.
     */
    public Class mReqClass;

    public CreatePushMsgConfirmRequest(Class reqClass, String pushToken) {
        super(Void.class, IAppApi.class);
        mPushToken = pushToken;
        mReqClass =reqClass;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:token:" + mPushToken);
        getService().createPushMsgConfirm(GalleryApplication.getAuthorization(), mPushToken, new AppNetCallback<Void>() {

            @Override
            Class getRequestClass() {
                return mReqClass;
            }

            @Override
            public void success(Void aVoid, Response response) {
                AppLogger.logDebug(TAG, "success");
            }
        });
        // Null is returned regardless of the outcome; the result of the call is seen only in the
        // callback.
        return null;
    }
}
