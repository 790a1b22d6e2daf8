/*
 * Submits an email address with its check code for account verification and, on a successful
 * callback, logs the response and posts a ChangeEvent on the default EventBus. No authorization is
 * passed to the service, and needToken reports false to the base request. loadDataFromNetwork
 * returns null before the outcome is known.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class VerifyEmailForAccountRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = VerifyEmailForAccountRequest.class.getSimpleName() + ":";
    private String emailStr;
    private String check_code;

    public VerifyEmailForAccountRequest(String emailStr, String check_code) {
        super(Void.class, IAppApi.class);
        this.emailStr = emailStr;
        this.check_code = check_code;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // The callback is a raw AppNetCallback, so the success payload arrives as an untyped
        // Object that is only logged.
        getService().verifyEmailForAccount(emailStr, check_code, new AppNetCallback() {
            @Override
            Class getRequestClass() {
                return VerifyEmailForAccountRequest.class;
            }

            @Override
            public void success(Object o, Response response) {
                AppLogger.logDebug(TAG, "success:" + o);
                EventBus.getDefault().post(new Events.ChangeEvent());
            }
        });
        return null;
    }

    @Override
    public boolean needToken() {
        return false;
    }
}
