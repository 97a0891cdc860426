/*
 * Wraps one shared Gson built when the class loads; every method below delegates to it, so the
 * adapters registered here apply to all JSON these helpers read or write.
 */
package json;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Date;

import pl.cysavo.tools.clone.GsonGenerator;
import pl.cysavo.tools.json.JsonDateDeserializer;

/**
 * The app's shared Gson: Joda DateTime through GsonGenerator's adapters, java.util.Date through
 * JsonDateDeserializer. Parse errors (JsonSyntaxException) reach the caller.
 */
public class JsonHelper {
    /**
     * The field is public and not final, so reassigning it changes the behaviour of every method
     * here.
     */
    public static Gson gson = GsonGenerator.createBuilder()
            .registerTypeAdapter(Date.class, new JsonDateDeserializer())
            .create();

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> valueClass) {
        return gson.fromJson(json, valueClass);
    }

    /**
     * valueType can carry generic arguments, such as a TypeToken's type for a list of items, which
     * a Class cannot.
     */
    public static <T> T fromJsonWithType(String json, Type valueType) {
        return gson.fromJson(json, valueType);
    }

    public static <T> T parseJson(String json, Class<T> valueClass) {
        return gson.fromJson(json, valueClass);
    }
}
