/*
 * Removes a user from the group named by a slug, passing both strings with the authorization to
 * delMemberForGroup, and returns null before the server answers. Success posts a ConfirmEvent on
 * the default EventBus, and nothing is logged.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events.ConfirmEvent;
import com.zallato.gallery.network.IAppApi;

import retrofit.client.Response;

public class DelMemberForGroupRequest extends AppAsyncRequest<Void, IAppApi> {

    private String username, group_slug;

    public DelMemberForGroupRequest(String username, String groupSlug) {
        super(Void.class, IAppApi.class);
        this.username = username;
        this.group_slug = groupSlug;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // The callback is typed for a String body, but success ignores it and only posts the
        // event.
        getService().delMemberForGroup(GalleryApplication.getAuthorization(), username, group_slug, new AppNetCallback<String>() {
            @Override
            public void success(String s, Response response) {
                EventBus.getDefault().post(new ConfirmEvent());
            }

            @Override
            Class getRequestClass() {
                return DelMemberForGroupRequest.class;
            }
        });
        return null;
    }
}
