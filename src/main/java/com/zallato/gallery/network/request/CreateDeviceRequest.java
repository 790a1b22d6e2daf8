/*
 * Registers a device id with the server through the Retrofit createDevice call, with the user's
 * authorization. A success posts DeviceCreatedEvent for subscribers; a failure is shown through
 * ErrorMessages and posted as a StatusTargetEvent tagged CreateDeviceRequest.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class CreateDeviceRequest extends AppAsyncRequest<Void, IAppApi> {
    private static final String TAG = CreateDeviceRequest.class.getSimpleName() + ":";

    /**
     * Package-private and non-final, so code in this package can change the id before the request
     * runs.
     */
    String device_id;

    public CreateDeviceRequest(String device_id) {
        super(Void.class, IAppApi.class);

        this.device_id = device_id;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        getService().createDevice(GalleryApplication.getAuthorization(), device_id,
                new AppNetCallback<Void>() {
                    @Override
                    public void success(Void aVoid, Response response) {
                        AppLogger.logDebug(TAG, "success");
                        EventBus.getDefault().post(new Events.DeviceCreatedEvent());
                    }

                    @Override
                    Class getRequestClass() {
                        return CreateDeviceRequest.class;
                    }
                });
        return null;
    }
}
