/*
 * Turns ClientInfoCollectionData into JSON text and back with the gson inherited from GsonBase,
 * passing the same Type to every call so both directions agree on the shape.
 */
package app.converters;

import android.text.TextUtils;
import app.time.GsonBase;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import pl.garbevio.m.comboclientmobile.model.ClientInfoCollectionData;

/**
 * Room converter of ComboStartupParams.ClientInfoCollection as JSON text.
 */
public class ClientInfoCollectionConverter extends GsonBase {
    /**
     * Built once when the class loads and shared by both methods.
     */
    private static Type type = new TypeToken<ClientInfoCollectionData>(){}.getType();

    /**
     * null is stored as null.
     */
    public static String fromClientInfoCollection(ClientInfoCollectionData value) {
        return value == null ? null : gson.toJson(value, type);
    }

    /**
     * null or "" give null.
     */
    public static ClientInfoCollectionData toClientInfoCollection(String dataAsJson) {
        if (TextUtils.isEmpty(dataAsJson))
            return null;
        // Malformed JSON makes gson throw rather than return null.
        return gson.fromJson(dataAsJson, type);
    }
}
