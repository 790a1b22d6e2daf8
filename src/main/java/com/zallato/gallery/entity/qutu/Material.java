/*
 * Plain holder of an id, a Rect and three Android Matrix values.
 */
package com.zallato.gallery.entity.qutu;

import android.graphics.Matrix;
import android.graphics.Rect;

public class Material {
    public int id;
    public Rect rect;
    public Matrix matrix;
    public Matrix stage;
    public Matrix transfrom;
}
