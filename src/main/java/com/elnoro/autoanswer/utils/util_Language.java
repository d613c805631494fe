/*
 * Applies the language chosen in preferences to a context's resources by replacing the
 * configuration's locale.
 */
package com.elnoro.autoanswer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.enums.enumDefaults;

import java.util.Locale;

public class util_Language {
    public static final String LAN_ENGLISH = "en";
    public static final String LAN_Russian = "ru";
    public static final String LAN_HEBREW = "iw";
    public static final String LAN_Arabic = "ar";

    public static void SetCurrentLanguage(Context c) {
        String sVal;

        sVal = util_sharedprf.GetSharedPreferences(c,
                c.getResources().getString(R.string.PRF_ST_LAN), enumDefaults.c_LANGUAGE);

        // The stored preference is a numeric string: 0 follows the device language, 1 is English,
        // 2 is Hebrew, 3 is Russian and 4 is Arabic. Any other number leaves the configuration
        // unchanged. A string that is not a number makes Integer.parseInt throw a
        // NumberFormatException.
        if (Integer.parseInt(sVal) == 0) {

            SetLanguage(c, Locale.getDefault().getLanguage());
        } else if (Integer.parseInt(sVal) == 1) {
            SetLanguage(c, LAN_ENGLISH);
        } else if (Integer.parseInt(sVal) == 2) {
            SetLanguage(c, LAN_HEBREW);
        } else if (Integer.parseInt(sVal) == 3) {
            SetLanguage(c, LAN_Russian);
        }else if (Integer.parseInt(sVal) == 4) {
            SetLanguage(c, LAN_Arabic);
        }
    }

    /**
     * Updates the Resources of the given context only, using the current display metrics. Strings
     * loaded from those resources afterwards use the new locale.
     */
    public static void SetLanguage(Context c, String language_code) {

        Resources res = c.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language_code);
        res.updateConfiguration(conf, dm);
    }
}
