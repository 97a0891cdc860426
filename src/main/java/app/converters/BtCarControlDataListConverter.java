/*
 * Stores a list of BTCarControlServiceData as encrypted JSON. toJson serializes with the shared
 * gson from GsonBase and encrypts through KeystoreCrypto under typeName. parseBtCarControlData
 * decrypts with the same typeName before deserializing, so both directions must use one name.
 */
package app.converters;

import app.crypto.KeystoreCrypto;
import app.time.GsonBase;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;

public class BtCarControlDataListConverter extends GsonBase {
    private static String typeName = "BTCarControlServiceDataTypeConverter";
    private static Type listType = new TypeToken<ArrayList<BTCarControlServiceData>>(){}.getType();

    public static ArrayList<BTCarControlServiceData> parseBtCarControlData(String encryptedJson) {
        String dataAsJson = KeystoreCrypto.decryptString(encryptedJson, typeName);
        // A null decryption result returns null before Gson is reached.
        if (dataAsJson == null) {
            return null;
        }

        return gson.fromJson(dataAsJson, listType);
    }

    public static String toJson(ArrayList<BTCarControlServiceData> btCarControlConfigs) {
        String dataAsJson = gson.toJson(btCarControlConfigs);
        return KeystoreCrypto.encryptString(dataAsJson, typeName);
    }
}
