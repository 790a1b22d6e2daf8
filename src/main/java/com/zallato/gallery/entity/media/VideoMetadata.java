/*
 * Video details with an optional collection of snapshot photos that can be read as the stored
 * collection or as a copied list.
 */
package com.zallato.gallery.entity.media;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VideoMetadata extends Metadata {
    public int dbId;
    public int id;
    public String src;

    public float duration;
    private Collection<PhotoMetadata> snapshot;

    /**
     * It always returns a new list, empty when snapshot is null and a copy otherwise, so changes
     * to that list never reach the stored collection.
     */
    public List<PhotoMetadata> getMySnapshot() {
        return snapshot==null?new ArrayList<PhotoMetadata>(): new ArrayList<>(snapshot);
    }

    @Override
    public String toString() {
        return "VideoMetadata{" +
                "dbId=" + dbId +
                ", id=" + id +
                ", src='" + src + '\'' +
                ", duration=" + duration +
                ", snapshot=" + snapshot +
                '}';
    }

    /**
     * Unlike getMySnapshot, this returns the stored collection itself, which may be null.
     */
    public Collection<PhotoMetadata> getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(Collection<PhotoMetadata> snapshot) {
        this.snapshot = snapshot;
    }
}
