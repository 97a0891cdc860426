package pl.cysavo.tools.clone;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import datetime.DateTimeConverter;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

/**
 * Writes a DateTime as a string with the same converter, so the output parses back through
 * GsonGenerator$1.
 */
class GsonGenerator$2 implements JsonSerializer<DateTime> {
    GsonGenerator$2() {
    }

    @Override
    public JsonElement serialize(DateTime time, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(DateTimeConverter.getInstance().format(time));
    }
}
