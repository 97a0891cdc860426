/*
 * Converts ObjInputMapData to and from unencrypted JSON with the shared gson from GsonBase; the
 * TypeToken is built once and reused by every parse.
 */
package app.converters;

import app.time.GsonBase;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import pl.cysavo.pda.android.shared.data.ObjInputMapData;

public class ObjInputMapDataConverter extends GsonBase {
    private static Type mapType = new TypeToken<ObjInputMapData>(){}.getType();

    public static ObjInputMapData parseObjInputMap(String dataAsJson) {
        return gson.fromJson(dataAsJson, mapType);
    }

    public static String toJson(ObjInputMapData inputMap) {
        return gson.toJson(inputMap);
    }
}
