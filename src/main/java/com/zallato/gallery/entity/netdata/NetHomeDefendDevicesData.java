/*
 * Holds an array of Author entries with NetStatus; toString lists each element through
 * Arrays.toString but leaves out the inherited status text.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.net.NetStatus;

import java.util.Arrays;

public class NetHomeDefendDevicesData extends NetStatus {
    public Author[] data;

    @Override
    public String toString() {
        return "NetHomeDefendDevicesData{" +
                "data=" + Arrays.toString(data) +
                '}';
    }
}
