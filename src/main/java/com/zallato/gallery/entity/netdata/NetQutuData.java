/*
 * Carries a ShareInfo payload with NetStatus; toString puts the inherited status text inside the
 * NetQutuData braces, ahead of the payload.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.entity.qutu.ShareInfo;

public class NetQutuData extends NetStatus {
    public ShareInfo data;

    @Override
    public String toString() {
        return "NetQutuData{" +
                super.toString() +
                "data=" + data +
                '}';
    }
}
