/*
 * Reads and writes a HashMap of String keys to String values as JSON, using the shared Gson from
 * GsonBase.
 */
package app.time;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class StringMapJson extends GsonBase {
    /**
     * The TypeToken keeps the generic key and value types, which would otherwise be lost to
     * erasure when parsing.
     */
    private static Type type = new TypeToken<HashMap<String, String>>(){}.getType();

    public static HashMap<String, String> fromJson(String json) {
        return gson.fromJson(json, type);
    }

    public static String toJson(HashMap<String, String> data) {
        return gson.toJson(data);
    }
}
