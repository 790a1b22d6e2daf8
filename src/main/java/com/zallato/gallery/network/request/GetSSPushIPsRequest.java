/*
 * Fetches the list of push server IPs without any authorization and posts the response's data as a
 * PushIpsEvent. loadDataFromNetwork returns null immediately, so the event is the only way the
 * result reaches callers.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.entity.netdata.NetSSPushIPsData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class GetSSPushIPsRequest extends AppAsyncRequest<NetSSPushIPsData, IAppApi> {
    private static final String TAG = "GetSSPushIPsRequest:";

    public GetSSPushIPsRequest() {
        super(NetSSPushIPsData.class, IAppApi.class);
    }

    @Override
    public NetSSPushIPsData loadDataFromNetwork() throws Exception {
        getService().getSSPushIPs(new AppNetCallback<NetSSPushIPsData>() {
            @Override
            Class getRequestClass() {
                return null;
            }

            @Override
            public void success(NetSSPushIPsData netSSPushIPsData, Response response) {
                AppLogger.logDebug(TAG, "success:" + netSSPushIPsData);
                EventBus.getDefault().post(new Events.PushIpsEvent(netSSPushIPsData.data));
            }
        });
        return null;
    }

    @Override
    public boolean needToken() {
        return false;
    }
}
