/*
 * Fetches the current user's account data with the stored token in a blocking call and returns it
 * as the request's result.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.AuthorData;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

/**
 * 获取用户信息
 */
public class GetMyAccRequest extends AppAsyncRequest<AuthorData, IAppApi> {
    private static final String TAG = GetMyAccRequest.class.getSimpleName()+":";

    public GetMyAccRequest() {
        super(AuthorData.class, IAppApi.class);
    }

    @Override
    public AuthorData loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG,"loadDataFromNetwork");
        IAppApi service = getService();
        // The call is synchronous, so failures are thrown to whoever runs the request.
        AuthorData authorData = service.getUser(GalleryApplication.getAuthorization());
        return authorData;
    }

    @Override
    public String toString() {
        return "GetMyAccRequest{" +
                "token:"+ GalleryApplication.getAuthorization()+"}";
    }
}
