/*
 * Per-vehicle Bluetooth service settings: object and shipment ids, a beacon id string, an
 * encryption key and flags. Live beacon readings are held in AtomicLong fields so they can be set
 * without locking. The last JSON string and the last input state are read and written only through
 * synchronized accessors on this object. Helpers compare the id string, convert it to
 * java.util.UUID and mask the key when printing.
 */
package pl.cysavo.pda.android.shared.data;

import app.codec.AesCrypto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class BTCarControlServiceData implements Serializable {
    public static final String UNKNOWN_UUID = "<unknown_uuid>";
    public int ObjId;
    public int ShipmentId;
    public String UUID;
    public double CalibrationFactor;
    public String EncryptionKey;
    public boolean HasKeyProtected;
    public boolean BleConnectOnDemand;
    public AtomicLong lastBeaconResultDistance = new AtomicLong(-1L);
    public AtomicLong lastBeaconResultTimeStamp = new AtomicLong(0L);
    public AtomicLong lastRSSI = new AtomicLong(0L);
    public ObjInputMapData ObjInputMap;
    private String lastJsonString;
    private BTInputStateData lastObjInputStateData = null;
    public boolean requiresFastMTU = false;
    private byte[] mEncryptionKey = null;
    public String MacAddress;
    public AtomicLong lastStateFromDeviceTimeStamp = new AtomicLong(-1L);
    public AtomicLong lastStopRangingTimeStamp = new AtomicLong(-1L);

    public BTCarControlServiceData() {
    }

    /**
     * Matches on the id string ignoring case. A null list, null entries or null ids never match,
     * and the loop stops at the first hit.
     */
    public static boolean contains(ArrayList<BTCarControlServiceData> list, BTCarControlServiceData item) {
        boolean result = false;

        if (list != null) {
            for (BTCarControlServiceData data : list) {
                if (data != null && item != null)
                    if (data.UUID != null && item.UUID != null)
                        if (data.UUID.toUpperCase().equals(item.UUID.toUpperCase())) {
                            result = true;
                            break;
                        }
            }
        }
        return result;
    }

    /**
     * Decodes the hex key once and caches the bytes. Changing EncryptionKey after the first call
     * does not change the returned array.
     */
    public byte[] getEncryptionKey() {
        if (mEncryptionKey == null)
            mEncryptionKey = AesCrypto.hexToBytes(EncryptionKey);
        return mEncryptionKey;
    }

    public synchronized void setLastJsonString(String value) {
        lastJsonString = value;
    }

    public synchronized void setObjInputStateData(BTInputStateData obj) {
        lastObjInputStateData = obj;
    }

    public synchronized BTInputStateData getLastBTInputStateData() {
        return lastObjInputStateData;
    }

    public synchronized String getLastJsonString() {
        return lastJsonString;
    }

    public UUID getUUID() {
        String uuidStr;
        UUID uuidResult;

        uuidStr = UUID;
        if (uuidStr != null) {
            // Inserts dashes into a 32-hex-digit id in an 8-4-4-4-rest layout so UUID.fromString
            // can read it. A string that already has dashes doesn't match the pattern and is
            // passed through unchanged.
            uuidResult = java.util.UUID.fromString(uuidStr.replaceFirst("([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]+)", "$1-$2-$3-$4-$5"));
        } else {
            uuidResult = null;
        }

        return uuidResult;
    }

    public boolean isDeviceEmulator() {
        return UUID != null && UUID.startsWith("A56F4E8D3E1329DC193AFFFFFFFFFF");
    }

    public boolean isNoBeacon() {
        return UUID == null || UUID.equals(UNKNOWN_UUID);
    }

    public boolean isUUID(UUID testedUUID) {
        // Compares the candidate's upper-case form with its dashes removed. A match therefore
        // needs UUID to be stored in upper case without dashes.
        return testedUUID != null && testedUUID.toString().toUpperCase(Locale.ROOT).replace("-", "").equals(UUID);
    }

    public void setLastStopRangingTimeStamp(long timestamp) {
        lastStopRangingTimeStamp.set(timestamp);
    }

    @Override
    public String toString() {
        String encryptKey = null;

        // Keeps at most 8 characters and at most half the key, then appends ****. For example, a
        // 32-character key prints its first 8 characters.
        if (EncryptionKey != null)
            encryptKey = EncryptionKey.substring(0, Math.min(EncryptionKey.length() / 2, 8)) + "****";


        return "UUID: " + UUID + ", " + "encryptionKey: " + encryptKey;
    }
}
