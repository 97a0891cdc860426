package app.converters;

import android.text.TextUtils;
import app.time.GsonBase;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import pl.garbevio.m.comboclientmobile.model.ShipmentRecipient;

/**
 * Room converter of ShipmentItem.Recipient as JSON text.
 */
public class RecipientConverter extends GsonBase {
    private static Type type = new TypeToken<ShipmentRecipient>(){}.getType();

    /**
     * null is stored as null.
     */
    public static String fromRecipient(ShipmentRecipient value) {
        return value == null ? null : gson.toJson(value, type);
    }

    /**
     * null or "" give null.
     */
    public static ShipmentRecipient toRecipient(String dataAsJson) {
        if (TextUtils.isEmpty(dataAsJson))
            return null;
        return gson.fromJson(dataAsJson, type);
    }
}
