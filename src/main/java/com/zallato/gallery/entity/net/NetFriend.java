/*
 * Friend record that links a user, a contact and a group. It declares its own confirm URL and
 * creation time instead of inheriting them from BaseMessage.
 */
package com.zallato.gallery.entity.net;

import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.Group;

public class NetFriend {
    public Author user;
    public Author contact;
    public Group circle;
    public String confirm_url;
    public long created;

    @Override
    public String toString() {
        // created is not printed.
        return "NetFriend{" +
                "user=" + user +
                ", contact=" + contact +
                ", confirm_url=" + confirm_url +
                ", circle=" + circle +
                '}';
    }
}
