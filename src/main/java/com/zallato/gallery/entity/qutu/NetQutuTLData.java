/*
 * NetStatus response carrying a list of Qutu items; toString labels it NetQutuData and omits the
 * status text.
 */
package com.zallato.gallery.entity.qutu;

import com.zallato.gallery.entity.net.NetStatus;

import java.util.List;

public class NetQutuTLData extends NetStatus {

    public List<Qutu> data;

    @Override
    public String toString() {
        return "NetQutuData{" +
                "data=" + data +
                '}';
    }
}
