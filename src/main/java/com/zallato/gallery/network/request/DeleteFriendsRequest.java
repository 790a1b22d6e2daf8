/*
 * Deletes several friends for one user in a single request whose body is JSON built by hand.
 * loadDataFromNetwork turns the username and friend list into a JSON string, wraps it in
 * TypedJsonString and passes it to delFriends with a callback, returning null at once. On success,
 * the callback reads the whole response body into a string for the log, then posts a ClearEvent.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events.ClearEvent;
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

/**
 * 删除好友
 */
public class DeleteFriendsRequest extends AppAsyncRequest<Void, IAppApi> {
    private static final String TAG = DeleteFriendsRequest.class.getSimpleName();
    private String mUsername;
    private List<String> mFriends;

    public DeleteFriendsRequest(String username, List<String> friends) {
        super(Void.class, IAppApi.class);
        this.mUsername = username;
        this.mFriends = friends;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "" + toString());

        // Example: username "u1" and friends ["f1","f2"] give
        // {"username":"u1","contacts":[{"username":"f1"},{"username":"f2"}]}, and an empty list
        // gives "contacts":[].
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("username", mUsername);

        JSONArray jsonArray = new JSONArray();
        // A null mFriends throws here before anything is sent, and the exception leaves
        // loadDataFromNetwork; a null entry becomes an empty object {} because putting a null
        // value removes the key.
        for (String fre : mFriends) {
            JSONObject fretoJsonObject = new JSONObject();
            fretoJsonObject.put("username", fre);
            jsonArray.put(fretoJsonObject);
        }
        jsonObject.put("contacts", jsonArray);

        String json_str = jsonObject.toString();
        AppLogger.logDebug(TAG, "json_str:" + json_str);


        TypedJsonString typedJsonString = new TypedJsonString(json_str);
        getService().delFriends(GalleryApplication.getAuthorization(), typedJsonString, new AppNetCallback<Void>() {
            @Override
            Class getRequestClass() {
                return DeleteFriendsRequest.class;
            }

            @Override
            public void success(Void aVoid, Response response) {
                // If opening the body fails, reader stays null, the read loop is skipped and the
                // logged body is empty, but the ClearEvent is still posted.
                BufferedReader reader = null;
                StringBuffer sb = new StringBuffer();
                try {
                    reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLogger.logDebug(TAG, "inStream2NetStatus:parseIn:" + e);
                }
                String line = "";
                try {
                    // readLine drops line terminators, so a multi-line body is logged joined into
                    // one line.
                    while (reader != null && (line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLogger.logDebug(TAG, "inStream2NetStatus:" + e);
                } finally {
                    // Closing happens in finally so the stream is released even when a read fails
                    // partway.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            AppLogger.logDebug(TAG, "close:" + e);
                        }
                    }
                }
                AppLogger.logDebug(TAG, "success:" + sb.toString());
                EventBus.getDefault().post(new ClearEvent());
            }
        });
        return null;
    }

    @Override
    public String toString() {
        return "DeleteFriendsRequest{" +
                "mUsername='" + mUsername + '\'' +
                ", mFriends='" + mFriends + '\'' +
                '}';
    }
}
