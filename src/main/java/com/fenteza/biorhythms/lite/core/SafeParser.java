/*
 * Converts stored text to int or boolean without throwing; an unparsable int, such as "12a" or
 * null, is logged and read as 0.
 */
package com.fenteza.biorhythms.lite.core;

import android.util.Log;

public class SafeParser {

	public static String logTag = "d";

    public static int parseInt(String value) {
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            Log.e(logTag,e.getMessage());
        }
        return 0;
    }

    /**
     * Any text other than "true", ignoring case, including null, yields false.
     */
    public static boolean parseBoolean(String value) {
        try {
            return Boolean.valueOf(value);
        } catch (Exception e) {
            Log.e(logTag,e.getMessage());
        }
        return false;
    }
}
