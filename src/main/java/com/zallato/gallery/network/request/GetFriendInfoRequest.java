/*
 * Fetches the info for one friend ID with the stored token in a blocking call and returns the
 * parsed FriendInfoData as the request's result.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.FriendInfoData;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

public class GetFriendInfoRequest extends AppAsyncRequest<FriendInfoData, IAppApi> {
    private static final String TAG="GetFriendInfoRequest:";
    private String mFriendId;

    public GetFriendInfoRequest(String friendId) {
        super(FriendInfoData.class, IAppApi.class);
        mFriendId = friendId;
    }

    @Override
    public FriendInfoData loadDataFromNetwork() throws Exception {
        // Logs through toString, so the log shows the friend ID but not the token.
        AppLogger.logDebug(TAG,"loadDataFromNetwork:"+toString());
        // The call is synchronous, so any network or parse error is thrown from here to the
        // caller.
        FriendInfoData friendInfoData = getService().getFriendInfo(GalleryApplication.getAuthorization(), mFriendId);
        return friendInfoData;
    }

    @Override
    public String toString() {
        return "GetFriendInfoRequest{" +
                "mFriendId='" + mFriendId + '\'' +
                '}';
    }
}
