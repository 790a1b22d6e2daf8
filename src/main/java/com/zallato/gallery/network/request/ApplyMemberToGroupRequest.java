/*
 * Asks the server, with the user's authorization, to add a username to the group identified by
 * groupSlug through applyMemberToGroup. The callback is typed String, so the response body arrives
 * as text; a success logs it and posts SearchEvent, while failures go through AppNetCallback
 * tagged with this class.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.event.Events;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class ApplyMemberToGroupRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = ApplyMemberToGroupRequest.class.getSimpleName() + ":";

    private String username;
    private String groupSlug;

    public ApplyMemberToGroupRequest(String username, String groupSlug) {
        super(Void.class, IAppApi.class);

        this.username = username;
        this.groupSlug = groupSlug;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        getService().applyMemberToGroup(GalleryApplication.getAuthorization(), username,
                groupSlug,
                new AppNetCallback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        AppLogger.logDebug(TAG, "success:" + s);
                        EventBus.getDefault().post(new Events.SearchEvent());
                    }

                    @Override
                    Class getRequestClass() {
                        return ApplyMemberToGroupRequest.class;
                    }
                });
        return null;
    }
}
