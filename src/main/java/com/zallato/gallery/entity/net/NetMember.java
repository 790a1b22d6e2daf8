/*
 * Named group of member authors with a numeric id. toString prints the id under the label slug and
 * lists each member.
 */
package com.zallato.gallery.entity.net;

import com.zallato.gallery.entity.Author;

import java.util.Arrays;

public class NetMember {
    public int id;
    public String name;
    public Author[] members;

    @Override
    public String toString() {
        return "NetMember{" +
                "slug=" + id +
                ", name='" + name + '\'' +
                ", members=" + Arrays.toString(members) +
                '}';
    }
}
