/*
 * Pairs the NetStatus fields with one NetMoment payload, which toString appends after the status
 * text.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.net.NetMoment;
import com.zallato.gallery.entity.net.NetStatus;

public class NetMomentData extends NetStatus {
    public NetMoment data;

    @Override
    public String toString() {
        return super.toString() + ":" + data;
    }
}
