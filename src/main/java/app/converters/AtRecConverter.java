package app.converters;

import android.text.TextUtils;
import app.time.GsonBase;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import pl.garbevio.m.comboclientmobile.model.SelneRiaRecord;

/**
 * Room converter of BravaRaData.ATRec as JSON text.
 */
public class AtRecConverter extends GsonBase {
    private static Type type = new TypeToken<SelneRiaRecord>(){}.getType();

    /**
     * null is stored as null.
     */
    public static String serialize(SelneRiaRecord value) {
        return value == null ? null : gson.toJson(value, type);
    }

    /**
     * null or "" give null.
     */
    public static SelneRiaRecord deserialize(String dataAsJson) {
        if (TextUtils.isEmpty(dataAsJson))
            return null;
        return gson.fromJson(dataAsJson, type);
    }
}
