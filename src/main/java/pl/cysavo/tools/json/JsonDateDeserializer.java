package pl.cysavo.tools.json;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Converts dates to/from JSON for {@link com.google.gson.Gson Gson}, trying a list of known formats.
 * Also accepts formats like '/Date(1432883910000)/', where the number in parentheses is taken as epoch milliseconds.
 */
public class JsonDateDeserializer
    implements JsonDeserializer<Date>, JsonSerializer<Date>
{
    /**
     * The first matching pattern wins, and parse(String) need not consume the whole text, so
     * longer patterns must stay ahead of "yyyy-MM-dd" and "HH:mm:ss" or the time part would be
     * dropped.
     */
    private static final String[] dateFormats = new String[]
    {
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS",
        "yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
        "EEE MMM dd HH:mm:ss z yyyy",
        "MM/dd/yyyy HH:mm:ss aaa",
        "MMM d',' yyyy H:mm:ss a",
        "yyyy-MM-dd",
        "HH:mm:ss"
    };

    //Translate the date string to a date, regardless of expected formatting
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException
    {
        String str = json.getAsString();
        // "/Date(1432883910000)/" yields "1432883910000", the text between the first '(' and the
        // last ')'. That text must be a plain long, or NumberFormatException propagates instead of
        // JsonParseException.
        if (str.contains("(") && str.contains(")"))
        {
            return new Date(Long.parseLong(str.substring(str.indexOf('(') + 1, str.lastIndexOf(')'))));
        }

        Date d = null;
        for (String format : dateFormats)
        {
            try
            {
                // A new instance per attempt, because SimpleDateFormat is not thread-safe. The
                // default locale is used, which affects the "EEE" and "MMM" names.
                SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                // Every "Z" in the input becomes "+0000", the zone form that the "Z" pattern reads.
                d = dateFormat.parse(str.replace("Z", "+0000"));
                Log.d(JsonDateDeserializer.class.getSimpleName(), "Used format: " + format);
                break;
            }
            catch (ParseException ignored)
            {
            }
        }

        if (d == null)
        {
            throw new JsonParseException("Unparseable date: \"" + json.getAsString()
                                             + "\". Supported formats: \n" + Arrays.toString(dateFormats));
        }

        return d;
    }

    //Translate a date object to a JSON date
    public JsonElement serialize(Date date, Type typeOfT, JsonSerializationContext context)
    {
        // Output always uses the first pattern, so it parses back on the first attempt.
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormats[0]);
        return new JsonPrimitive(dateFormat.format(date));
    }
}
