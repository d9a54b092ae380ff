package org.kymjs.kjframe.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for KJFrame's PreferenceHelper (not served by Maven Central): only the members this app
 * calls. Each file name is its own SharedPreferences store.
 */
public class PreferenceHelper {

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void write(Context context, String fileName, String k, String v) {
        prefs(context, fileName).edit().putString(k, v).commit();
    }

    public static void write(Context context, String fileName, String k, boolean v) {
        prefs(context, fileName).edit().putBoolean(k, v).commit();
    }

    /** The stored string, or null. */
    public static String readString(Context context, String fileName, String k) {
        return readString(context, fileName, k, null);
    }

    public static String readString(Context context, String fileName, String k, String defValue) {
        return prefs(context, fileName).getString(k, defValue);
    }

    /** The stored flag, or false. */
    public static boolean readBoolean(Context context, String fileName, String k) {
        return prefs(context, fileName).getBoolean(k, false);
    }

    public static void remove(Context context, String fileName, String k) {
        prefs(context, fileName).edit().remove(k).commit();
    }
}
