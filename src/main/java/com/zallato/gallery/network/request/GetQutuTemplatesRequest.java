/*
 * Loads the template list synchronously with the stored authorization and returns the Retrofit
 * result directly.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.qutu.NetQutuTLData;
import com.zallato.gallery.network.IAppApi;

public class GetQutuTemplatesRequest extends AppAsyncRequest<NetQutuTLData, IAppApi> implements AppRequest {

    public GetQutuTemplatesRequest() {
        super(NetQutuTLData.class, IAppApi.class);
    }

    @Override
    public NetQutuTLData loadDataFromNetwork() throws Exception {
        return getService().getQutuTemplate(GalleryApplication.getAuthorization());
    }

    @Override
    public String getCacheKey() {
        // getClass().toString() yields "class " followed by the fully qualified name, and the
        // authorization is appended to it, so keys differ per authorization.
        return getClass().toString() + GalleryApplication.getAuthorization();
    }

    @Override
    public Class getReqClass() {
        return getClass();
    }
}
