/*
 * Serializable subtitle text with start and end frame numbers; Frame.inThisFrame compares against
 * this endF.
 */
package com.zallato.gallery.entity.qutu;

import java.io.Serializable;

public class SubTitle implements Serializable{
    public int startF;
    public int endF;
    public String text;

    @Override
    public String toString() {
        return "SubTitle{" +
                "startF=" + startF +
                ", endF=" + endF +
                ", text='" + text + '\'' +
                '}';
    }
}
