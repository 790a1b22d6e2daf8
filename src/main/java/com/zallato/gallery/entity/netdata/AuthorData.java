/*
 * Wraps an Author payload with the fields inherited from NetStatus; toString prints the inherited
 * status text, then the payload.
 */
package com.zallato.gallery.entity.netdata;

import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.net.NetStatus;

public class AuthorData extends NetStatus {

    public Author data;

    @Override
    public String toString() {
        return super.toString() + ":" + "AuthorData{" +
                "data=" + data +
                '}';
    }
}
