/*
 * Checks how the app reads and writes server dates: JsonHelper for java.util.Date and
 * DateTimeConverter for Joda DateTime. Every case is compared against one fixed instant in
 * milliseconds. The .NET form and ISO forms with different offsets must all give the same millis,
 * and formatting followed by parsing, directly or through JSON, must keep them.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import app.time.DateTimeConverter;

/** Dates as the server sends them: ISO-8601 and the .NET /Date(ms)/ form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonDatesTest {

    private static final long MAY_29_2015_0718_UTC = 1432883910000L;

    @Test
    public void javaDatesParseFromBothServerForms() {
        assertEquals(MAY_29_2015_0718_UTC, JsonHelper.fromJson("\"/Date(1432883910000)/\"", Date.class).getTime());
        assertEquals(MAY_29_2015_0718_UTC, JsonHelper.fromJson("\"2015-05-29T07:18:30.000Z\"", Date.class).getTime());
        // The local time is two hours ahead with a +0200 offset, so it must resolve to the same
        // instant as the Z form.
        assertEquals(MAY_29_2015_0718_UTC, JsonHelper.fromJson("\"2015-05-29T09:18:30+0200\"", Date.class).getTime());
    }

    @Test
    public void jodaDatesRoundTrip() {
        assertEquals(MAY_29_2015_0718_UTC, DateTimeConverter.parseDateTime("/Date(1432883910000)/").getMillis());
        assertEquals(MAY_29_2015_0718_UTC, DateTimeConverter.parseDateTime("2015-05-29T07:18:30Z").getMillis());
        // Adding 123 ms checks that formatting keeps milliseconds, since the constant itself has
        // none.
        DateTime now = new DateTime(MAY_29_2015_0718_UTC + 123);
        assertEquals(now.getMillis(), DateTimeConverter.parseDateTime(DateTimeConverter.formatDateTime(now)).getMillis());
        String json = JsonHelper.toJson(new Holder(now));
        assertEquals(now.getMillis(), JsonHelper.fromJson(json, Holder.class).When.getMillis());
        assertNull(DateTimeConverter.parseDateTime(""));
    }

    /**
     * Wraps a DateTime in a field so the round trip goes through JsonHelper's handling of
     * DateTime-typed fields.
     */
    static class Holder {
        DateTime When;

        Holder(DateTime when) {
            When = when;
        }
    }
}
