/*
 * Posts an ability setting to the server and returns the parsed NetStatus directly from the
 * synchronous Retrofit call.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.network.TypedJsonString;
import com.zallato.gallery.util.AppLogger;

import org.json.JSONObject;

public class PostAbilityRequest extends AppAsyncRequest<NetStatus, IAppApi> {

    private static final String TAG = "PostAbilityRequest:";

    public PostAbilityRequest() {
        super(NetStatus.class, IAppApi.class);
    }

    @Override
    public NetStatus loadDataFromNetwork() throws Exception {
        // Builds the body {"facetime":{"type":5}} from two nested JSON objects and sends it as a
        // raw JSON string through TypedJsonString.
        JSONObject jsonObj = new JSONObject();
        JSONObject jsObj = new JSONObject();
        jsObj.put("type" , 5);
        jsonObj.put("facetime" , jsObj);

        String jsonStr = jsonObj.toString();

        AppLogger.logDebug(TAG, "jsonStr:" + jsonStr);
        TypedJsonString body = new TypedJsonString(jsonStr);
        return getService().postAbility(GalleryApplication.getAuthorization(), body);
    }
}
