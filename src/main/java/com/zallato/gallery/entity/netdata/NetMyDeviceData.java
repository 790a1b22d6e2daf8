/*
 * Pairs the NetStatus fields with one NetMyDevice payload, which toString appends after the
 * inherited status text.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.net.NetMyDevice;
import com.zallato.gallery.entity.net.NetStatus;

public class NetMyDeviceData extends NetStatus {
    public NetMyDevice data;

    @Override
    public String toString() {
        return super.toString() + ":" + data;
    }
}
