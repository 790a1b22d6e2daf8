/*
 * Asks the server to change the nickname tied to the given username and, only when the callback
 * succeeds, posts a NameEvent with the new nickname on the default EventBus. loadDataFromNetwork
 * returns null right away and stores nothing locally, so the change reaches the app only through
 * that event.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;

import retrofit.client.Response;

public class UpdateDeviceNicknameRequest extends AppAsyncRequest<Void, IAppApi> {

    private String mUsername;

    private String mNickname;

    public UpdateDeviceNicknameRequest(String username, String nickname) {
        super(Void.class, IAppApi.class);
        mUsername = username;
        mNickname = nickname;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        getService().updateDeviceNickname(GalleryApplication.getAuthorization(), mUsername, mNickname, new AppNetCallback<Void>() {
            @Override
            Class getRequestClass() {
                return UpdateDeviceNicknameRequest.class;
            }

            @Override
            public void success(Void aVoid, Response response) {
                EventBus.getDefault().post(new Events.NameEvent(mNickname));
            }
        });
        return null;
    }
}
