/*
 * Holds two long values for a friend: the latest moment time and the media count.
 */
package com.zallato.gallery.entity;

public class FriendInfo {

    public long latest_moment_at;
    public long media_count;

    @Override
    public String toString() {
        return "FriendInfo{" +
                "latest_moment_at=" + latest_moment_at +
                ", media_count=" + media_count +
                '}';
    }
}
