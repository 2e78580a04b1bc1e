/*
 * Formats a Date or epoch milliseconds, and parses text, with a SimpleDateFormat built from the
 * caller's pattern. The formatter uses the default locale and time zone.
 */
package com.ixlanix.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(long time, String pattern) {
        // The long is read as milliseconds since the epoch, as Date(long) reads it.
        return formatDate(new Date(time), pattern);
    }

    /**
     * Returns null when the text does not follow the pattern.
     */
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
