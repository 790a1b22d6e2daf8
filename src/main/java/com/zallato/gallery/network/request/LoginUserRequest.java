/*
 * Logs a user in with a username and password, also sending the stored authorization. On success
 * the response data is posted as an AuthorTargetEvent tagged with the caller's class. The call is
 * asynchronous, so loadDataFromNetwork returns null and the event carries the result.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.AuthorData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class LoginUserRequest extends AppAsyncRequest<AuthorData, IAppApi> {
    private static final String TAG = LoginUserRequest.class.getSimpleName() + ":";
    private String username;
    private String password;
    /**
     * Caller's class, copied into the AuthorTargetEvent so listeners can tell which screen or
     * component the login result belongs to.
     */
    private Class mReqClass;

    public LoginUserRequest(Class reqClass, String username, String password) {
        super(AuthorData.class, IAppApi.class);
        this.username = username;
        this.password = password;
        this.mReqClass = reqClass;
    }

    @Override
    public AuthorData loadDataFromNetwork() throws Exception {
        getService().loginUser(GalleryApplication.getAuthorization(), username, password
                , new AppNetCallback<AuthorData>() {
            @Override
            public void success(AuthorData authorData, Response response) {
                AppLogger.logDebug(TAG, "success:" + authorData);
                EventBus.getDefault().post(new Events.AuthorTargetEvent(mReqClass, authorData.data));
            }

            @Override
            Class getRequestClass() {
                return LoginUserRequest.class;
            }
        });
        return null;
    }

    @Override
    public String toString() {
        // Shows the username but masks the password with ***.
        return "LoginUserRequest{" +
                "username='" + username + '\'' +
                ", password='***'" +
                '}';
    }
}
