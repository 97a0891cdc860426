/*
 * Turns a list of ClientSensorInputData into JSON text and back through GsonBase's gson, with the
 * list type captured once for both directions.
 */
package app.converters;

import android.text.TextUtils;
import app.time.GsonBase;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import pl.garbevio.m.comboclientmobile.model.ClientSensorInputData;

/**
 * Room converter of BravaRaData.SensorDataInputList as JSON text.
 */
public class SensorInputListConverter extends GsonBase {
    private static Type type = new TypeToken<ArrayList<ClientSensorInputData>>(){}.getType();

    /**
     * null is stored as null.
     */
    public static String serialize(ArrayList<ClientSensorInputData> value) {
        return value == null ? null : gson.toJson(value, type);
    }

    /**
     * null or "" give null.
     */
    public static ArrayList<ClientSensorInputData> deserialize(String dataAsJson) {
        // An empty list is not empty text: it is stored as "[]" and read back as an empty list,
        // not null.
        if (TextUtils.isEmpty(dataAsJson))
            return null;
        return gson.fromJson(dataAsJson, type);
    }
}
