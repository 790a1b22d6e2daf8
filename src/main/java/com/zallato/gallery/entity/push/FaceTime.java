/*
 * Holds an action string, the inviting Author and a room number; the constants give the action
 * values and a bundle key.
 */
package com.zallato.gallery.entity.push;

import com.zallato.gallery.entity.Author;

public class FaceTime {
    public static final String TYPE_INVITE = "invite";

    public static final String TYPE_REFUSE = "decline";
    public static final String BUNDLE_KEY_RELATION_ID = "relation_id";
    public String action;
    public Author inviter;
    public int room;
}
