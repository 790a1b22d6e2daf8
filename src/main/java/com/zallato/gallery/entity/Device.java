/*
 * Serializable device identity with id, serial, IMEI and sqr_no, compared by all four fields.
 * getSqr_no replaces an empty value with a localized unknown text from app resources and keeps
 * that text in the field. Once it has been called, equals and hashCode see that text rather than
 * the original null or empty value.
 */
package com.zallato.gallery.entity;

import android.text.TextUtils;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;

import java.io.Serializable;

public class Device implements Serializable {
    private int id;
    private String sn;
    private String imei;
    private String sqr_no;

    @Override
    public String toString() {
        return "Device{" +
                "id=" + id +
                ", sn='" + sn + '\'' +
                ", imei='" + imei + '\'' +
                ", sqr_no='" + sqr_no + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Needs the application context for the resource lookup. The placeholder is written back, so
     * later calls return the same string without another lookup.
     */
    public String getSqr_no() {
        if(TextUtils.isEmpty(sqr_no))
        {
            sqr_no = GalleryApplication.getAppContext().getString(R.string.family_group_unknown);
        }
        return sqr_no;
    }

    /**
     * Reads the raw sqr_no field rather than the getter, so the result depends on whether
     * getSqr_no has already filled in the placeholder on either object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Device device = (Device) o;

        if (id != device.id) {
            return false;
        }
        if (sn != null ? !sn.equals(device.sn) : device.sn != null) {
            return false;
        }
        if (imei != null ? !imei.equals(device.imei) : device.imei != null) {
            return false;
        }
        return !(sqr_no != null ? !sqr_no.equals(device.sqr_no) : device.sqr_no != null);
    }

    /**
     * Hashes the same four fields that equals compares, so equal devices hash equally.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (sn != null ? sn.hashCode() : 0);
        result = 31 * result + (imei != null ? imei.hashCode() : 0);
        result = 31 * result + (sqr_no != null ? sqr_no.hashCode() : 0);
        return result;
    }
}
