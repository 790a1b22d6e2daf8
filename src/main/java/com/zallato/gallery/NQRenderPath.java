/*
 * Mutable path holding a count n_line, a point p_x, p_y and an edge list that starts empty, so
 * callers can append without a null check.
 */
package com.zallato.gallery;

import java.util.ArrayList;

public class NQRenderPath {
    public int n_line;
    public int p_x;
    public int p_y;
    public ArrayList<NQRenderEdge> renderEdge = new ArrayList<>();

    @Override
    public String toString() {
        return "NQRenderPath{" +
                "n_line=" + n_line +
                ", p_x=" + p_x +
                ", p_y=" + p_y +
                ", renderEdge=" + renderEdge +
                '}';
    }
}
