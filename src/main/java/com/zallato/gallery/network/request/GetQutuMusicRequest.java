/*
 * Loads the music list synchronously: loadDataFromNetwork returns the Retrofit result directly
 * instead of posting an event.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.qutu.NetMusic;
import com.zallato.gallery.network.IAppApi;

public class GetQutuMusicRequest extends AppAsyncRequest<NetMusic, IAppApi> implements AppRequest {
    public GetQutuMusicRequest() {
        super(NetMusic.class, IAppApi.class);
    }

    @Override
    public NetMusic loadDataFromNetwork() throws Exception {
        return getService().getQutuMusic(GalleryApplication.getAuthorization());
    }

    @Override
    public String getCacheKey() {
        // The key joins a fixed label with the authorization string, so two different
        // authorizations produce two different keys.
        return "GetQutuMusicRequest:" + GalleryApplication.getAuthorization();
    }

    @Override
    public Class getReqClass() {
        return this.getClass();
    }
}
