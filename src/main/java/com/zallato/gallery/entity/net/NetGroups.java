/*
 * Wraps an array of groups. toString prints each element, or prints null when the array is unset.
 */
package com.zallato.gallery.entity.net;

import com.zallato.gallery.entity.Group;

import java.util.Arrays;

public class NetGroups {
    public Group[] circles;

    @Override
    public String toString() {
        return "NetGroups{" +
                "circles=" + Arrays.toString(circles) +
                '}';
    }
}
