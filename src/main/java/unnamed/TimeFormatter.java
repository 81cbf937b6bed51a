package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a point in time (milliseconds since the epoch) as the time of day.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(final long timeMillis) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe. It uses
        // the default time zone and a 24-hour clock, e.g. "14:05:09".
        return new SimpleDateFormat("HH:mm:ss").format(new Date(timeMillis));
    }
}
