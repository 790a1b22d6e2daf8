/*
 * Fetches the privacy settings between the logged-in user and one contact, sending the stored
 * authorization token. The asynchronous callback posts the inner data on the default EventBus as a
 * PrivacyEvent. loadDataFromNetwork returns null before the response comes back.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.UserPrivacyData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class GetContactPrivacyByUsernameRequest extends AppAsyncRequest<UserPrivacyData, IAppApi> {
    private static final String TAG = GetContactPrivacyByUsernameRequest.class.getSimpleName() + ":";

    private String mContactName;

    public GetContactPrivacyByUsernameRequest(String contactName) {
        super(UserPrivacyData.class, IAppApi.class);
        mContactName = contactName;
    }

    @Override
    public UserPrivacyData loadDataFromNetwork() throws Exception {
        // Logs the current user name and the contact name; the token stays out of the log.
        AppLogger.logDebug(TAG, "App.getUsername():" + GalleryApplication.getUsername() + ":mContactName:" + mContactName);
        IAppApi service = getService();
        // The arguments go in this order: token, then the current user name from
        // GalleryApplication, then the contact name given to the constructor.
        service.getContactPrivacyByUsername(GalleryApplication.getAuthorization(), GalleryApplication.getUsername(), mContactName, new AppNetCallback<UserPrivacyData>() {
            @Override
            Class getRequestClass() {
                return GetContactPrivacyByUsernameRequest.class;
            }

            @Override
            public void success(UserPrivacyData userPrivacyData, Response response) {
                AppLogger.logDebug(TAG, "privacy:" + userPrivacyData);
                // Subscribers receive userPrivacyData.data, the payload, not the wrapper.
                EventBus.getDefault().post(new Events.PrivacyEvent(userPrivacyData.data));
            }

        });
        return null;
    }
}
