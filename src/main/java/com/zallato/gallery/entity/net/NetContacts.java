/*
 * Serializable contact list for one user, identified by dbId, username and display name. equals
 * and hashCode use the same four fields, so equal instances always hash alike. cacheVideoCallInfo
 * walks the list and calls cache on each contact.
 */
package com.zallato.gallery.entity.net;

import com.zallato.gallery.entity.Author;

import java.io.Serializable;
import java.util.Collection;

public class NetContacts implements Serializable {
    private static final String TAG = "NetContacts:";
    public int dbId;
    public String username;
    public String display_name;
    /**
     * The getter returns this same collection, so edits made through it change this object's
     * equality and hash.
     */
    private Collection<Author> contacts;

    public Collection<Author> getContacts() {
        return contacts;
    }

    public void setContacts(Collection<Author> contacts) {
        this.contacts = contacts;
    }

    @Override
    public String toString() {
        return "NetMyContact{" +
                "username='" + username + '\'' +
                ", display_name='" + display_name + '\'' +
                ", contacts=" + contacts +
                '}';
    }

    /**
     * A null list is skipped and an empty one does nothing.
     */
    public void cacheVideoCallInfo() {
        if (contacts != null) {
            for (Author contact : contacts) {
                contact.cache();
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetContacts mine = (NetContacts) o;

        if (dbId != mine.dbId) return false;
        if (contacts != null ? !contacts.equals(mine.contacts) : mine.contacts != null)
            return false;
        if (display_name != null ? !display_name.equals(mine.display_name) : mine.display_name != null)
            return false;
        if (username != null ? !username.equals(mine.username) : mine.username != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over dbId, username, display_name and contacts in that order, with
        // each null field counted as 0. For example, dbId 1 with every other field null steps
        // through 1, 31, 961 and 29791.
        int result = dbId;
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (display_name != null ? display_name.hashCode() : 0);
        result = 31 * result + (contacts != null ? contacts.hashCode() : 0);
        return result;
    }
}
