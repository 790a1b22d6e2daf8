/*
 * One posted moment with its author, creation time, description, media, devices, reviews and
 * likes. isSelected and position hold local selection state. Equality and the hash depend only on
 * the creation time, the reviews and the likes.
 */
package com.zallato.gallery.entity.net;

import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.Media;
import com.zallato.gallery.entity.Review;

import java.io.Serializable;
import java.util.Collection;

public class NetPushMoment implements Serializable {
    private static final String TAG = "NetPushMoment:";
    
    public int dbId;
    public int id;
    public long created;
    public Author author;
    private Collection<Media> media;
    private Collection<Author> devices;
    public String desc;
    private Collection<Review> reviews;
    private Collection<Author> like;
    /**
     * isVote, isSelected and position are outside equals and hashCode, so changing them never
     * changes equality or the hash.
     */
    public boolean isVote;

    public boolean isSelected;
    public int position;

    @Override
    public String toString() {
        return "NetPushMoment{" +
                "id=" + id +
                ", dbId=" + dbId +
                ", created=" + created +
                ", author=" + author +
                ", media=" + media +
                ", desc='" + desc + '\'' +
                ", reviews=" + reviews +
                ", devices=" + devices +
                ", isVote=" + isVote +
                '}';
    }

    /**
     * Each getter returns the stored collection itself and each setter keeps the caller's
     * reference. Later edits on either side therefore show up in equals.
     */
    public Collection<Review> getReviews() {
        return reviews;
    }

    public void setReviews(Collection<Review> reviews) {
        this.reviews = reviews;
    }

    public Collection<Media> getMedia() {
        return media;
    }

    public void setMedia(Collection<Media> media) {
        this.media = media;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public Collection<Author> getDevices() {
        return devices;
    }

    public void setDevices(Collection<Author> devices) {
        this.devices = devices;
    }

    public Collection<Author> getLike() {
        return like;
    }

    public void setLike(Collection<Author> like) {
        this.like = like;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetPushMoment netPushMoment = (NetPushMoment) o;

        // id and dbId are not compared, so two moments with different ids but the same creation
        // time, reviews and likes are equal.
        if (created != netPushMoment.created) return false;
        // reviews and likes too: a reload after a comment is deleted must show the change
        if (reviews != null ? !reviews.equals(netPushMoment.reviews) : netPushMoment.reviews != null) return false;
        if (like != null ? !like.equals(netPushMoment.like) : netPushMoment.like != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into 32 bits by XOR of its high and low halves. For example,
        // created 1 with null reviews and likes steps through 1, 31 and 961.
        int result = (int) (created ^ (created >>> 32));
        result = 31 * result + (reviews != null ? reviews.hashCode() : 0);
        result = 31 * result + (like != null ? like.hashCode() : 0);
        return result;
    }
}
