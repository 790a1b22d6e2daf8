/*
 * Pairs the inherited NetStatus fields with one Command payload, which toString appends after the
 * status text.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.Command;
import com.zallato.gallery.entity.net.NetStatus;

public class CommandData extends NetStatus {
    public Command data;

    @Override
    public String toString() {
        return super.toString() + ":" + data;
    }
}
