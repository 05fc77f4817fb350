// Stand-in for the outside library com.shoudu.utils: string helpers.
package com.shoudu.utils;

public class StringUtils {

    /**
     * Drops spaces, tabs and line breaks; null stays null.
     */
    public static String replaceBlank(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("[ \\t\\r\\n]", "");
    }
}
