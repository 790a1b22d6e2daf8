/*
 * Serializable review record holding its author, text, reply target, creation time and an optional
 * audio attachment, plus a result field.
 */
package com.zallato.gallery.entity;

import com.zallato.gallery.entity.media.AudioMetadata;
import com.zallato.gallery.entity.net.NetPushMoment;

import java.io.Serializable;

public class Review implements Serializable{
    public int id;
    public int dbId;
    public Author user;
    public String body;
    public String reply_to;
    public long created;
    public AudioMetadata audio;

    /**
     * result is left out of toString, so logged reviews do not show it.
     */
    public NetPushMoment result;

    @Override
    public String toString() {
        return "Review{" +
                "id=" + id +
                ", user=" + user +
                ", body='" + body + '\'' +
                ", reply_to='" + reply_to + '\'' +
                ", created=" + created +
                ", audio=" + audio +
                '}';
    }
}
