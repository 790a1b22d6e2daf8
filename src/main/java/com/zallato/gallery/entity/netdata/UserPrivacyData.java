/*
 * Pairs the NetStatus fields with one UserPrivacy payload, which toString appends after the
 * inherited status text.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.UserPrivacy;
import com.zallato.gallery.entity.net.NetStatus;

public class UserPrivacyData extends NetStatus {
    public UserPrivacy data;

    @Override
    public String toString() {
        return super.toString() + ":" + data;
    }
}
