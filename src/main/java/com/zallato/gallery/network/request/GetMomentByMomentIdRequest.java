/*
 * Fetches one moment by its numeric ID with the stored token in a blocking call and returns it;
 * the request is logged before the call.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.NetPushMomentData;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

/**
 * 根据时刻id获取时刻的网络请求
 */
public class GetMomentByMomentIdRequest extends AppAsyncRequest<NetPushMomentData, IAppApi> {
    private static final String TAG = GetMomentByMomentIdRequest.class.getSimpleName();
    private int moment_id;

    public GetMomentByMomentIdRequest(int moment_id) {
        super(NetPushMomentData.class, IAppApi.class);
        this.moment_id = moment_id;
    }

    @Override
    public NetPushMomentData loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + toString());
        // The call is synchronous: the parsed response becomes the result, and errors propagate to
        // the caller.
        NetPushMomentData momentData = getService().getMomentByMomentId(GalleryApplication.getAuthorization(), moment_id);
        return momentData;
    }

    @Override
    public String toString() {
        return "GetMomentByIdRequest{" +
                "moment_id=" + moment_id +
                '}';
    }
}
