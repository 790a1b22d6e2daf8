/*
 * Pairs the NetStatus fields with one Token payload, which toString appends after the inherited
 * status text.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.Token;
import com.zallato.gallery.entity.net.NetStatus;

public class TokenData extends NetStatus {
    public Token data;

    @Override
    public String toString() {
        return super.toString() + ":" + data;
    }
}
