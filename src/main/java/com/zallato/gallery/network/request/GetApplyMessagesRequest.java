/*
 * Fetches the current user's apply messages with the stored authorization token. The result is not
 * returned: when the asynchronous callback succeeds, the response's data field is posted on the
 * default EventBus as an ApplyMessagesEvent.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.NetApplyMessageData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class GetApplyMessagesRequest extends AppAsyncRequest<NetApplyMessageData, IAppApi> {
    private static final String TAG = GetApplyMessagesRequest.class.getSimpleName();

    public GetApplyMessagesRequest() {
        super(NetApplyMessageData.class, IAppApi.class);
    }

    @Override
    public NetApplyMessageData loadDataFromNetwork() throws Exception {
        // The last argument is a callback, so under Retrofit this call runs asynchronously and the
        // method goes on before any response arrives.
        getService().getApplyMessages(GalleryApplication.getAuthorization(), new AppNetCallback<NetApplyMessageData>() {
            @Override
            Class getRequestClass() {
                return GetApplyMessagesRequest.class;
            }

            @Override
            public void success(NetApplyMessageData data, Response response) {
                AppLogger.logDebug(TAG, "success:" + data);
                EventBus.getDefault().post(new Events.ApplyMessagesEvent(data.data));
            }
        });
        // Always null, because the data reaches callers only through the posted event.
        return null;
    }
}
