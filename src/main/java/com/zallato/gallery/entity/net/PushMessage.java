/*
 * Push notification payload with a numeric type code and a Gson JSON object of extra content. Both
 * are kept private behind getters and setters, while token and callback are public fields.
 */
package com.zallato.gallery.entity.net;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class PushMessage implements Serializable {

    public String token;
    public boolean callback;

    private JsonObject custom_content;
    private int type;

    /**
     * Type codes lie between 1001 and 1025 with gaps. A type that is never set stays 0 and matches
     * none of them.
     */
    public static final int MSG_POST_MOMENT = 1001;
    public static final int MSG_DISABLE_MOMENT = 1002;
    public static final int MSG_USER_CONTACT_APPLY = 1003;
    public static final int MSG_USER_CONTACT_ACCEPT = 1004;
    public static final int MSG_USER_DEVICE_APPLY = 1007;
    public static final int MSG_USER_DEVICE_ACCEPT = 1008;

    public static final int MSG_BIND_DEVICE_ACCEPT = 1014;

    public static final int MSG_DEVICE_REMOTE_ACTION_APPLY = 1011;
    public static final int MSG_DEVICE_REMOTE_ACTION_ACCEPT = 1012;

    public static final int MSG_DEVICE_REMOTE_UPDATE_STATUS = 1021;

    // 设备不在线
    public static final int MSG_DEVICE_REMOTE_UNAVAILABLE = 1020;
    // 对方拒绝
    public static final int MSG_USER_CONTACT_REFUSE = 1019;

    public static final int MSG_FRIEND_OR_CONTACTS_CHANGE_DISPLAYNAME_OR_AVATAR = 1016;
    public static final int MSG_FRIEND_OR_CONTACTS_NUMBER_CHANGED = 1017;

    public static final int MSG_FACE_TIME = 1024;

    // 设备监护发生异常
    public static final int MSG_DEVICE_MONITORED_ABNORMAL = 1025;

    /**
     * Returns the stored JSON object itself, so changes made through it affect this message.
     */
    public JsonObject getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(JsonObject custom_content) {
        this.custom_content = custom_content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // token and callback are not printed, and the JSON text is wrapped in quotes.
        return "PushMessage{" +
                "type=" + type +
                ", custom_content='" + custom_content + '\'' +
                '}';
    }
}
