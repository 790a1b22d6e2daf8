/*
 * Carries an MCAccount payload alongside the NetStatus fields; toString prints only the payload
 * and leaves out the inherited status text.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.MCAccount;
import com.zallato.gallery.entity.net.NetStatus;

public class MCAccountData extends NetStatus {

    public MCAccount data;

    @Override
    public String toString() {
        return "MCAccountData{" +
                "data=" + data +
                '}';
    }
}
