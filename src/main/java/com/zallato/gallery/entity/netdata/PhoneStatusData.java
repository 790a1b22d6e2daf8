/*
 * Holds an array of PhoneStatus entries with NetStatus; toString shows the status and the array's
 * type and hash only.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.PhoneStatus;
import com.zallato.gallery.entity.net.NetStatus;

public class PhoneStatusData extends NetStatus {
    public PhoneStatus[] data;

    @Override
    public String toString() {
        return super.toString() + ":" + data;
    }
}
