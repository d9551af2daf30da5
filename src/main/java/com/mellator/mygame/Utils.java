/*
 * Holds static, stateless helpers: three date converters built on SimpleDateFormat, which create
 * new formatters on every call, and two digit helpers. isoToDateString hands convertUtcDate a
 * fixed server pattern. The converters print the stack trace and return an empty string when the
 * input does not parse.
 */
package com.mellator.mygame;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Date and number helpers shared by the adapters and screens.
 */
public class Utils {

    /** Rewrites a date from one pattern to another, both in local time; "" if it does not parse. */
    public static String reformatDate(String date, String fromPattern, String toPattern) {
        try {
            // Both formatters use the device's default zone, so the clock time is only laid out
            // again and never shifted.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Rewrites a UTC date into local time; "" if it does not parse. */
    public static String convertUtcDate(String date, String fromPattern, String toPattern) {
        SimpleDateFormat from = new SimpleDateFormat(fromPattern);
        // Only the parser is set to UTC and the formatter keeps the device zone: 20:00 UTC shows
        // as 01:30 on the next day in a zone five and a half hours ahead.
        from.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat(toPattern).format(from.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The local day of a server timestamp ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") as "dd-MM-yyyy". */
    public static String isoToDateString(String date) {
        return convertUtcDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd-MM-yyyy");
    }

    /** Sum of the digits of a number written as text, e.g. "123" gives 6. */
    public static int digitSum(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            // Each char is parsed on its own, so a sign or any other non-digit throws
            // NumberFormatException; an empty text gives 0.
            sum += Integer.parseInt("" + number.charAt(i));
        }
        return sum;
    }

    public static int lastDigit(int number) {
        // Java's remainder keeps the sign, so -13 gives -3.
        return number % 10;
    }
}
