/*
 * Serializable holder of an id, a slug and an Author, with a getter for the id; toString prints
 * the id and the slug but not the author.
 */
package com.zallato.gallery.entity.push;

import com.zallato.gallery.entity.Author;

import java.io.Serializable;

public class HomeDefendPush implements Serializable {
    public int id;
    public String slug;
    public Author author;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "HomeDefendPush{" +
                "id=" + id +
                ", slug='" + slug + '\'' +
                '}';
    }
}
