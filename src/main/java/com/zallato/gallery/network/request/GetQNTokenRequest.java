/*
 * Fetches a QN upload token with the stored authorization and posts it as a PathEvent, together
 * with the key the caller supplied. The call is asynchronous, so loadDataFromNetwork returns null
 * and listeners receive the token only through that event.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.NetQNTokenData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class GetQNTokenRequest extends AppAsyncRequest<NetQNTokenData, IAppApi> {
    private static final String TAG = "GetQNTokenRequest:";
    /**
     * Caller-chosen key echoed back in the PathEvent, so a listener can match the token to the
     * request that asked for it.
     */
    private String mReqKey;

    public GetQNTokenRequest(String reqKey) {
        super(NetQNTokenData.class, IAppApi.class);
        this.mReqKey = reqKey;
    }


    @Override
    public NetQNTokenData loadDataFromNetwork() throws Exception {
        getService().getQNUploadToken(GalleryApplication.getAuthorization(), new AppNetCallback<NetQNTokenData>() {
            @Override
            Class getRequestClass() {
                return GetQNTokenRequest.class;
            }

            @Override
            public void success(NetQNTokenData qnTokenData, Response response) {
                AppLogger.logDebug(TAG, "success:" + qnTokenData);
                EventBus.getDefault().post(new Events.PathEvent(qnTokenData.data, mReqKey));
            }
        });

        return null;
    }
}
