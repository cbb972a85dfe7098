/*
 * Static helpers that store and read string values in one private SharedPreferences file, with
 * public constants for the key names. Each call reloads the preferences into the shared static
 * fields.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    private static final String MY_PREFS_NAME = "FRUITANDVEGCLOUD";

    private static SharedPreferences sharedPref;
    private static SharedPreferences.Editor editor;

    public static String PRINTER="printer";
    public static String VALUEPRINTING="valueprinting";
    public static String USBPRINTER="usbprinter";
    public static String USBVALUEPRINTING="usbvalueprinting";
    public static String BLUETOOTH="bluetooth";
    public static String LAYOUT="layout";
    public static String STYLE="style";

    public static void setString(Context activity, String key, String value) {
        sharedPref = activity.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putString(key, value);
        // apply() writes to disk in the background, so this returns before the write is stored.
        editor.apply();
    }

    public static String getString(Context activity, String key) {
        sharedPref = activity.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // A key that has never been set reads as an empty string, not null.
        String value = sharedPref.getString(key, "");
        return value;
    }
    public static void clearPrefs(Activity activity){
        sharedPref = activity.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // Removes every key in this file, not only the ones named above.
        editor.clear().apply();
    }
}
