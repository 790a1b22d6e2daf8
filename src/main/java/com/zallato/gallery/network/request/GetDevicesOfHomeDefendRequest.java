/*
 * Fetches the home-defend devices with the stored token through an asynchronous callback. On
 * success it posts the inner data on the default EventBus; the caller gets null back.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.NetHomeDefendDevicesData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;

import retrofit.client.Response;

/**
 * 获取家防列表的网络请求
 */
public class GetDevicesOfHomeDefendRequest extends AppAsyncRequest<NetHomeDefendDevicesData, IAppApi> {
    private static final String TAG = GetDevicesOfHomeDefendRequest.class.getSimpleName()+":";

    public GetDevicesOfHomeDefendRequest() {
        super(NetHomeDefendDevicesData.class, IAppApi.class);
    }

    @Override
    public NetHomeDefendDevicesData loadDataFromNetwork() throws Exception {
        IAppApi service = getService();
        service.getHomeDefendDevices(GalleryApplication.getAuthorization(), new AppNetCallback<NetHomeDefendDevicesData>() {
            @Override
            Class getRequestClass() {
                // Reports this class, as the other AppNetCallback users in this package do.
                return GetDevicesOfHomeDefendRequest.class;
            }

            @Override
            public void success(NetHomeDefendDevicesData netHomeDefendDevicesData, Response response) {
                // The event posted is Events.AuthorsEvent, so only subscribers to that event type
                // receive these devices.
                EventBus.getDefault().post(new Events.AuthorsEvent(netHomeDefendDevicesData.data));
            }
        });
        return null;
    }
}
