/*
 * Background task that reads every contact sorted by display name, collects one PhoneStatus per
 * phone number and delivers the list to a Handler as message 1000. doInBackground runs the queries
 * off the main thread, and onPostExecute posts the result. The list is held in a field, and
 * doInBackground both fills it and returns it as the result.
 */
package com.zallato.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;

import com.zallato.gallery.entity.PhoneStatus;
import com.zallato.gallery.util.ContactHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the phone numbers of all contacts and posts them to the handler.
 */
public class PhoneContactLoader extends AsyncTask{
    private static final String TAG = PhoneContactLoader.class.getSimpleName() + ":";

    private List<PhoneStatus> contacts = new ArrayList<>();
    private Context context;
    private Handler handler;

    public PhoneContactLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        ContentResolver cr = context.getContentResolver();
        // A null projection returns all columns. The sort uses localized collation on the display
        // name, so the entries in the result follow that order.
        Cursor cursorContact = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                null, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED asc");

        // A null cursor leaves the list empty, and the empty list is still posted.
        if(cursorContact != null){
            while (cursorContact.moveToNext()) {
                String contactName = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String phoneId = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Contacts._ID));
                // Phone rows are matched by raw contact id, so the contact's _ID is first mapped
                // through ContactHelper.
                String contactId = ContactHelper.getRawContactId(cr, phoneId);

                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID+ "=?",
                        new String[]{contactId}, null);

                // A contact with several numbers yields several entries that share the same name;
                // a contact with no numbers yields none.
                while (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    contacts.add(new PhoneStatus(contactName, phoneNumber));
                }
                // Each per-contact cursor is closed inside the loop, so open cursors do not pile
                // up across contacts.
                phones.close();
            }
            cursorContact.close();
        }

        return contacts;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Runs on the main thread after doInBackground, and the list arrives in msg.obj.
        handler.sendMessage(handler.obtainMessage(1000, o));
    }
}
