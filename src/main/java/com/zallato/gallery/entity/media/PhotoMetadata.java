/*
 * Photo details whose URL getters prefer the qiniu copies and fall back to the plain src, thumb
 * and small_thumb fields.
 */
package com.zallato.gallery.entity.media;

import android.text.TextUtils;

public class PhotoMetadata extends Metadata {
    private String src;
    private String thumb;
    private String small_thumb;

    public int id;

    public String timestamp;

    public boolean select;
    public int width;
    public int height;

    //qiniu
    private String qiniu_origin;
    private String qiniu_thumb;
    private String qiniu_small_thumb;

    public PhotoMetadata() {
    }

    /**
     * Each getter checks only its own qiniu field, and if that is null or empty it returns the
     * matching plain field, even when that is null too.
     */
    public String getOrigin() {
        return TextUtils.isEmpty(qiniu_origin) ? src : qiniu_origin;
    }

    public String getThumb() {
        return TextUtils.isEmpty(qiniu_thumb) ? thumb : qiniu_thumb;
    }

    public String getSmallThumb() {
        return TextUtils.isEmpty(qiniu_small_thumb) ? small_thumb : qiniu_small_thumb;
    }

    /**
     * Timeline images use the regular thumbnail size, including its qiniu preference.
     */
    public String getTimelineUrl(){
        return getThumb();
    }

    @Override
    public String toString() {
        return "PhotoMetadata{" +
                super.toString() +
                ", id=" + id +
                '}';
    }
}
