/*
 * Resets an account's password by email, sending the email, a check code and the new password
 * without a token. loadDataFromNetwork returns null at once. On success the response body is only
 * logged and an empty SaveEvent is posted, so listeners learn only that the call succeeded.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class LostEmailAccountRequest extends AppAsyncRequest<Void , IAppApi> {

    private static final String TAG = LostEmailAccountRequest.class.getSimpleName() + ":";
    private String mEmailStr;
    private String check_code;
    private String passwd;

    public LostEmailAccountRequest(String emailStr, String check_code, String passwd) {
        super(Void.class, IAppApi.class);
        this.mEmailStr = emailStr;
        this.check_code = check_code;
        this.passwd = passwd;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + this.toString());

        // The raw AppNetCallback declares no response type, so success receives the body as a
        // plain Object.
        getService().lostEmailAccount(mEmailStr, check_code, passwd, new AppNetCallback() {
            @Override
            Class getRequestClass() {
                return LostEmailAccountRequest.class;
            }

            @Override
            public void success(Object o, Response response) {
                AppLogger.logDebug(TAG, "success:" + o);
                EventBus.getDefault().post(new Events.SaveEvent());
            }
        });
        return null;
    }

    /**
     * Needs no token; lostEmailAccount is called without an authorization argument.
     */
    @Override
    public boolean needToken() {
        return false;
    }

    @Override
    public String toString() {
        // The email and check code are printed in clear while the password is masked;
        // loadDataFromNetwork logs this string.
        return "LostEmailAccountRequest{" +
                "mEmailStr='" + mEmailStr + '\'' +
                ", check_code='" + check_code + '\'' +
                ", passwd='***'" +
                '}';
    }
}
