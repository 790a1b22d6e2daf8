/*
 * Changes a user's role in a group identified by its slug, using the stored authorization. On
 * success the callback posts a StatusEvent holding the role_type this request was built with, not
 * a value read from the response. loadDataFromNetwork returns null because the call is
 * asynchronous.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class OperateManagerForGroupRequest extends AppAsyncRequest<Void, IAppApi> {
    private static final String TAG = OperateManagerForGroupRequest.class.getSimpleName() + ":";
    private String group_slug;
    private String username;
    private int role_type;

    public OperateManagerForGroupRequest(String group_slug, String username, int role_type) {
        super(Void.class, IAppApi.class);
        this.group_slug = group_slug;
        this.username = username;
        this.role_type = role_type;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "group_slug:"+group_slug +":username:"+username+":role_type:"+role_type );
        // The service takes username before group_slug, the reverse of the constructor's order.
        getService().operateManagerForGroup(GalleryApplication.getAuthorization(), username,
                group_slug, role_type, new AppNetCallback<String>() {
                    @Override
                    Class getRequestClass() {
                        return OperateManagerForGroupRequest.class;
                    }

                    @Override
                    public void success(String s, Response response) {
                        // The String response body is ignored, and role_type comes from the
                        // enclosing request.
                        EventBus.getDefault().post(new Events.StatusEvent(role_type));
                    }
                });
        return null;
    }

}
