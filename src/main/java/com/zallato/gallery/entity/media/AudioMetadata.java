/*
 * Audio attachment details, namely ids, source and duration, on top of the digest inherited from
 * Metadata.
 */
package com.zallato.gallery.entity.media;

public class AudioMetadata extends Metadata {
    public int id;
    public int dbId;
    public String src;
    public double duration;

    /**
     * This output leaves out dbId and the digest.
     */
    @Override
    public String toString() {
        return "AudioMetadata{" +
                "id=" + id +
                ", src='" + src + '\'' +
                ", duration=" + duration +
                '}';
    }
}
