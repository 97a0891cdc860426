package app.converters;

import android.text.TextUtils;
import app.time.GsonBase;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import pl.garbevio.m.comboclientmobile.model.ClientCostData;

/**
 * Room converter of ClientCostData as JSON text.
 */
public class ClientCostConverter extends GsonBase {
    private static Type type = new TypeToken<ClientCostData>(){}.getType();

    /**
     * null is stored as null.
     */
    public static String toJson(ClientCostData value) {
        return value == null ? null : gson.toJson(value, type);
    }

    /**
     * null or "" give null.
     */
    public static ClientCostData fromJson(String dataAsJson) {
        if (TextUtils.isEmpty(dataAsJson))
            return null;
        return gson.fromJson(dataAsJson, type);
    }
}
