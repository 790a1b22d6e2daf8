/*
 * One photo slot in a frame: an id and the PhotoMetadata placed there, which is null while the
 * slot is empty.
 */
package com.zallato.gallery.entity.qutu;

import com.zallato.gallery.entity.media.PhotoMetadata;

import java.io.Serializable;

public class Galerie implements Serializable {
    public int id;
    public PhotoMetadata image;

    @Override
    public String toString() {
        return "Galerie{" +
                "id=" + id +
                ", image=" + image +
                '}';
    }
}
