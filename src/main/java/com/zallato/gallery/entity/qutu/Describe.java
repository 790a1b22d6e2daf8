/*
 * Describes a template as an ordered list of frames, each holding photo slots; setImages spreads a
 * photo list over the slots in frame order, then records the frame where the first empty slot
 * appears and a frame number endF derived from it. Frame index values act as 1-based positions,
 * since endFrameIndex - 1 indexes frames, and frames must not be empty, because the last element
 * is read.
 */
package com.zallato.gallery.entity.qutu;

import com.zallato.gallery.entity.media.PhotoMetadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Describe implements Serializable{

    public List<Frame> frames;
    public int right_quantity;
    public String custom_name;

    //增加下面属性用于图片与帧匹配显示时的时间
    public int endFrameIndex;
    public int endF;


    /**
     * Totals the slots across all frames; for example, frames with 2 and 3 slots give 5.
     */
    public int getMaxSlotCount() {
        int max = 0;
        for (Frame frame : frames) {
            max += frame.galerie.size();
        }
        return max;
    }

    public void setImages(ArrayList<PhotoMetadata> list) {
        // start is the list offset where the current frame's slots begin, and it advances by that
        // frame's slot count.
        int start = 0;
        for (Frame frame : frames) {
            frame.clearImages();
            frame.setImages(list,start);
            start += frame.galerie.size();
        }

        // Find the frame at which the first empty slot appears
        int endIndex = 0;
        // endIndex stays 0 while every slot is filled; a frame whose first slot is empty gives its
        // own index, and a partly filled frame gives index + 1. For example, frames 1 and 2 with 2
        // slots each and 3 photos: frame 2 has one slot filled, so endIndex is 3.
        for (Frame frame : frames) {
            int filled = 0;
            for (Galerie galerie : frame.galerie) {
                if (galerie.image != null) {
                    filled++;
                    continue;
                }
                if (filled == 0) {
                    endIndex = frame.index;
                } else {
                    endIndex = frame.index + 1;
                }
                break;
            }

            if (endIndex != 0) {
                break;
            }
        }
        endFrameIndex = endIndex;

        // 0 means every slot is filled, and a value past the list size comes from a partly filled
        // last frame; both take the last frame's endF. Otherwise endF is the startF of the frame
        // whose index equals endFrameIndex.
        if (endFrameIndex == 0) {
            endF  = frames.get(frames.size() - 1).endF;
        } else if (endFrameIndex > frames.size()) {
            endF  = frames.get(frames.size() - 1).endF;
        } else {
            endF = frames.get(endFrameIndex - 1).startF;
        }
    }

    @Override
    public String toString() {
        return "Describe{" +
                "frames=" + frames +
                "right_quantity=" + right_quantity +
                ", custom_name='" + custom_name + '\'' +
                '}';
    }
}
