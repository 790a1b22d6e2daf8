/*
 * Deletes a moment identified by a group slug, a username and an int media value, using a
 * callback-style call, so loadDataFromNetwork returns null right away. Success logs the response
 * body and posts a ClickEvent on the default EventBus.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events.ClickEvent;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class DelMomentRequest extends AppAsyncRequest<Void, IAppApi> {
    private static final String TAG = DelMomentRequest.class.getSimpleName() + ":";

    private String group_slug, username;
    private int media_slug;

    public DelMomentRequest(String slug, String username, int media) {
        super(Void.class, IAppApi.class);
        group_slug = slug;
        this.username = username;
        media_slug = media;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // The callback is a raw type, so the body arrives as a plain Object and is used only in
        // the debug log.
        getService().delMoment(GalleryApplication.getAuthorization(), group_slug, username, media_slug, new AppNetCallback() {
            @Override
            public void success(Object o, Response response) {
                AppLogger.logDebug(TAG, "success:" + o);
                EventBus.getDefault().post(new ClickEvent());
            }

            @Override
            Class getRequestClass() {
                return DelMomentRequest.class;
            }
        });
        return null;
    }
}
