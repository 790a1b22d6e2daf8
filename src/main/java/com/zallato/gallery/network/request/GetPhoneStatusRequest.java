/*
 * Asks the server for the phone status of a list of contacts, sending the stored authorization and
 * the contact list string unchanged. The response's data field is forwarded to listeners as a
 * PhoneStatusEvent. Because the Retrofit call is asynchronous, loadDataFromNetwork returns null
 * and that event is the only way the result reaches callers.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.PhoneStatusData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;

import retrofit.client.Response;

public class GetPhoneStatusRequest extends AppAsyncRequest<PhoneStatusData, IAppApi> {

    private String mContactListStr;

    public GetPhoneStatusRequest(String contactListStr) {
        super(PhoneStatusData.class, IAppApi.class);
        mContactListStr = contactListStr;
    }

    @Override
    public PhoneStatusData loadDataFromNetwork() throws Exception {
        getService().getPhoneStatus(GalleryApplication.getAuthorization(), mContactListStr
                , new AppNetCallback<PhoneStatusData>() {
                    @Override
                    Class getRequestClass() {
                        return GetPhoneStatusRequest.class;
                    }

                    @Override
                    public void success(PhoneStatusData phoneStatusData, Response response) {
                        EventBus.getDefault().post(new Events.PhoneStatusEvent(phoneStatusData.data));
                    }
                });
        return null;
    }
}
