/*
 * Reads and writes string and boolean values in the app's default shared preferences. The getters
 * fall back to the given default when a read throws, and the setters write synchronously and
 * ignore failures.
 */
package com.elnoro.autoanswer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class util_sharedprf {

    /**
     * If the key holds a value of another type, getString throws a ClassCastException, and the
     * default is returned instead.
     */
    public static String GetSharedPreferences(Context c, String sKey, String sDefault) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String sResult;

        try {
            sResult = prefs.getString(sKey, sDefault);
        } catch (Exception e) {
            sResult = sDefault;

        }
        return sResult;
    }

    /**
     * The third argument is the value stored, not a fallback. commit() writes to disk before
     * returning, and its failure result is ignored.
     */
    public static void SetSharedPreferences(Context c, String sKey, String sDefault) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        try {
            prefs.edit().putString(sKey, sDefault).commit();

        } catch (Exception e) {

        }
    }

    public static void SetBooleanSharedPreferences(Context c, String sKey, Boolean bDefault) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        try {

            prefs.edit().putBoolean(sKey, bDefault).commit();

        } catch (Exception e) {

        }
    }

    /**
     * Returns the default when the key is missing or holds a non-boolean value. A null default is
     * passed on as is, and unboxing it inside getBoolean throws, which also falls back to that
     * null.
     */
    public static Boolean GetBooleanSharedPreferences(Context c, String sKey, Boolean sDefault) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        Boolean bResult;

        try {

            bResult = prefs.getBoolean(sKey, sDefault);
        } catch (Exception e) {
            bResult = sDefault;

        }
        return bResult;
    }

}
