package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events.LogoutEvent;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

/**
 * Deletes a single moment by id. The call is handed to the service with a callback, so this
 * returns null immediately; success is logged and a LogoutEvent goes to EventBus.getDefault().post.
 */
public class DeleteMomentByIdRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = DeleteMomentByIdRequest.class.getSimpleName() + ":";
    private int momentId;

    public DeleteMomentByIdRequest(int momentId) {
        super(Void.class, IAppApi.class);
        this.momentId = momentId;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {

        AppLogger.logDebug(TAG, " loadDataFromNet : " + toString());
        getService().delMomentById(GalleryApplication.getAuthorization(), momentId, new AppNetCallback<Void>() {
            @Override
            Class getRequestClass() {
                return DeleteMomentByIdRequest.class;
            }

            @Override
            public void success(Void aVoid, Response response) {
                AppLogger.logDebug(TAG, " request success.");
                EventBus.getDefault().post(new LogoutEvent());
            }
        });
        return null;
    }

    @Override
    public String toString() {
        return "DeleteMomentByIdRequest{" +
                "momentId=" + momentId +
                '}';
    }
}
