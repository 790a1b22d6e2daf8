/*
 * Requests an OAuth2 token for a username and password and reports the outcome on the EventBus
 * rather than through the return value. The constructor picks one of two client id and secret
 * pairs, depending on whether FileUtil finds its test file. It also stores the caller's class so
 * the success event can be addressed back to that caller. loadDataFromNetwork starts an
 * asynchronous Retrofit call and returns null at once. On a 200 or 201 status code the callback
 * saves the token and posts a TokenEvent; any other code shows an error and posts a
 * StatusTargetEvent.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.entity.netdata.TokenData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.service.ErrorMessages;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.FileUtil;

import retrofit.client.Response;

public class GetOauth2TokenRequest extends AppAsyncRequest<TokenData, IAppApi> {
    private static final String TAG = "GetOauth2TokenRequest:";
    private String client_id;
    private String client_secret;
    private String grant_type;
    private String username;
    private String password;
    /**
     * Class of the caller that asked for the token, carried in the TokenEvent so listeners can
     * tell whose request it answers.
     */
    private Class mReqClass;

    public GetOauth2TokenRequest(Class reqClass, String grant_type, String username, String password) {
        super(TokenData.class, IAppApi.class);

        // The test environment uses its own client credentials
        if (FileUtil.isTestFileExists()) {
            this.client_id = "YOUR_TEST_CLIENT_ID";
            this.client_secret = "YOUR_TEST_CLIENT_SECRET";
        } else {
            this.client_id = "YOUR_CLIENT_ID";
            this.client_secret = "YOUR_CLIENT_SECRET";
        }

        this.grant_type = grant_type;
        this.username = username;
        this.password = password;
        this.mReqClass = reqClass;
    }

    @Override
    public TokenData loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork :" + this.toString());
        getService().getOauth2Token(client_id, client_secret, grant_type, username, password,
                new AppNetCallback<TokenData>() {
                    @Override
                    Class getRequestClass() {
                        return GetOauth2TokenRequest.class;
                    }

                    @Override
                    public void success(TokenData tokenData, Response response) {
                        AppLogger.logDebug(TAG, "success:" + tokenData);
                        // The switch reads status_code from the response body, not the HTTP
                        // status, so a body carrying 400 inside a successful HTTP reply still
                        // takes the default branch.
                        switch (tokenData.status_code) {
                            case 200:
                            case 201:
                                // The token is saved before the event is posted, so listeners
                                // handling the TokenEvent run after the save has been called.
                                tokenData.data.save();
                                EventBus.getDefault().post(new Events.TokenEvent(mReqClass, tokenData.data));
                                break;
                            default:
                                NetStatus ns = new NetStatus(tokenData.status_code, tokenData.detail);
                                ErrorMessages.showError(ns);
                                // getRequestClass() here yields GetOauth2TokenRequest.class, not
                                // mReqClass, so error events are tagged with this request type
                                // rather than the caller's class.
                                EventBus.getDefault().post(new Events.StatusTargetEvent(ns, getRequestClass()));
                                break;
                        }
                    }
                });
        return null;
    }

    @Override
    public boolean needToken() {
        // Opts out of needing a token, since this call is the one that obtains it.
        return false;
    }

    @Override
    public String toString() {
        // The secret and password are masked, so the debug log in loadDataFromNetwork prints
        // neither; client_id and username appear as is.
        return "GetOauth2TokenRequest{" +
                "client_id='" + client_id + '\'' +
                ", client_secret='***'" +
                ", grant_type='" + grant_type + '\'' +
                ", username='" + username + '\'' +
                ", password='***'" +
                '}';
    }
}
