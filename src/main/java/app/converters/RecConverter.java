package app.converters;

import android.text.TextUtils;
import app.time.GsonBase;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;

/**
 * Room converter of a record (BravaRaData) as JSON text.
 */
public class RecConverter extends GsonBase {
    private static Type type = new TypeToken<BravaRaData>(){}.getType();

    /**
     * null is stored as null.
     */
    public static String toJson(BravaRaData value) {
        return value == null ? null : gson.toJson(value, type);
    }

    /**
     * null or "" give null.
     */
    public static BravaRaData fromJson(String dataAsJson) {
        if (TextUtils.isEmpty(dataAsJson))
            return null;
        return gson.fromJson(dataAsJson, type);
    }
}
