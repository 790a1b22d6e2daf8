/*
 * Serializable holder of a confirm URL, a creation time and two Author values.
 */
package com.zallato.gallery.entity.push;

import com.zallato.gallery.entity.Author;

import java.io.Serializable;

public class BindDevice implements Serializable {
    public String confirm_url;
    public long created;
    public Author user;
    public Author contact;
}
