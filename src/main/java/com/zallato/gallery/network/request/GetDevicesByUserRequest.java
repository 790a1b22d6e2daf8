/*
 * Loads the devices bound to the current user with the stored token through an asynchronous
 * callback. On success it posts the inner data on the default EventBus as a DeviceChangeEvent;
 * loadDataFromNetwork returns null.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.NetMyDeviceData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;

import retrofit.client.Response;

public class GetDevicesByUserRequest extends AppAsyncRequest<NetMyDeviceData, IAppApi>{
    public GetDevicesByUserRequest() {
        super(NetMyDeviceData.class, IAppApi.class);
    }

    @Override
    public NetMyDeviceData loadDataFromNetwork() throws Exception {
        getService().getDevicesByUser(GalleryApplication.getAuthorization(), new AppNetCallback<NetMyDeviceData>() {
            @Override
            Class getRequestClass() {
                return GetDevicesByUserRequest.class;
            }

            @Override
            public void success(NetMyDeviceData netMachineData, Response response) {
                // Subscribers receive the wrapper's data field, not the whole response.
                EventBus.getDefault().post(new Events.DeviceChangeEvent(netMachineData.data));
            }
        });
        return null;
    }
}
