/*
 * Reads the phone's contacts provider and call log. It answers whether a number belongs to a
 * contact, fetches a contact's name and photo URI, builds a list with one entry per contact phone
 * number, and builds a call-history list grouped by number and sorted by call count. Most readers
 * swallow exceptions for each row, so a bad row is skipped instead of ending the read. The helpers
 * at the end check for duplicates and do simple phone-string validation.
 */
package com.elnoro.autoanswer.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.elnoro.autoanswer.drivemode.PContact;
import com.elnoro.autoanswer.drivemode.PLogContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class util_Contact {

    /**
     * Uses the phone-lookup filter URI, so the provider matches numbers by its own rules rather
     * than by exact string. A null name accepts any match. Otherwise the first match's display
     * name must equal name exactly. Any exception while reading, including a null cursor, leaves
     * the result false.
     */
    public static boolean contactExists(Context context, String number, String name) {
        Boolean res = false;
        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        final String[] mPhoneNumberProjection = {
                PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME
        };

        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null,
                null, null);
        try {
            if (cur.moveToFirst()) {
                if (name == null) {
                    res = true;
                } else {
                    String sName = cur.getString(
                            cur.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                    if (sName.equals(name)) {
                        res = true;
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (cur != null)
                cur.close();
        }

        return res;
    }

    @SuppressLint("InlinedApi")
    public static String[] getContact(Context context, String number) {
        String[] sResult = new String[3];
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
                null, Email.DATA
                        + "=?", new String[] { number }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sResult[0] = cursor.getString(cursor
                        .getColumnIndex(PhoneLookup.DISPLAY_NAME));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    sResult[1] = cursor.getString(cursor
                            .getColumnIndex(PhoneLookup.PHOTO_URI));
                } else {
                    sResult[1] = null;
                }
            }
            cursor.close();
        }


        return sResult;
    }

    @SuppressLint("InlinedApi")
    public static String[] getLogContact(Context context, String phoneNumber) {
        String[] sResult = new String[3];
        ContentResolver cr = context.getContentResolver();

        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri
                .encode(phoneNumber));
        Cursor cursor = cr.query(uri, null, null,
                null, null);

        if (cursor == null) {
            return null;
        } else {
            if (cursor.moveToFirst()) {
                sResult[0] = cursor.getString(cursor
                        .getColumnIndex(PhoneLookup.DISPLAY_NAME));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    sResult[1] = cursor.getString(cursor
                            .getColumnIndex(PhoneLookup.PHOTO_URI));
                } else {
                    sResult[1] = null;
                }

            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return sResult;
    }

    @SuppressLint("InlinedApi")
    public static List<PContact> ReadContactsFromPhone(Context context) {
        Cursor c;
        String name, number, id, image, sHas;
        List<PContact> m_List_items = new ArrayList<PContact>();

        c = context.getContentResolver().query(Contacts.CONTENT_URI, null,
                null, null, Contacts.DISPLAY_NAME + " ASC");

        for (int i = 0; i < c.getCount(); i++) {
            try {
                // moveToNext runs first inside the try, so a row that throws is skipped and the
                // next pass still reads the following row. An exception thrown after some numbers
                // were added keeps those numbers but drops the rest of that contact.
                c.moveToNext();

                name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
                id = c.getString(c.getColumnIndex(Contacts._ID));
                sHas = c.getString(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    image = c.getString(c.getColumnIndex(PhoneLookup.PHOTO_URI));
                } else {
                    image = null;
                }

                if (sHas.equals("1")) {
                    Cursor pCur = context.getContentResolver().query(Phone.CONTENT_URI, null,
                            Phone.CONTACT_ID + " = ?", new String[] {
                                id
                            }, null);

                    try {
                        while (pCur.moveToNext()) {
                            PContact contact = new PContact();
                            contact.name = name;
                            contact.image = image;
                            contact.number = pCur.getString(pCur.getColumnIndex(Phone.DATA1));
                            // An entry is skipped only when name, number and image all equal an
                            // existing entry. The check is a linear scan, so this loop grows
                            // quadratically with the number of phone rows.
                            if (isContactExist(m_List_items, contact)) {
                                // Contact already exits
                                continue;
                            }

                            m_List_items.add(contact);
                        }
                    } finally {
                        pCur.close();
                    }
                }
            } catch (Exception e) {

            }
        }

        c.close();

        return m_List_items;
    }

    /**
     * Orders by count, descending. For counts 5 and 2, compare returns -1, so the 5 sorts first,
     * and equal counts return 0.
     */
    private static class LogCustomComparator implements Comparator<PLogContact> {
        public int compare(PLogContact o1, PLogContact o2) {
            // Descending order by call count
            int result = (o1.count < o2.count ? 1
                    : (o1.count == o2.count ? 0 : -1));

            return result;
        }
    }

    /**
     * Reads the call log newest first and keeps one PLogContact per distinct number string. Each
     * later call from the same number increments the count of that number's first entry.
     * Collections.sort is stable, so numbers with equal counts keep the order of their most recent
     * call.
     */
    public static List<PLogContact> getCallHisDetails(Context context) {
        List<PLogContact> pret = new ArrayList<PLogContact>();

        Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                null, null, CallLog.Calls.DATE + " DESC");
        int callsCount = managedCursor.getCount();

        final int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);

        for (int idx = 0; idx < callsCount; idx++) {
            try {
                managedCursor.moveToNext();
                PLogContact p = new PLogContact();
                p.number = managedCursor.getString(number);

                int pos = isLogContactExist(pret, p);

                if (pos == -1) {
                    pret.add(p);
                } else {

                    pret.get(pos).count++;
                }

            } catch (Exception ad) {

            }

        }

        managedCursor.close();
        try {
            Collections.sort(pret, new LogCustomComparator());
        } catch (Exception e) {

        }
        return pret;
    }

    /**
     * Returns the index of the first entry whose number equals the given one exactly, or -1.
     * Differently formatted strings for the same line count as different numbers.
     */
    private static int isLogContactExist(List<PLogContact> contacts, PLogContact contact) {
        int res = -1;
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).number.equals(contact.number)) {
                res = i;
                break;
            }
        }

        return res;
    }

    /**
     * Name and image are compared with TextUtils.equals, which treats two nulls as equal. The
     * number is compared with String.equals on the list entry, so that number must not be null.
     */
    private static Boolean isContactExist(List<PContact> contacts, PContact contact) {
        Boolean res = false;

        for (int i = 0; i < contacts.size(); i++) {
            if (TextUtils.equals(contacts.get(i).name, contact.name)
                    && contacts.get(i).number.equals(contact.number)
                    && TextUtils.equals(contacts.get(i).image, contact.image)) {
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * Rejects strings shorter than 5 characters or containing @, {, } or :. After that, any single
     * digit makes the string valid. For example, "abc12" passes, while "12:34" and "1234" fail. A
     * null argument throws.
     */
    public static boolean isPhoneValid(String phoneNo) {
        boolean res = false;
        // (@ , {, }, : ) Not include
        if (phoneNo.length() < 5 || phoneNo.contains("@") || phoneNo.contains("{")
                || phoneNo.contains("}") || phoneNo.contains(":")) {
            return res;
        }

        // include number
        for (int i = 0; i < phoneNo.length(); i++) {
            char c = phoneNo.charAt(i);
            if (Character.isDigit(c)) {
                return true;
            }

        }

        return res;
    }

}
