/*
 * Asks the server to send a check code for an email account, passing the email and a type code and
 * no token. The callback only logs success, so nothing is returned to the caller or posted to it.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

/**
 * 获取邮箱验证码
 */
public class GetCheckCodeForEmailRequest extends AppAsyncRequest<Void, IAppApi> {
    private static final String TAG = GetCheckCodeForEmailRequest.class.getSimpleName() + ":";
    private int mType;
    private String mEmailStr;

    public GetCheckCodeForEmailRequest(String emailStr, int type) {
        super(Void.class, IAppApi.class);
        mEmailStr = emailStr;
        mType = type;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // This is a raw AppNetCallback, so the success value is an untyped Object that is used
        // only for the debug log.
        getService().getCheckCodeForEmailAccount(mEmailStr, mType, new AppNetCallback() {
            @Override
            public void success(Object o, Response response) {
                AppLogger.logDebug(TAG, "success:" + o);
            }

            @Override
            Class getRequestClass() {
                return GetCheckCodeForEmailRequest.class;
            }
        });
        return null;
    }

    @Override
    public String toString() {
        // Only the email goes into this text; mType is left out.
        return "GetCheckCodeForEmailRequest{" +
                "mEmailStr='" + mEmailStr + '\'' +
                '}';
    }

    @Override
    public boolean needToken() {
        // Reports that no token is required, which matches the call above sending no
        // authorization.
        return false;
    }
}
