/*
 * Removes a contact on the server, then mirrors the removal in a locally cached set of names.
 * loadDataFromNetwork passes the authorization, u_active and username to delContact with a
 * callback and returns null. On success, the callback posts a SizeEvent with the delete type, then
 * rewrites the cached set stored under "myContects" plus the current username.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events.SizeEvent;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import java.util.HashSet;
import java.util.Set;

import retrofit.client.Response;

public class DelContactRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = DelContactRequest.class.getSimpleName();
    /**
     * Values for mTypeDelete; this class only forwards them inside the SizeEvent and sends the
     * same request for both.
     */
    public static final int DELETE_CONTACT = 1;
    public static final int DELETE_DEVICE = 2;
    private String u_active;
    private String username;
    private int mTypeDelete;

    public DelContactRequest(int typeDelete, String u_active, String username) {
        super(Void.class, IAppApi.class);
        this.u_active = u_active;
        this.username = username;
        this.mTypeDelete = typeDelete;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + toString());
        getService().delContact(GalleryApplication.getAuthorization(), u_active, username, new AppNetCallback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                // The event is posted before the cache is rewritten, so a subscriber run during
                // post may still read the old set.
                EventBus.getDefault().post(new SizeEvent(mTypeDelete));
                // Update contacts local cache; work on a copy so the change is persisted
                Set<String> oldshared = new HashSet<String>(GalleryApplication.preferences.getStringSet("myContects" + GalleryApplication.getUsername(), new HashSet<String>()));
                AppLogger.logDebug(TAG, "DelContactRequest : oldshared : " + oldshared);
                // Removing a name that is not in the set leaves the set unchanged, but it is still
                // written back.
                oldshared.remove(username);
                GalleryApplication.preferences.edit().putStringSet("myContects" + GalleryApplication.getUsername(), oldshared).commit();
                AppLogger.logDebug(TAG, "DelContactRequest : newshared : " + oldshared);
            }

            @Override
            Class getRequestClass() {
                return DelContactRequest.class;
            }
        });
        return null;
    }

    @Override
    public String toString() {
        return "DelContactRequest{" +
                "u_active='" + u_active + '\'' +
                ", username='" + username + '\'' +
                ", mTypeDelete=" + mTypeDelete +
                '}';
    }
}
