package app.converters;

import android.text.TextUtils;
import app.time.GsonBase;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Room converter of a list of ids (active inputs, problem ids) as JSON text.
 */
public class ActiveInputsConverter extends GsonBase {
    private static Type type = new TypeToken<ArrayList<Integer>>(){}.getType();

    /**
     * null is stored as null.
     */
    public static String serialize(ArrayList<Integer> value) {
        return value == null ? null : gson.toJson(value, type);
    }

    /**
     * null or "" give null.
     */
    public static ArrayList<Integer> deserialize(String dataAsJson) {
        if (TextUtils.isEmpty(dataAsJson))
            return null;
        return gson.fromJson(dataAsJson, type);
    }
}
