/*
 * Holds a release note with a response code, the version the note belongs to and the current
 * version; toString prints the strings quoted, and null for any unset.
 */
package com.zallato.gallery.entity.remote;

public class RemoteReleaseNote {

    public int responseCode;
    public String releaseNote;
    /**
     * 对应的版本号
     */
    public String correspondingVersion;
    /**
     * 当前版本号
     */
    public String currentVersion;

    @Override
    public String toString() {
        return "RemoteReleaseNote{" +
                "responseCode=" + responseCode +
                ", releaseNote='" + releaseNote + '\'' +
                ", correspondingVersion='" + correspondingVersion + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                '}';
    }
}
