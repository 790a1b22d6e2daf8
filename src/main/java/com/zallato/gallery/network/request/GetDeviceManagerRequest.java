/*
 * Fetches the device manager data for one device ID with the stored token and posts the inner data
 * on the default EventBus as a DeviceEvent. It uses a plain Retrofit Callback, so it implements
 * failure itself, and that handler only logs. loadDataFromNetwork returns null at once.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.entity.netdata.NetMyDeviceData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetDeviceManagerRequest extends AppAsyncRequest<NetMyDeviceData, IAppApi> {
    private static final String TAG = "GetDeviceManagerRequest:";

    private String mDeviceId;

    public GetDeviceManagerRequest(String deviceId) {
        super(NetMyDeviceData.class, IAppApi.class);
        mDeviceId = deviceId;
    }

    @Override
    public NetMyDeviceData loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG,toString());
        IAppApi service = getService();
        // With a plain Callback instead of AppNetCallback, both success and failure must be
        // implemented here.
        service.getDeviceManager(GalleryApplication.getAuthorization(), mDeviceId, new Callback<NetMyDeviceData>() {
                    @Override
                    public void success(NetMyDeviceData netMyDeviceData, Response response) {
                        AppLogger.logDebug(TAG,"success");
                        EventBus.getDefault().post(new Events.DeviceEvent(netMyDeviceData.data));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failure is only logged and no event is posted, so subscribers receive
                        // nothing for this request.
                        AppLogger.logDebug(TAG,""+error);
                    }
                });
        return null;
    }

    @Override
    public String toString() {
        return "GetDeviceManagerRequest{" +
                "mDeviceId='" + mDeviceId + '\'' +
                '}';
    }
}
