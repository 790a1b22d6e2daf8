/*
 * Mutable aggregate for one shape: its paths, a clip bound and three NQRenderImgFill values. Every
 * member is created at construction, so none is null unless reassigned, and toString nests each
 * member's own toString output.
 */
package com.zallato.gallery;

import java.util.ArrayList;

public class NQShapeRecord {
    public ArrayList<NQRenderPath> paths = new ArrayList<>();
    public NQRenderClipBound bound = new NQRenderClipBound();
    public NQRenderImgFill img_fill = new NQRenderImgFill();
    public NQRenderImgFill transform_matrix = new NQRenderImgFill();
    public NQRenderImgFill stage_matrix = new NQRenderImgFill();

    @Override
    public String toString() {
        return "NQShapeRecord{" +
                "paths=" + paths +
                ", bound=" + bound +
                ", img_fill=" + img_fill +
                ", transform_matrix=" + transform_matrix +
                ", stage_matrix=" + stage_matrix +
                '}';
    }
}
