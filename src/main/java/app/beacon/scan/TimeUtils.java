/*
 * Formats durations and the current date and time, and gives the current Unix time in seconds.
 */
package app.beacon.scan;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static String formatDuration(long totalSeconds, boolean showSeconds) {
        // The input is divided by 1000 first, so it is read as milliseconds. For example,
        // 90,061,000 becomes 90,061 s, which splits into 1 d 1 h 1 min 1 s.
        totalSeconds /= 1000;
        long[] components = new long[4]; // day, h, min, s
        components[3] = totalSeconds >= 60 ? totalSeconds % 60 : totalSeconds;
        totalSeconds /= 60;
        components[2] = totalSeconds >= 60 ? totalSeconds % 60 : totalSeconds;
        totalSeconds /= 60;
        components[1] = totalSeconds >= 24 ? totalSeconds % 24 : totalSeconds;
        totalSeconds /= 24;
        components[0] = totalSeconds;

        if (showSeconds) {
            return String.format("%d d %d h %d min %d s", components[0], components[1], components[2], components[3]);
        }

        // Without seconds, leading zero units are dropped; for example, 3,600,000 gives "1 h 0
        // min".
        if (components[0] > 0) {
            return String.format("%d d %d h %d min", components[0], components[1], components[2]);
        }

        if (components[1] > 0) {
            return String.format("%d h %d min", components[1], components[2]);
        }

        // Under an hour only minutes remain, so 59,000 gives "0 min".
        return String.format("%d min", components[2]);
    }

    public static String formatCurrentDate(String format) {
        // A new formatter is built on each call using the default locale.
        return new SimpleDateFormat(format).format(new Date());
    }

    public static long currentTimeSeconds() {
        // Seconds are truncated from epoch milliseconds.
        return new Date().getTime() / 1000;
    }
}
