/*
 * Holds an array of NetPushMoment entries with NetStatus; toString shows the status and the
 * array's type and hash only.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.entity.net.NetStatus;

public class NetHomeDefendMomentData  extends NetStatus {
    public NetPushMoment[] data;

    @Override
    public String toString() {
        return super.toString() + ":" + data;
    }
}
