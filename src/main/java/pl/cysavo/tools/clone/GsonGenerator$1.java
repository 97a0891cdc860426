package pl.cysavo.tools.clone;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import datetime.DateTimeConverter;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

/**
 * Reads a DateTime from a JSON string through the shared DateTimeConverter. It must use the same
 * format as GsonGenerator$2 so values round-trip.
 */
class GsonGenerator$1 implements JsonDeserializer<DateTime> {
    GsonGenerator$1() {
    }

    @Override
    public DateTime deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        // Elements with no single string value, such as objects or arrays, throw from getAsString.
        return DateTimeConverter.getInstance().parse(element.getAsString());
    }
}
