/*
 * Mutable holder for a clip rectangle given by its minimum and maximum x and y, with value-based
 * equality over those four integers.
 */
package com.zallato.gallery;

public class NQRenderClipBound {
    public int bound_x_min;
    public int bound_x_max;
    public int bound_y_min;
    public int bound_y_max;

    @Override
    public String toString() {
        return "NQRenderClipBound{" +
                "bound_x_min=" + bound_x_min +
                ", bound_x_max=" + bound_x_max +
                ", bound_y_min=" + bound_y_min +
                ", bound_y_max=" + bound_y_max +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if(this==o){
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a base
        // instance.
        if(o==null || getClass()!=o.getClass())
            return false;
        NQRenderClipBound that=(NQRenderClipBound)o;
        if(bound_x_min!=that.bound_x_min) return false;
        if(bound_x_max!=that.bound_x_max) return false;
        if(bound_y_min!=that.bound_y_min) return false;
        return bound_y_max==that.bound_y_max;

    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares with multiplier 31, so equal bounds
        // give equal hashes; for example, 1, 2, 3, 4 gives ((1·31+2)·31+3)·31+4 = 31810.
        int result=bound_x_min;
        result=31*result+bound_x_max;
        result=31*result+bound_y_min;
        result=31*result+bound_y_max;
        return result;
    }

}
