/*
 * Device list for one user: a username, a display name, and two author arrays for admins and
 * devices.
 */
package com.zallato.gallery.entity.net;

import com.zallato.gallery.entity.Author;

import java.util.Arrays;

public class NetMyDevice {
    public String username;
    public String display_name;
    public Author[] admin;
    public Author[] devices;

    @Override
    public String toString() {
        // Both arrays are printed element by element, but only the admin text is wrapped in
        // quotes.
        return "NetMyDevice{" +
                "username='" + username + '\'' +
                ", display_name='" + display_name + '\'' +
                ", admin='" + Arrays.toString(admin) + '\'' +
                ", devices=" + Arrays.toString(devices) +
                '}';
    }
}
