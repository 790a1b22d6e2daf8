/*
 * Changes the account password by sending the old and new password with the user's authorization
 * through changeAccPwd. A success logs and posts OpenEvent; a failure is shown and posted as a
 * StatusTargetEvent tagged ChangeAccPwdRequest. No toString override exists and nothing here logs
 * the fields, so the passwords are not written to the log by this class.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class ChangeAccPwdRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = ChangeAccPwdRequest.class.getSimpleName();

    private String mOldPwd, mNewPwd;

    public ChangeAccPwdRequest(String oldPwd, String newPwd) {
        super(Void.class, IAppApi.class);

        mOldPwd = oldPwd;
        mNewPwd = newPwd;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // Old password first, then new; the order must match the parameters of changeAccPwd.
        getService().changeAccPwd(GalleryApplication.getAuthorization(), mOldPwd,
                mNewPwd, new AppNetCallback<Void>() {
                    @Override
                    Class getRequestClass() {
                        return ChangeAccPwdRequest.class;
                    }

                    @Override
                    public void success(Void aVoid, Response response) {
                        AppLogger.logDebug(TAG, "success");
                        EventBus.getDefault().post(new Events.OpenEvent());
                    }
                });
        return null;
    }
}
