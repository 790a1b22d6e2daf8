package com.zallato.gallery.util2;

public class StringUtils {
    /**
     * Checks if the String represents empty
     *
     * @param source The String to check.
     * @return Return true if the String is null or length == 0
     */
    public static boolean isEmpty(String source) {
        return source == null || source.length() == 0;
    }

    /**
     * Checks if the String represents blank
     *
     * @param source The String to check.
     * @return Return true if the String is null or contains only whitespace
     */
    public static boolean isBlank(String source) {
        // trim() strips characters up to U+0020, so " \t\n" counts as blank but not as empty.
        return source == null || source.trim().length() == 0;
    }
}
