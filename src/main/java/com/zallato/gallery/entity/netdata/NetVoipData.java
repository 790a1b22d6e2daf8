/*
 * Wraps a CCPAccount payload with the NetStatus fields; toString prints the inherited status text,
 * then the payload.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.CCPAccount;
import com.zallato.gallery.entity.net.NetStatus;

public class NetVoipData extends NetStatus {
    public CCPAccount data;

    @Override
    public String toString() {
        return super.toString() + ":" + "NetVoipData{" +
                "data=" + data +
                '}';
    }
}
