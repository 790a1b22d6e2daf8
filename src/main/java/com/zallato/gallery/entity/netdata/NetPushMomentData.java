/*
 * Pairs the NetStatus fields with one NetPushMoment payload, which toString appends after the
 * inherited status text.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.entity.net.NetStatus;

public class NetPushMomentData extends NetStatus {
    public NetPushMoment data;

    @Override
    public String toString() {
        return super.toString() + ":" + data;
    }
}
