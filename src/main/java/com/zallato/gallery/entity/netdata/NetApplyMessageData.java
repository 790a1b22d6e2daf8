/*
 * Holds an array of NetApplyMessage entries with NetStatus; toString appends the array's type and
 * hash, not its elements.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.message.NetApplyMessage;
import com.zallato.gallery.entity.net.NetStatus;

public class NetApplyMessageData extends NetStatus {
    public NetApplyMessage[] data;
    @Override
    public String toString() {
        return super.toString() + ":" + data;
    }
}
