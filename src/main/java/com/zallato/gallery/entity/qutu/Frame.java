/*
 * One frame of a template: slots (galerie) that hold photos, a subtitle, and start and end frame
 * numbers. clearImages empties every slot before setImages fills the slots from a shared list.
 */
package com.zallato.gallery.entity.qutu;

import com.zallato.gallery.entity.media.PhotoMetadata;

import java.io.Serializable;
import java.util.List;

public class Frame implements Serializable {
    public int index;
    public List<Galerie> galerie;
    public boolean showText;
    public SubTitle subtitle;
    public int startF;
    public int endF;

    public void clearImages() {
        for (Galerie galerie : galerie) {
            galerie.image = null;
        }
    }

    public void setImages(List<PhotoMetadata> list, int start) {
        // Copies list entries start to start + slot count - 1 into the slots, beginning at the
        // first slot; if the list runs short, the later slots keep their old values, which is why
        // Describe clears the slots first.
        if (galerie.size() > 0 && list.size() > start) {
            List<PhotoMetadata> photoMetadataList = list.subList(start, Math.min(galerie.size() + start, list.size()));

            int position = 0;
            for (PhotoMetadata metadata :  photoMetadataList) {
                galerie.get(position).image = metadata;
                position++;
            }
        }
    }

    public boolean inThisFrame(int paramInt)
    {
        // Compares against the subtitle's endF, not this frame's own endF, and has no lower bound;
        // subtitle must be non-null.
        return paramInt <= this.subtitle.endF;
    }

    @Override
    public String toString() {
        return "Frame{" +
                "index=" + index +
                ", galerie=" + galerie +
                ", subtitle=" + subtitle +
                ", startF=" + startF +
                ", endF=" + endF +
                '}';
    }
}
