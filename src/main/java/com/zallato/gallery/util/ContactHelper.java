/*
 * Looks up a raw contact id for an aggregate contact id through the contacts provider.
 */
package com.zallato.gallery.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

public class ContactHelper {

    public static String getRawContactId(ContentResolver resolver, String contactId) {
        String rawContactID = null;
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                RawContacts.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
        // Only the first matching raw contact id is returned; with no match the cursor is already
        // after-last and null comes back.
        if (!c.isAfterLast()) {
            c.moveToFirst();
            rawContactID = c.getString(0);
        }
        c.close();
        return rawContactID;
    }

}
