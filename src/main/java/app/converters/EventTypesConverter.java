/*
 * Turns a list of CalcRecStateFeatures into JSON text and back through GsonBase's gson, with the
 * list type captured once for both directions.
 */
package app.converters;

import android.text.TextUtils;
import app.time.GsonBase;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import pl.garbevio.m.comboclientmobile.model.CalcRecStateFeatures;

/**
 * Room converter of ClientSimpleEventData.EventTypes as JSON text.
 */
public class EventTypesConverter extends GsonBase {
    /**
     * The anonymous TypeToken subclass keeps the element type past erasure, so gson builds
     * CalcRecStateFeatures items rather than generic maps.
     */
    private static Type type = new TypeToken<ArrayList<CalcRecStateFeatures>>(){}.getType();

    /**
     * null is stored as null.
     */
    public static String toText(ArrayList<CalcRecStateFeatures> value) {
        return value == null ? null : gson.toJson(value, type);
    }

    /**
     * null or "" give null.
     */
    public static ArrayList<CalcRecStateFeatures> fromText(String dataAsJson) {
        if (TextUtils.isEmpty(dataAsJson))
            return null;
        return gson.fromJson(dataAsJson, type);
    }
}
