/*
 * Serializable base for media metadata, holding the digest that each media subclass inherits.
 */
package com.zallato.gallery.entity.media;

import java.io.Serializable;

public class Metadata implements Serializable{
    public String digest;

    @Override
    public String toString() {
        return "Metadata{" +
                "digest='" + digest + '\'' +
                '}';
    }
}
