/*
 * Resets an account's password by phone number, sending a check code and the new password without
 * a token. loadDataFromNetwork returns null at once. On success the body is logged and a
 * CloseEvent carrying no data is posted.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class LostPhoneAccountRequest extends AppAsyncRequest<Void , IAppApi> {

    private static final String TAG =  LostPhoneAccountRequest.class.getSimpleName()+":";
    private String mPhoneStr;
    private String check_code;
    private String passwd;

    public LostPhoneAccountRequest(String phoneStr, String check_code, String passwd) {
        super(Void.class, IAppApi.class);
        this.mPhoneStr = phoneStr;
        this.check_code = check_code;
        this.passwd = passwd;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + this.toString());

        getService().lostPhoneAccount(mPhoneStr, check_code, passwd, new AppNetCallback() {
            @Override
            Class getRequestClass() {
                return LostPhoneAccountRequest.class;
            }

            @Override
            public void success(Object o, Response response) {
                AppLogger.logDebug(TAG, "success:" + o);
                EventBus.getDefault().post(new Events.CloseEvent());
            }
        });
        return null;
    }

    /**
     * Needs no token; lostPhoneAccount is called without an authorization argument.
     */
    @Override
    public boolean needToken() {
        return false;
    }

    @Override
    public String toString() {
        // Prints the phone number and check code in clear and masks the password.
        return "LostEmailAccountRequest{" +
                "mPhoneStr='" + mPhoneStr + '\'' +
                ", check_code='" + check_code + '\'' +
                ", passwd='***'" +
                '}';
    }
}
