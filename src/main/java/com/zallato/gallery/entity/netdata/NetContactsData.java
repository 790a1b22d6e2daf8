/*
 * Pairs the NetStatus fields with a NetContacts payload, which toString appends after the
 * inherited status text, separated by a colon.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.net.NetContacts;
import com.zallato.gallery.entity.net.NetStatus;

public class NetContactsData extends NetStatus {
    public NetContacts data;
    private int dbId;

    @Override
    public String toString() {
        return super.toString() + ":" + data;
    }
}
