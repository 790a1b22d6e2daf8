/*
 * Handles a friend action in one of two modes chosen by the constructor. With a username and
 * invite type it calls the Retrofit applyUserToFriend; with a confirm URL it issues an authorized
 * GET to that URL through SyncHttpClient. Both successes post an IndexEvent carrying the
 * caller-given class, while failures post a StatusTargetEvent tagged ApplyUserToFriendRequest.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.service.ErrorMessages;
import com.zallato.gallery.util.AppLogger;

import cz.msebera.android.httpclient.Header;

import retrofit.client.Response;

public class ApplyUserToFriendRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = ApplyUserToFriendRequest.class.getSimpleName() + ":";

    private String username;
    /**
     * Starts at -1 and keeps that value in the URL mode, where it is neither sent nor posted.
     */
    private int mInviteType = -1;
    private String mConfirmUrl;
    /**
     * Caller-supplied class echoed in IndexEvent on success; failure events carry
     * ApplyUserToFriendRequest.class instead.
     */
    private Class mReqClass;

    public ApplyUserToFriendRequest(Class reqClass, String username, int inviteType) {
        super(Void.class, IAppApi.class);

        mReqClass = reqClass;
        this.username = username;
        mInviteType = inviteType;
    }

    public ApplyUserToFriendRequest(Class reqClass, String confirm_delete_url) {
        super(Void.class, IAppApi.class);

        mReqClass = reqClass;
        mConfirmUrl = confirm_delete_url;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + toString());

        // A null or empty confirm URL selects the Retrofit path, so the first constructor always
        // takes it, and so does the second when given an empty URL.
        if (TextUtils.isEmpty(mConfirmUrl)) {
            getService().applyUserToFriend(GalleryApplication.getAuthorization(), username,
                    mInviteType, new AppNetCallback<Void>() {
                        @Override
                        Class getRequestClass() {
                            return ApplyUserToFriendRequest.class;
                        }

                        @Override
                        public void success(Void aVoid, Response response) {
                            EventBus.getDefault().post(new Events
                                    .IndexEvent(mReqClass, mInviteType));
                        }
                    });
        } else {
            // SyncHttpClient runs the GET on the current thread, so its handler methods run before
            // loadDataFromNetwork returns.
            SyncHttpClient httpPageDownloader = new SyncHttpClient();
            httpPageDownloader.addHeader("Authorization",
                    GalleryApplication.getAuthorization());
            httpPageDownloader.get(mConfirmUrl, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    AppLogger.logDebug(TAG, "onSuccess:" + i);
                    // The URL path always reports 1 as the invite type, whatever mInviteType
                    // holds.
                    EventBus.getDefault().post(new Events
                            .IndexEvent(mReqClass, 1));
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    AppLogger.logDebug(TAG, "onFailure:i:" + i + ":headers:" + headers + ":throwable:" + throwable);
                    NetStatus status;
                    // The body is decoded with the platform default charset; with no body the
                    // message is empty, so status 404 and no bytes gives NetStatus(404, "").
                    String errMsg = (bytes != null) ? new String(bytes) : "";
                    status = new NetStatus(i, errMsg);
                    ErrorMessages.showError(status);

                    EventBus.getDefault().post(new Events.StatusTargetEvent(status,
                            ApplyUserToFriendRequest.class));
                }
            });
        }

        return null;
    }

    @Override
    public String toString() {
        return "ApplyUserToFriendRequest{" +
                "username='" + username + '\'' +
                ", mInviteType=" + mInviteType +
                ", mConfirmUrl='" + mConfirmUrl + '\'' +
                ", mReqClass=" + mReqClass +
                '}';
    }
}
