/*
 * Sends mSn with the user's authorization through the Retrofit bindDevice call; a success posts
 * BackEvent, and a failure is shown and posted as a StatusTargetEvent tagged
 * ApplyBindDeviceRequest.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;

import retrofit.client.Response;

public class ApplyBindDeviceRequest extends AppAsyncRequest<Void, IAppApi> {

    private String mSn;

    public ApplyBindDeviceRequest(String sn) {
        super(Void.class, IAppApi.class);

        mSn = sn;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        getService().bindDevice(GalleryApplication.getAuthorization(), mSn,
                new AppNetCallback<Void>() {
                    @Override
                    Class getRequestClass() {
                        return ApplyBindDeviceRequest.class;
                    }

                    @Override
                    public void success(Void aVoid, Response response) {
                        EventBus.getDefault().post(new Events.BackEvent());
                    }
                });
        // Returns null right away; callers learn the outcome only from the events.
        return null;
    }
}
