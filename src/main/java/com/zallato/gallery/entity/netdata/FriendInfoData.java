/*
 * Carries a FriendInfo payload alongside the NetStatus fields; toString prints only the payload
 * and leaves out the inherited status text.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.FriendInfo;
import com.zallato.gallery.entity.net.NetStatus;

public class FriendInfoData extends NetStatus {
    public FriendInfo data;

    @Override
    public String toString() {
        return "FriendInfoData{" +
                "data=" + data +
                '}';
    }
}
