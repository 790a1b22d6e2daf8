/*
 * Serializable base for Author and Group. It holds a type code, selection and apply flags, a
 * creation time, a confirm URL and a list of applying Authors.
 */
package com.zallato.gallery.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseData implements Serializable {
    public static final int BASE_DATA_TYPE_GROUP = 0;
    public static final int BASE_DATA_TYPE_TV = 1;
    public static final int BASE_DATA_TYPE_CONTACT = 2;
    public boolean isSelected;
    public boolean isApplyType;
    public int mBaseDataType;
    public long created;
    public String confirm_url;
    /**
     * Starts as an empty list with capacity zero, so it is not null unless reassigned.
     */
    public List<Author> mApplyList = new ArrayList<>(0);

    @Override
    public String toString() {
        return "BaseData{" +
                "mBaseDataType=" + mBaseDataType +
                ", isSelected=" + isSelected +
                ", isApplyType=" + isApplyType +
                ", mApplyList=" + mApplyList +
                ", created=" + created +
                ", confirm_url='" + confirm_url + '\'' +
                '}';
    }
}
