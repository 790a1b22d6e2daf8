/*
 * Looks up an account by a unique ID without authorization. When the asynchronous callback
 * succeeds, the account payload is posted on the default EventBus as a McAccountEvent.
 * loadDataFromNetwork logs the request first and always returns null.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.entity.netdata.MCAccountData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class GetClientByUniqueIDRequest extends AppAsyncRequest<MCAccountData, IAppApi> {
    private static final String TAG = "GetClientByUniqueIDRequest:";
    private String mUniqueId;

    public GetClientByUniqueIDRequest(String uniqueId) {
        super(MCAccountData.class, IAppApi.class);
        mUniqueId = uniqueId;
    }


    @Override
    public MCAccountData loadDataFromNetwork() throws Exception {
        // The log line goes through toString, so it shows the unique ID.
        AppLogger.logDebug(TAG, "" + this.toString());
        IAppApi service = getService();
        service.getClientByUniqueID(mUniqueId, new AppNetCallback<MCAccountData>() {
            @Override
            Class getRequestClass() {
                return null;
            }

            @Override
            public void success(MCAccountData mcAccountData, Response response) {
                // Posts mcAccountData.data, the payload inside the wrapper, rather than the
                // wrapper itself.
                EventBus.getDefault().post(new Events.McAccountEvent(mcAccountData.data));
            }
        });
        return null;
    }

    @Override
    public String toString() {
        return "GetClientByUniqueIDRequest{" +
                "mUniqueId='" + mUniqueId + '\'' +
                '}';
    }

    @Override
    public boolean needToken() {
        // No token is needed, because the lookup sends only the unique ID.
        return false;
    }
}
