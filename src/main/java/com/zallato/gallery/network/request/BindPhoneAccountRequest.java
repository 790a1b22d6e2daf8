/*
 * Binds a phone number using a check code and password through bindPhoneAccount, without passing
 * the user's authorization, in line with needToken returning false. A success logs the untyped
 * response and posts DismissEvent; failures are shown and posted as a StatusTargetEvent tagged
 * with this class.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class BindPhoneAccountRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = BindPhoneAccountRequest.class.getSimpleName() + ":";

    private String phone_number;
    private String check_code;//验证码
    private String passwd;

    public BindPhoneAccountRequest(String phone_number, String check_code, String passwd) {
        super(Void.class, IAppApi.class);

        this.phone_number = phone_number;
        this.check_code = check_code;
        this.passwd = passwd;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        getService().bindPhoneAccount(phone_number, check_code, passwd,
                new AppNetCallback() {
                    @Override
                    Class getRequestClass() {
                        return BindPhoneAccountRequest.class;
                    }

                    @Override
                    public void success(Object s, Response response) {
                        AppLogger.logDebug(TAG, "success:" + s);
                        EventBus.getDefault().post(new Events.DismissEvent());
                    }
                });
        // Returns null at once; the result is known only through DismissEvent or the failure
        // event.
        return null;
    }

    @Override
    public boolean needToken() {
        return false;//不需要加token
    }
}
