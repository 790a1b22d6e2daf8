/*
 * Serializable description of a stored resource, made of its source, digest and length.
 */
package com.zallato.gallery.entity;

import java.io.Serializable;

public class Resource implements Serializable{
    public long length;
    public String src;
    public String digest;

    public Resource(){}
    /**
     * length stays 0 here, because only src and digest are set by this constructor.
     */
    public Resource(String src,String digest){
        this.src = src;
        this.digest = digest;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "src='" + src + '\''+
                "length='" + length + '\'' +
                ", digest='" + digest + '\'' +
                '}';
    }
}
