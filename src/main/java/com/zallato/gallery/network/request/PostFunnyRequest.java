/*
 * Serializes the Qutu currently held by QutuControl into a JSON body and posts it, returning the
 * server's NetQutuData synchronously. The body takes one of two shapes, depending on the
 * constructor. With a list of device ids it carries a devices array; with an action string equal
 * to ACTION_SHARE it carries that action instead. The frames become an array of galerie image
 * digests, an index and a subtitle, and the overall end frame is added after them.
 */
package com.zallato.gallery.network.request;

import android.text.TextUtils;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.NetQutuData;
import com.zallato.gallery.entity.qutu.Frame;
import com.zallato.gallery.entity.qutu.Galerie;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.network.TypedJsonString;
import com.zallato.gallery.service.QutuControl;
import com.zallato.gallery.util.AppLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostFunnyRequest extends AppAsyncRequest<NetQutuData, IAppApi> {

    public static final String ACTION_SHARE = "share";
    public static final String ACTION_MOMENT = "moment";
    private static final String TAG = "PostFunnyRequest:";
    /**
     * Only one of mDeviceIds and mAction is set, depending on which constructor was used; the
     * other stays null.
     */
    private List<String> mDeviceIds;
    private String mAction;

    public PostFunnyRequest(List<String> list) {
        super(NetQutuData.class, IAppApi.class);
        this.mDeviceIds = list;
    }

    public PostFunnyRequest(String action) {
        super(NetQutuData.class, IAppApi.class);
        this.mAction = action;
    }

    @Override
    public NetQutuData loadDataFromNetwork() throws Exception {
        Qutu qutu = QutuControl.getInstance().getQutu();

        JSONObject qutuObj = new JSONObject();

        qutuObj.put("template_id", qutu.id);
        qutuObj.put("name", qutu.describe.custom_name);
        // Any action other than ACTION_SHARE, ACTION_MOMENT included, takes the devices branch
        // instead.
        if (ACTION_SHARE.equals(mAction)) {
            qutuObj.put("action", mAction);
        } else {
            qutuObj.put("devices", new JSONArray(mDeviceIds));
        }
        qutuObj.put("cover", qutu.coverData.digest);
        qutuObj.put("backgroud_music_id", qutu.background_music.id);

        JSONObject describeObj = new JSONObject();
        JSONArray framesArray = new JSONArray();
        for (Frame f : qutu.describe.frames) {
            // Frames are taken in order until the first one whose first galerie entry has no
            // image; that frame and all later ones are left out. For frames A, B and C where B
            // lacks an image, only A is sent. Each frame must have at least one galerie entry.
            if (f.galerie.get(0).image == null) break;
            JSONObject frameObj = new JSONObject();
            JSONArray galerieArray = new JSONArray();

            for (Galerie g : f.galerie) {
                JSONObject imgObj = new JSONObject();
                imgObj.put("id", g.id);
                // Entries after the first that lack an image are still sent, with an empty digest.
                imgObj.put("digest", g.image == null ? "" : g.image.digest);

                galerieArray.put(imgObj);
            }
            frameObj.put("galerie", galerieArray);
            frameObj.put("index", f.index);
            JSONObject sbtObj = new JSONObject();
            sbtObj.put("startF", f.subtitle.startF);
            sbtObj.put("endF", f.subtitle.endF);
            // Null or empty subtitle text is sent as an empty string.
            sbtObj.put("text", TextUtils.isEmpty(f.subtitle.text) ? "" : f.subtitle.text);

            frameObj.put("subtitle", sbtObj);

            framesArray.put(frameObj);
        }
        describeObj.put("frames", framesArray);

        describeObj.put("endF", qutu.describe.endF);

        qutuObj.put("describe", describeObj);

        String jsonStr = qutuObj.toString();

        AppLogger.logDebug(TAG, "jsonStr:" + jsonStr);
        TypedJsonString body = new TypedJsonString(jsonStr);
        return getService().postFunny(GalleryApplication.getAuthorization(), body);
    }
}
