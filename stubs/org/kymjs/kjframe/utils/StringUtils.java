package org.kymjs.kjframe.utils;

/**
 * Stand-in for KJFrame's StringUtils (not served by Maven Central): only the members this app calls.
 */
public class StringUtils {

    /** True for null, "" and a string of blanks only. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
