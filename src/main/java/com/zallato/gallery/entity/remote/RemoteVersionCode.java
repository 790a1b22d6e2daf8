/*
 * Holds a response code with the current and latest version strings; toString prints the strings
 * quoted, and null for any that is unset.
 */
package com.zallato.gallery.entity.remote;

public class RemoteVersionCode {
    public int responseCode;
    public String currentVersion;
    public String latestVersion;

    @Override
    public String toString() {
        return "RemoteVersionCode{" +
                "responseCode=" + responseCode +
                ", currentVersion='" + currentVersion + '\'' +
                ", latestVersion='" + latestVersion + '\'' +
                '}';
    }
}
