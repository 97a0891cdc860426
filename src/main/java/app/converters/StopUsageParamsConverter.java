/*
 * Stores StopUsageParams as encrypted JSON. toJson serializes with GsonBase's gson and encrypts
 * through KeystoreCrypto under typeName; parseStopUsageParams decrypts with that same name before
 * deserializing.
 */
package app.converters;

import app.crypto.KeystoreCrypto;
import app.time.GsonBase;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import pl.cysavo.pda.android.alttaxishared.params.StopUsageParams;

public class StopUsageParamsConverter extends GsonBase {
    private static String typeName = "StopUsageParamsTypeConverter";
    private static Type paramsType = new TypeToken<StopUsageParams>(){}.getType();

    public static StopUsageParams parseStopUsageParams(String encryptedJson) {
        String dataAsJson = KeystoreCrypto.decryptString(encryptedJson, typeName);
        // A null decryption result returns null without calling Gson.
        if (dataAsJson == null) {
            return null;
        }

        return gson.fromJson(dataAsJson, paramsType);
    }

    public static String toJson(StopUsageParams params) {
        String dataAsJson = gson.toJson(params);
        return KeystoreCrypto.encryptString(dataAsJson, typeName);
    }
}
