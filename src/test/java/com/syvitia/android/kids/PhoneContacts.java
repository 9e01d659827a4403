/*
 * A ContentProvider that keeps inserted rows in two in-memory lists, picked by URI, and answers
 * queries from them. A phone-number query takes the contact id from its selection string and
 * returns the matching numbers. Any other query returns every contact sorted by sort_key, with
 * HAS_PHONE_NUMBER worked out from the stored numbers. Delete and update change nothing and return
 * 0.
 */
package com.syvitia.android.kids;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts as the host's ContactsProvider serves them, for tests: contacts are inserted into
 * Contacts.CONTENT_URI ({_id, display_name, sort_key}) and their numbers into Phone.CONTENT_URI
 * ({contact_id, data1 number, data2 type}) through the content resolver; queries read them back, contacts
 * by sort_key and numbers by "contact_id = n".
 */
public class PhoneContacts extends ContentProvider {
    /**
     * The lists belong to this provider instance and keep insertion order.
     */
    private final List<ContentValues> contacts = new ArrayList<ContentValues>();
    private final List<ContentValues> phones = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        (uri.equals(Phone.CONTENT_URI) ? phones : contacts).add(values);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.equals(Phone.CONTENT_URI)) {
            // Keeps the text after the first '=', so "contact_id = 7" yields "7"; selection args
            // are not used.
            String contactId = selection.substring(selection.indexOf('=') + 1).trim();
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE});
            for (ContentValues phone : phones) {
                // Ids are compared as strings, so a contact_id inserted as the Long 7 still
                // matches "7".
                if (phone.getAsString(Phone.CONTACT_ID).equals(contactId)) {
                    cursor.addRow(new Object[] {contactId, phone.getAsString(Phone.NUMBER), phone.getAsString(Phone.TYPE)});
                }
            }
            return cursor;
        }
        // Sorts a copy, so the insertion order in contacts is left as it is; String.compareTo
        // orders by UTF-16 code units.
        List<ContentValues> sorted = new ArrayList<ContentValues>(contacts);
        java.util.Collections.sort(sorted, new java.util.Comparator<ContentValues>() {
            public int compare(ContentValues a, ContentValues b) {
                return a.getAsString("sort_key").compareTo(b.getAsString("sort_key"));
            }
        });
        // Columns follow the caller's projection, in its order.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues contact : sorted) {
            String id = contact.getAsString(ContactsContract.Contacts._ID);
            // Counts the stored numbers that point at this contact's id.
            int numbers = 0;
            for (ContentValues phone : phones) {
                numbers += phone.getAsString(Phone.CONTACT_ID).equals(id) ? 1 : 0;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // HAS_PHONE_NUMBER becomes 1 or 0; every other column is copied from the inserted
                // values and is null when it was never set.
                row[i] = ContactsContract.Contacts.HAS_PHONE_NUMBER.equals(projection[i]) ? (Object) (numbers > 0 ? 1 : 0)
                        : contact.get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
