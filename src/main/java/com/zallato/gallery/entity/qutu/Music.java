/*
 * Serializable description of a background track: an id, a name, and audio, digest and
 * downLoadText strings; toString prints every field.
 */
package com.zallato.gallery.entity.qutu;

import java.io.Serializable;

public class Music implements Serializable {

    public int id;
    public String name;
    public String audio;
    public String digest;
    public String downLoadText;


    @Override
    public String toString() {
        return "Music{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", audio='" + audio + '\'' +
                ", digest='" + digest + '\'' +
                ", downLoadText='" + downLoadText + '\'' +
                '}';
    }
}
