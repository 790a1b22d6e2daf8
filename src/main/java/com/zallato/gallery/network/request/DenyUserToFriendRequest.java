/*
 * Sends an HTTP DELETE to a URL supplied by the caller, using loopj's SyncHttpClient instead of
 * the Retrofit service. Because this client is synchronous, its handler callbacks run before
 * loadDataFromNetwork returns null. Success posts a TargetEvent carrying the caller's class.
 * Failure turns the status code and body into a NetStatus, shows it through ErrorMessages and
 * posts a StatusTargetEvent tagged with this class.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.event.Events.StatusTargetEvent;
import com.zallato.gallery.event.Events.TargetEvent;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.service.ErrorMessages;
import com.zallato.gallery.util.AppLogger;

import cz.msebera.android.httpclient.Header;

public class DenyUserToFriendRequest extends AppAsyncRequest<Void, IAppApi> {
    private static final String TAG = DenyUserToFriendRequest.class.getSimpleName()+":";
    private Class mReqClass;
    private String username, mConfirmUrl;

    public DenyUserToFriendRequest(Class reqClass,String confirmUrl) {
        super(Void.class, IAppApi.class);
        mReqClass=reqClass;
        mConfirmUrl = confirmUrl;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + toString());
        // A null or empty URL sends nothing and posts no event, so the caller gets no answer.
        if(!TextUtils.isEmpty(mConfirmUrl)) {

            SyncHttpClient mAsyncHttpClient = new SyncHttpClient();
            // A new client is built on each call, so the Authorization header has to be added
            // every time before delete.
            mAsyncHttpClient.addHeader("Authorization", GalleryApplication.getAuthorization());
            mAsyncHttpClient.delete(mConfirmUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    AppLogger.logDebug(TAG, "onSuccess:" + i);
                    EventBus.getDefault().post(new TargetEvent(mReqClass));
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    AppLogger.logDebug(TAG, "onFailure:i:" + i + ":headers:" + headers + ":throwable:" + throwable);
                    String message = "";
                    // A failure can arrive without a body; the message then stays an empty string
                    // rather than null.
                    if (null != bytes) {
                        message = new String(bytes);
                    }
                    NetStatus netStatus = new NetStatus(i, message);
                    ErrorMessages.showError(netStatus);
                    // Failure is tagged with this fixed class, while success uses mReqClass.
                    EventBus.getDefault().post(new StatusTargetEvent(netStatus, DenyUserToFriendRequest.class));
                }
            });
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApplyUserToFriendRequest{" +
                "username='" + username + '\'' +
                ", mConfirmUrl='" + mConfirmUrl + '\'' +
                ", mReqClass=" + mReqClass +
                '}';
    }
}
