/*
 * Sends a username and a list of friend usernames to the server as one JSON body through the
 * Retrofit addFriends call, with the user's authorization. The JSON is built by hand, wrapped in
 * TypedJsonString and handed over together with an AppNetCallback. On success the raw response
 * body is read, logged and a StartEvent is posted; failures go through AppNetCallback.
 * loadDataFromNetwork returns null because results travel by EventBus, not by the request's return
 * value.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.network.TypedJsonString;
import com.zallato.gallery.util.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.client.Response;

public class AddFriendsRequest extends AppAsyncRequest<Void, IAppApi> {

    private static final String TAG = AddFriendsRequest.class.getSimpleName();

    private String mUsername;
    private List<String> mFriends;

    public AddFriendsRequest(String username, List<String> friends) {
        super(Void.class, IAppApi.class);

        mUsername = username;
        mFriends = friends;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "" + toString());

        // Builds the body: username "a" with friends ["b","c"] gives
        // {"username":"a","contacts":[{"username":"b"},{"username":"c"}]}; an empty list yields an
        // empty contacts array.
        JSONObject mapObj = new JSONObject();
        mapObj.put("username", mUsername);

        JSONArray jsonArray = new JSONArray();
        // A null friends list throws here, so the call is never made and the exception leaves
        // loadDataFromNetwork.
        for (String s : mFriends) {
            JSONObject f = new JSONObject();
            f.put("username", s);
            jsonArray.put(f);
        }

        mapObj.put("contacts", jsonArray);
        String json_str = mapObj.toString();
        AppLogger.logDebug(TAG, "json_str:" + json_str);

        TypedJsonString typedJsonString = new TypedJsonString(json_str);

        getService().addFriends(GalleryApplication.getAuthorization(), typedJsonString,
                new AppNetCallback<Void>() {
                    @Override
                    Class getRequestClass() {
                        return AddFriendsRequest.class;
                    }

                    @Override
                    public void success(Void aVoid, Response response) {
                        BufferedReader reader = null;
                        try {
                            reader = new BufferedReader(new InputStreamReader(response.getBody().in()));//将结果读入，并将换行去除
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppLogger.logDebug(TAG, "inStream2NetStatus:" + "parseIn:" + e);
                        }

                        String out;
                        StringBuffer sb = new StringBuffer();
                        try {
                            // The null check covers a failed open above: then nothing is read, the
                            // logged body is empty and StartEvent is still posted.
                            while (reader != null && (out = reader.readLine()) != null) {
                                sb.append(out);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppLogger.logDebug(TAG, "inStream2NetStatus:" + e);
                        } finally {
                            // Closing in finally releases the stream even when readLine fails; a
                            // close error is only logged.
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    AppLogger.logDebug(TAG, "close:" + e);
                                }
                            }
                        }
                        AppLogger.logDebug(TAG, "success:" + sb.toString());
                        EventBus.getDefault().post(new Events.StartEvent());
                    }
                });
        // Returns before the server answers; the callback runs later.
        return null;
    }

    @Override
    public String toString() {
        return "AddFriendsRequest{" +
                "mUsername='" + mUsername + '\'' +
                ", mFriends='" + mFriends + '\'' +
                '}';
    }
}
