/*
 * Binds an email account using a check code and password through bindEmailAccount, without the
 * authorization argument other requests pass, in line with needToken returning false. The callback
 * is a raw AppNetCallback, so the success value is an untyped Object that is only logged; success
 * then posts CancelEvent and failures go through AppNetCallback.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class BindEmailAccountRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = BindEmailAccountRequest.class.getSimpleName() + ":";

    private String mEmailStr;
    private String check_code;//验证码
    private String passwd;

    public BindEmailAccountRequest(String emailStr, String check_code, String passwd) {
        super(Void.class, IAppApi.class);

        mEmailStr = emailStr;
        this.check_code = check_code;
        this.passwd = passwd;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // Logging goes through toString, which prints the email and check code but masks the
        // password.
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + toString());

        getService().bindEmailAccount(mEmailStr, check_code, passwd,
                new AppNetCallback() {
                    @Override
                    Class getRequestClass() {
                        return BindEmailAccountRequest.class;
                    }

                    @Override
                    public void success(Object s, Response response) {
                        AppLogger.logDebug(TAG, "success:" + s);
                        // CancelEvent is the only success signal; no result is returned from the
                        // request.
                        EventBus.getDefault().post(new Events.CancelEvent());
                    }
                });
        return null;
    }

    @Override
    public String toString() {
        // 密码不输出到日志
        return "BindEmailAccountRequest{" +
                "mEmailStr='" + mEmailStr + '\'' +
                ", check_code='" + check_code + '\'' +
                ", passwd='***'" +
                '}';
    }

    @Override
    public boolean needToken() {
        return false;//不需要加token
    }
}
