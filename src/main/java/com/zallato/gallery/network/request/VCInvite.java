/*
 * Sends a video-call action for a room and a list of invitees, and unlike the callback-based
 * requests it returns the server's NetStatus directly. loadDataFromNetwork builds a JSON body of
 * the form {"room": id, "invitees": [...], "action": type, "extras": {"is_secure": flag}}. It then
 * posts that body as a TypedJsonString along with the authorization.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.network.TypedJsonString;
import com.zallato.gallery.util.AppLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VCInvite extends AppAsyncRequest<NetStatus, IAppApi> {

    private static final String TAG = "VideoCall:VCInvite:";
    private int mRelationId;
    private List<String> mFriends;
    private String mType;
    private boolean is_secure;

    public VCInvite(int relationId, List<String> friends) {
        // The action defaults to "invite", and like the three-argument constructor this leaves
        // is_secure at its default of false.
        this(relationId, friends, "invite");
    }

    public VCInvite(int relationId, List<String> friends, String type) {
        super(NetStatus.class, IAppApi.class);
        mRelationId = relationId;
        mFriends = friends;
        mType = type;
    }

    public VCInvite(int relationId, List<String> friends, boolean isSecure, String type) {
        super(NetStatus.class, IAppApi.class);
        mRelationId = relationId;
        mFriends = friends;
        is_secure = isSecure;
        mType = type;
    }

    @Override
    public NetStatus loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "" + toString());
        // This stays null if building the body throws JSONException, so that case yields a null
        // result. Any exception from the service call itself still propagates to the caller.
        NetStatus obj = null;
        JSONObject json = new JSONObject();
        try {
            json.put("room", mRelationId);
            json.put("invitees", new JSONArray(mFriends));
            json.put("action", mType);
            JSONObject extraJson = new JSONObject();
            extraJson.put("is_secure", is_secure);
            json.put("extras", extraJson);
            String jsonStr = json.toString();
            AppLogger.logDebug(TAG, "jsonStr:" + jsonStr);
            TypedJsonString body = new TypedJsonString(jsonStr);
            obj = getService().vcInvite(GalleryApplication.getAuthorization(), body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return "VCInvite{" +
                "mRelationId=" + mRelationId +
                ", mFriends=" + mFriends +
                ", mType=" + mType +
                '}';
    }
}
