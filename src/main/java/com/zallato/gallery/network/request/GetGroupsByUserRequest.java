/*
 * Asynchronously fetches the groups of a given user name with the stored token. On success it
 * posts the whole NetGroups response as a GroupsEvent; loadDataFromNetwork returns null.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.net.NetGroups;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;

import retrofit.client.Response;

public class GetGroupsByUserRequest extends AppAsyncRequest<NetGroups, IAppApi> {

    private String username;

    public GetGroupsByUserRequest(String username) {
        super(NetGroups.class, IAppApi.class);
        this.username = username;
    }

    @Override
    public NetGroups loadDataFromNetwork() throws Exception {
        getService().getGroupsByUser(GalleryApplication.getAuthorization(), username, new AppNetCallback<NetGroups>() {
            @Override
            public void success(NetGroups netGroups, Response response) {
                // The whole response object is posted, not a data field inside it as most sibling
                // requests do.
                EventBus.getDefault().post(new Events.GroupsEvent(netGroups));
            }

            @Override
            Class getRequestClass() {
                return GetGroupsByUserRequest.class;
            }
        });
        return null;
    }
}
