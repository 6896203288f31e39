/*
 * Checks the text with String.matches, so the whole string must fit the pattern; null gives false.
 */
package com.britevik.fmd.utils;

public class MatchUtil {
    /** A QQ number: 5 to 12 digits, not starting with 0. */
    public static boolean isQQ(String text) {
        return text != null && text.matches("[1-9][0-9]{4,11}");
    }
}
