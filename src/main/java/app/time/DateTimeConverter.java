/*
 * Converts between strings and Joda DateTime values through the shared DateTimeFormats instance,
 * mapping null or empty input to null.
 */
package app.time;

import org.joda.time.DateTime;

import datetime.DateTimeFormats;

public class DateTimeConverter {
    public static DateTime parseDateTime(String val) {
        return (val != null && val.length() != 0) ?
                DateTimeFormats.getInstance().parse(val) : null;
    }

    public static String formatDateTime(DateTime val) {
        return val != null ? DateTimeFormats.getInstance().format(val) : null;
    }
}
