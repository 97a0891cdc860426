package pl.garbevio.m.comboclientmobile.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Dates for query strings: local time without offset (history calls send the zone as timeZoneId).
 */
public class DateTools {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * "yyyy-MM-dd" in the default time zone; "" for null.
     */
    public static String formatDate(Date date) {
        if (date == null)
            return "";
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * "yyyy-MM-dd'T'HH:mm:ss" in the zone of the DateTime; "" for null.
     */
    public static String formatDateTime(DateTime dateTime) {
        if (dateTime == null)
            return "";
        return DATE_TIME_FORMATTER.print(dateTime);
    }

    /**
     * The id of the device's time zone, e.g. "Europe/Warsaw".
     */
    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The start (00:00:00.000) of the day of date, in the default time zone.
     */
    public static Date normalizeDate(Date date) {
        Calendar calendar = toCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
