/*
 * Updates the nickname of the user identified by the authorization. On success it first saves the
 * nickname under "pref_key_nickname" and then posts a TagNameEvent, so a subscriber that reads
 * preferences in response already sees the new value. loadDataFromNetwork returns null before the
 * callback fires.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;

import retrofit.client.Response;

public class UpdateNicknameRequest extends AppAsyncRequest<Void, IAppApi> {

    private String mNickname;

    public UpdateNicknameRequest(String nickname) {
        super(Void.class, IAppApi.class);
        mNickname = nickname;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        getService().updateUserNickname(GalleryApplication.getAuthorization(), mNickname, new AppNetCallback<Void>() {
            @Override
            Class getRequestClass() {
                return UpdateNicknameRequest.class;
            }

            @Override
            public void success(Void aVoid, Response response) {
                GalleryApplication.preferences.edit().putString("pref_key_nickname", mNickname).commit();
                EventBus.getDefault().post(new Events.TagNameEvent(mNickname));
            }
        });
        return null;
    }
}
