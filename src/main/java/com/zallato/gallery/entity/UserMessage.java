/*
 * Maps a message row between a content provider cursor and ContentValues, using the public
 * column-name constants as the one set of keys. getContentValues copies every field except id into
 * a ContentValues for an insert or update. getFromCursor builds a new instance from the current
 * cursor row, reading id as well, and logs it. The cursor must already be on a row before
 * getFromCursor is called. DEFAULT_SORT_ORDER sorts rows by stamp, newest first.
 */
package com.zallato.gallery.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zallato.gallery.util.AppLogger;

public class UserMessage {

    private static final String TAG = "UserMessage:";

    public final static int TYPE_USER = 0;
    public final static int TYPE_DEVICE = 1;

    public static final String ID = "_id";
    public static final String USERNAME = "username";
    public static final String DISPLAY_NAME = "display_name";
    public static final String GROUP_SLUG = "group_slug";
    public static final String GROUP_NAME = "group_name";
    public static final String OP = "op";
    public static final String CONFIRM_URL = "confirm_url";
    public static final String STAMP = "stamp";

    /**
     * These MIME types use Android's cursor dir and item forms, one for a list of messages and one
     * for a single message.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.message";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.message";
    /**
     * stamp is held as text, so this descending sort compares strings rather than numbers.
     */
    public static final String DEFAULT_SORT_ORDER = "stamp DESC";

    /**
     * The fields mirror the column constants one to one, and id is filled from the _id column.
     */
    private int id;
    private String username;
    private String display_name;
    private String group_slug;
    private String group_name;
    private int op;
    private String confirm_url;
    private String stamp;

    /**
     * id is left out so the database can assign _id on insert, and op is stored as an integer
     * while every other value is stored as a string, nulls included.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(USERNAME, username);
        values.put(DISPLAY_NAME, display_name);
        values.put(GROUP_NAME, group_name);
        values.put(GROUP_SLUG, group_slug);
        values.put(OP, op);
        values.put(CONFIRM_URL, confirm_url);
        values.put(STAMP, stamp);
        return values;
    }

    /**
     * It reads columns by name, so their order in the query does not matter, but every column
     * named here must be in the cursor's projection.
     */
    public static UserMessage getFromCursor(Cursor cursor) {
        UserMessage message = new UserMessage();
        message.id = cursor.getInt(cursor.getColumnIndex(ID));
        message.username = cursor.getString(cursor.getColumnIndex(USERNAME));
        message.display_name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
        message.group_name = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
        message.group_slug = cursor.getString(cursor.getColumnIndex(GROUP_SLUG));
        message.confirm_url = cursor.getString(cursor.getColumnIndex(CONFIRM_URL));
        message.op = cursor.getInt(cursor.getColumnIndex(OP));
        message.stamp = cursor.getString(cursor.getColumnIndex(STAMP));
        AppLogger.logDebug(TAG,message.toString());
        return message;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * It falls back to username when display_name is null or empty, so username "amy" with
     * display_name "" returns "amy".
     */
    public String getDisplay_name() {
        return TextUtils.isEmpty(display_name) ? username : display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public String getGroup_slug() {
        return group_slug;
    }

    public void setGroup_slug(String group_slug) {
        this.group_slug = group_slug;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getConfirm_url() {
        return confirm_url;
    }

    public void setConfirm_url(String confirm_url) {
        this.confirm_url = confirm_url;
    }

    @Override
    public String toString() {
        return "UserMessage{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", display_name='" + display_name + '\'' +
                ", group_slug='" + group_slug + '\'' +
                ", group_name='" + group_name + '\'' +
                ", op=" + op +
                ", confirm_url=" + confirm_url +
                ", stamp='" + stamp + '\'' +
                '}';
    }
}
