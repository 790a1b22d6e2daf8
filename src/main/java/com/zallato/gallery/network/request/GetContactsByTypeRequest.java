/*
 * Fetches a user's contacts of one type in a blocking call and returns them as the request's
 * result, with no event involved. It also implements AppRequest, which supplies a cache key hashed
 * from the token and the query parameters, together with its own runtime class.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.NetContactsData;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;

public class GetContactsByTypeRequest extends AppAsyncRequest<NetContactsData, IAppApi> implements AppRequest {

    /**
     * These three constants are the values for the type argument that is sent unchanged to
     * getContactsByType.
     */
    public static final int TYPE_CONTACT_ALL = 0;
    public static final int TYPE_CONTACT_NORMAL = 1;
    public static final int TYPE_CONTACT_DEVICE = 2;


    private static final String TAG = GetContactsByTypeRequest.class.getSimpleName();

    private String mUsername;
    private int type;

    public GetContactsByTypeRequest(String username, int type) {
        super(NetContactsData.class, IAppApi.class);
        mUsername = username;
        this.type = type;
    }

    @Override
    public NetContactsData loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + this.toString());
        // This is a synchronous Retrofit call: it blocks until the response is parsed, or it
        // throws.
        NetContactsData contactsData = getService().getContactsByType(GalleryApplication.getAuthorization(), mUsername, type);
        return contactsData;
    }

    @Override
    public String toString() {
        return "GetContactsByTypeRequest{" +
                "mUsername='" + mUsername + '\'' +
                ", type=" + type +
                '}';
    }

    @Override
    public String getCacheKey() {
        // the token is part of the key but is kept out of the log
        String params = ":username:"+mUsername+":type:"+type+":class:"+getClass().getSimpleName();
        AppLogger.logDebug(TAG,"origin key:"+params);
        // Prefixing the token gives one key per user and query. For example, username u1 and type
        // 1 produce ':username:u1:type:1:class:GetContactsByTypeRequest', which is appended to the
        // token and then MD5-hashed.
        return AppUtil2.md5Hex(GalleryApplication.getAuthorization()+params);
    }

    @Override
    public Class getReqClass() {
        // Returns the runtime class, so a subclass would report itself.
        return getClass();
    }
}
