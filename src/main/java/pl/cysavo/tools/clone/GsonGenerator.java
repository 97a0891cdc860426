/*
 * Supplies a GsonBuilder that converts Joda DateTime values to and from JSON strings through the
 * shared DateTimeFormats instance, so a written time reads back in the same format.
 */
package pl.cysavo.tools.clone;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import datetime.DateTimeFormats;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

/**
 * Builds Gson with the DateTime adapters: both sides go through the shared DateTimeFormats, so
 * values round-trip.
 */
public final class GsonGenerator {
    private GsonGenerator() {
    }

    /**
     * Returns the builder rather than a Gson, so callers can add settings before calling create.
     */
    public static GsonBuilder createBuilder() {
        return new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
                    @Override
                    public DateTime deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
                        // Reads the element as a string, so each DateTime must arrive as a JSON
                        // string.
                        return DateTimeFormats.getInstance().parse(element.getAsString());
                    }
                })
                .registerTypeAdapter(DateTime.class, new JsonSerializer<DateTime>() {
                    @Override
                    public JsonElement serialize(DateTime time, Type type, JsonSerializationContext context) {
                        // Writes the formatted time as a JSON string primitive.
                        return new JsonPrimitive(DateTimeFormats.getInstance().format(time));
                    }
                });
    }
}
