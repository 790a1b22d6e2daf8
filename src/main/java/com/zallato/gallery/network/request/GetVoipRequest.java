/*
 * Fetches VOIP account details for the current authorization. On success the callback first caches
 * them through CCPAccount.cacheVOIP and then posts a CcpAccountEvent with the same data.
 * loadDataFromNetwork returns null because the Retrofit call completes later on the callback.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.CCPAccount;
import com.zallato.gallery.entity.netdata.NetVoipData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class GetVoipRequest extends AppAsyncRequest<NetVoipData, IAppApi> {

    private static final String TAG = GetVoipRequest.class.getSimpleName();

    public GetVoipRequest() {
        super(NetVoipData.class, IAppApi.class);
    }

    @Override
    public NetVoipData loadDataFromNetwork() throws Exception {
        getService().getVoip(GalleryApplication.getAuthorization(), new AppNetCallback<NetVoipData>() {
            @Override
            Class getRequestClass() {
                return GetVoipRequest.class;
            }

            @Override
            public void success(NetVoipData netVoipData, Response response) {
                AppLogger.logDebug(TAG, "success:" + netVoipData);
                // The cache call comes first, so listeners of the CcpAccountEvent run after
                // cacheVOIP has received the data.
                CCPAccount.cacheVOIP(netVoipData.data);
                EventBus.getDefault().post(new Events.CcpAccountEvent(netVoipData.data));
            }
        });

        return null;
    }
}
