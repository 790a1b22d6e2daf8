/*
 * Pairs the NetStatus fields with a plain String payload, appended after the status by toString.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.net.NetStatus;

public class NetQNTokenData extends NetStatus {
    public String data;

    @Override
    public String toString() {
        return super.toString() + ":" + data;
    }
}
