/*
 * Mutable pair of integer points, ap and cp, stored in an NQRenderPath edge list, with a toString
 * that lists the fields.
 */
package com.zallato.gallery;

public class NQRenderEdge {
    public int ap_x;
    public int ap_y;
    public int cp_x;
    public int cp_y;

    @Override
    public String toString() {
        return "NQRenderEdge{" +
                "ap_x=" + ap_x +
                ", ap_y=" + ap_y +
                ", cp_x=" + cp_x +
                ", cp_y=" + cp_y +
                '}';
    }
}
