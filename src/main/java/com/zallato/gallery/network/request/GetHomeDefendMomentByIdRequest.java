/*
 * Fetches one home-defend moment by its numeric ID with the stored token, blocks until the
 * response arrives, and returns it as the request's result.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.NetPushMomentData;
import com.zallato.gallery.network.IAppApi;

/**
 * 根据家防id获取家防的网络请求
 */
public class GetHomeDefendMomentByIdRequest extends AppAsyncRequest<NetPushMomentData, IAppApi> {
    private static final String TAG = GetHomeDefendMomentByIdRequest.class.getSimpleName();
    private int moment_id;

    public GetHomeDefendMomentByIdRequest(int moment_id) {
        super(NetPushMomentData.class, IAppApi.class);
        this.moment_id = moment_id;
    }

    @Override
    public NetPushMomentData loadDataFromNetwork() throws Exception {
        IAppApi service = getService();
        // The call is synchronous, so errors surface as exceptions thrown from
        // loadDataFromNetwork.
        NetPushMomentData momentData = service.getHomeDefendMomentById(GalleryApplication.getAuthorization(), moment_id);
        return momentData;
    }

    @Override
    public String toString() {
        return "GetHomeDefendMomentByIdRequest{" +
                "moment_id=" + moment_id +
                '}';
    }
}
