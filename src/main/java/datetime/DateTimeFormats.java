package datetime;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * The date-time text forms the server and the local stores use: ISO-8601 (with or without
 * fraction and offset; text without offset is read in the default zone) and the .NET
 * "/Date(1432883910000)/" form (epoch milliseconds, an optional "+hhmm" suffix is ignored).
 * Output is always ISO-8601 with milliseconds and offset.
 */
public class DateTimeFormats {
    private static DateTimeFormats instance;

    private final DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
    private final DateTimeFormatter printer = ISODateTimeFormat.dateTime();

    public static synchronized DateTimeFormats getInstance() {
        if (instance == null) {
            instance = new DateTimeFormats();
        }
        return instance;
    }

    public DateTime parse(String text) {
        if (text.contains("(") && text.contains(")")) {
            String millis = text.substring(text.indexOf('(') + 1, text.lastIndexOf(')'));
            int offset = Math.max(millis.lastIndexOf('+'), millis.lastIndexOf('-'));
            if (offset > 0) {
                millis = millis.substring(0, offset);
            }
            return new DateTime(Long.parseLong(millis));
        }
        return parser.parseDateTime(text);
    }

    public String format(DateTime value) {
        return printer.print(value);
    }
}
