/*
 * Application message that adds the applying user, device, contact and group to the inherited
 * confirm URL and creation time.
 */
package com.zallato.gallery.entity.message;

import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.Device;
import com.zallato.gallery.entity.Group;

public class NetApplyMessage extends BaseMessage {
    public Author user;
    public Device device;
    public Author contact;
    public Group circle;

    @Override
    public String toString() {
        // BaseMessage does not override toString, so this prefix is Object's class-name-and-hash
        // form, and confirm_url and created are not printed.
        return super.toString() +":NetUserDevice{" +
                "user=" + user +
                ", device=" + device +
                ", contact=" + contact +
                ", circle=" + circle +
                '}';
    }
}
