/*
 * Reads and writes a HashMap of Long keys to Integer values as JSON, using the shared Gson from
 * GsonBase.
 */
package app.time;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class LongIntMapJson extends GsonBase {
    /**
     * The TypeToken keeps the generic key and value types, which would otherwise be lost to
     * erasure when parsing.
     */
    private static Type type = new TypeToken<HashMap<Long, Integer>>(){}.getType();

    public static HashMap<Long, Integer> fromJson(String json) {
        return gson.fromJson(json, type);
    }

    public static String toJson(HashMap<Long, Integer> data) {
        return gson.toJson(data);
    }
}
