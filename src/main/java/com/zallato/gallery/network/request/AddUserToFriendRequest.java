/*
 * Asks the server, with the user's authorization, to link a contact and a username as friends
 * through the Retrofit addUserToFriend call; loadDataFromNetwork only dispatches the call.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

/**
 * Success is signalled only by StopEvent; failures post a StatusTargetEvent through
 * AppNetCallback.
 */
public class AddUserToFriendRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = AddUserToFriendRequest.class.getSimpleName();

    private String mUsername;
    private String mContact;

    public AddUserToFriendRequest(String username, String contact) {
        super(Void.class, IAppApi.class);

        mUsername = username;
        mContact = contact;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "" + toString());

        // The contact is passed before the username; keep this order in step with the parameters
        // of IAppApi.addUserToFriend.
        getService().addUserToFriend(GalleryApplication.getAuthorization(), mContact, mUsername,
                new AppNetCallback<Void>() {
                    @Override
                    Class getRequestClass() {
                        return AddUserToFriendRequest.class;
                    }

                    @Override
                    public void success(Void aVoid, Response response) {
                        EventBus.getDefault().post(new Events.StopEvent());
                    }
                });
        // Null is returned at once; the outcome arrives only as events from the callback.
        return null;
    }

    @Override
    public String toString() {
        return "AddUserToFriendRequest{" +
                "mUsername='" + mUsername + '\'' +
                ", mContact='" + mContact + '\'' +
                '}';
    }
}
