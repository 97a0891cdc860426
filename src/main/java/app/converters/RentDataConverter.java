/*
 * Stores RentData as encrypted JSON. toJson serializes with GsonBase's gson and then encrypts
 * through KeystoreCrypto under typeName; parseRentData decrypts with the same typeName before
 * deserializing.
 */
package app.converters;

import app.crypto.KeystoreCrypto;
import app.time.GsonBase;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import pl.cysavo.pda.android.alttaxishared.data.RentData;

public class RentDataConverter extends GsonBase {
    private static String typeName = "RentDataTypeConverter";
    private static Type rentType = new TypeToken<RentData>(){}.getType();

    public static RentData parseRentData(String encryptedJson) {
        String dataAsJson = KeystoreCrypto.decryptString(encryptedJson, typeName);
        // A null decryption result returns null without calling Gson.
        if (dataAsJson == null) {
            return null;
        }

        return gson.fromJson(dataAsJson, rentType);
    }

    public static String toJson(RentData rentData) {
        String dataAsJson = gson.toJson(rentData);
        return KeystoreCrypto.encryptString(dataAsJson, typeName);
    }
}
