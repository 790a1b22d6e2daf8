/*
 * Requests a check code for a phone number and type code from the server without a token. The
 * asynchronous callback only logs success, and the method returns null.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class GetCheckCodeForMobileRequest extends AppAsyncRequest<Void, IAppApi> {
    private static final String TAG = GetCheckCodeForMobileRequest.class.getSimpleName() + ":";
    String phone_number;
    private int mType;

    public GetCheckCodeForMobileRequest(String phone_number, int type) {
        super(Void.class, IAppApi.class);
        this.phone_number = phone_number;
        this.mType = type;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        IAppApi service = getService();
        // The call is asynchronous, and the untyped response object is only logged.
        service.getCheckCodeForMobile(phone_number, mType, new AppNetCallback() {
            @Override
            public void success(Object o, Response response) {
                AppLogger.logDebug(TAG, "success:" + o);
            }

            @Override
            Class getRequestClass() {
                return GetCheckCodeForMobileRequest.class;
            }
        });
        return null;
    }

    @Override
    public boolean needToken() {
        // No token is required, and none is sent by the call above.
        return false;
    }
}
