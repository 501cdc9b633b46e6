/*
 * Gives one random UUID per installation: the first call stores it under PREF_UNIQUE_ID in a
 * private preferences file of that name, and later calls read it back; the class lock keeps two
 * first calls from both generating one.
 */
package com.mivifen.ads.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id made once per installation and kept in SharedPreferences.
 */
public class UserUniqueID {
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    public static synchronized String id(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
        String uniqueID = prefs.getString(PREF_UNIQUE_ID, null);
        if (uniqueID == null) {
            uniqueID = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_UNIQUE_ID, uniqueID).apply();
        }
        return uniqueID;
    }
}
