/*
 * Decodes a "BS"-tagged hex string into a BTInputStateData snapshot for one object and shipment.
 * parseInputState strips the tag and brackets and decodes the hex to bytes. It spreads bits of
 * bytes b2–b5 into a flat list and uses the object's input map, through evaluateInput, to choose
 * which entry or expression drives each field; bits of b1 are read directly. parseBasicState reads
 * fixed bit pairs in the first byte unless the map overrides them. isJson tests whether text
 * parses as a JSON object or array.
 */
package app.beacon.scan;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.codec.AesCrypto;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.BTInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputMapData;
import pl.cysavo.pda.android.shared.data.ObjInputMapElement;

public class InputStateParser {

    public static BTInputStateData parseInputState(BTCarControlServiceData serviceData, String hexValue) {

        ObjInputMapData inputMap = serviceData.ObjInputMap;
        if (inputMap == null || hexValue == null || !hexValue.contains("BS")) {
            return null;
        }

        hexValue = hexValue.replace("BS", "").replace("[", "").replace("]", "").trim();
        byte[] b = AesCrypto.hexToBytes(hexValue);
        if (b == null) {
            return null;
        }

        // A byte not supplied keeps -128, whose only set bit among the low eight is 0x80. So every
        // b1 test reads as clear, and b5 sets only list index 17. Lengths other than 2 or 6 leave
        // all six bytes at this default.
        byte b1 = -128;
        byte b2 = -128;
        byte b3 = -128;
        byte b4 = -128;
        byte b5 = -128;
        byte b6 = -128;

        if (b.length == 2) {
            // In the two-byte form, the first byte fills b5 and the second fills b3.
            b5 = b[0];
            b3 = b[1];
        } else if (b.length == 6) {
            b1 = b[0];
            b2 = b[1];
            b3 = b[2];
            b4 = b[3];
            b5 = b[4];
            b6 = b[5];
        }

        ArrayList<Integer> bytes = new ArrayList<>();
        // The list holds 26 entries: indexes 0–1 come from b2, 2–9 from b3, 10–17 from b5 and
        // 18–25 from b4. Each entry is the masked value, so a set bit gives a value above zero;
        // for example, index 5 is b3 & 8, which is 8 when set.
        bytes.add(b2 & 1);
        bytes.add(b2 & 2);
        bytes.add(b3 & 1);
        bytes.add(b3 & 2);
        bytes.add(b3 & 4);
        bytes.add(b3 & 8);
        bytes.add(b3 & 0x10);
        bytes.add(b3 & 0x20);
        bytes.add(b3 & 0x40);
        bytes.add(b3 & 0x80);
        bytes.add(b5 & 1);
        bytes.add(b5 & 2);
        bytes.add(b5 & 4);
        bytes.add(b5 & 8);
        bytes.add(b5 & 0x10);
        bytes.add(b5 & 0x20);
        bytes.add(b5 & 0x40);
        bytes.add(b5 & 0x80);
        bytes.add(b4 & 1);
        bytes.add(b4 & 2);
        bytes.add(b4 & 4);
        bytes.add(b4 & 8);
        bytes.add(b4 & 0x10);
        bytes.add(b4 & 0x20);
        bytes.add(b4 & 0x40);
        bytes.add(b4 & 0x80);

        BTInputStateData result = new BTInputStateData();
        result.GpsTime = DateTime.now();
        result.ObjId = serviceData.ObjId;
        result.ShipmentId = serviceData.ShipmentId;

        result.SourceBytes = b;

        result.AutoGearboxStateP = evaluateInput(bytes, inputMap.AutoGearBoxStateP, inputMap.AutoGearBoxStatePElement);
        result.DippedBeam = evaluateInput(bytes, inputMap.DippedBeam, inputMap.DippedBeamElement);
        result.ParkingBrake = evaluateInput(bytes, inputMap.ParkingBrake, inputMap.ParkingBrakeElement);
        // The map describes open doors, so the result is inverted; WindowsClosed below works the
        // same way.
        result.DoorsClosed = !evaluateInput(bytes, inputMap.DoorsOpen, inputMap.DoorsOpenElement);
        result.EngineHoodOpen = evaluateInput(bytes, inputMap.EngineHoodOpen, inputMap.EngineHoodOpenElement);
        result.EngineOff = (b1 & 2) == 0;
        result.HazardLights = evaluateInput(bytes, inputMap.HazardLights, inputMap.HazardLightsElement);
        result.AccessoryIgnition = evaluateInput(bytes, inputMap.AccessoryIgnition, inputMap.AccessoryIgnitionElement);
        boolean ignState = (b1 & 1) == 0;
        // Ignition counts as off only when b1 bit 0 is clear and accessory ignition is off.
        result.IgnitionOff = ignState && !result.AccessoryIgnition;
        result.LocksOpen = evaluateInput(bytes, inputMap.LocksOpen, inputMap.LocksOpenElement);
        result.StarterLock = (b1 & 4) > 0;
        result.WindowsClosed = !evaluateInput(bytes, inputMap.WindowsOpen, inputMap.WindowsOpenElement);
        // Bit 3 of b1 is consulted only when the service data has key protection; otherwise the
        // field is always true.
        result.KeyProtected = serviceData.HasKeyProtected ? (b1 & 8) > 0 : true;
        result.IsRemoteControlActive = (b1 & 0x10) > 0;

        return result;
    }

    public static BTInputStateData parseBasicState(BTCarControlServiceData serviceData, String hexValue) {
        // The result stays null when the string fails the checks below. When the hex does not
        // decode, only the time and ids are set.
        BTInputStateData result = null;
        // The length limit counts the tag and brackets; for example, "BS[0F]" is 6 characters.
        if (hexValue != null && hexValue.contains("BS") && hexValue.length() <= 8) {
            result = new BTInputStateData();
            result.GpsTime = DateTime.now();
            result.ObjId = serviceData.ObjId;
            result.ShipmentId = serviceData.ShipmentId;

            ObjInputMapData iMap = serviceData.ObjInputMap;
            hexValue = hexValue.replace("BS", "").replace("[", "").replace("]", "").trim();
            byte[] b = AesCrypto.hexToBytes(hexValue);
            if (b != null) {

                if (iMap != null && iMap.LocksOpen != null) {
                    // An empty list means a plain index never matches, so only the CONST_TRUE
                    // constant, or an expression, can make this true.
                    result.LocksOpen = evaluateInput(new ArrayList<Integer>(), iMap.LocksOpen, iMap.LocksOpenElement);
                } else {
                    // Locks count as open only when bits 0 and 1 of the first byte are both set:
                    // 0x03 gives true, 0x01 gives false, and an empty array gives false.
                    boolean i0 = b.length > 0 && (b[0] & 1) > 0;
                    boolean i1 = b.length > 0 && (b[0] & 2) > 0;
                    result.LocksOpen = i0 && i1;
                }

                if (iMap != null && iMap.DoorsOpen != null) {
                    result.DoorsClosed = !evaluateInput(new ArrayList<Integer>(), iMap.DoorsOpen, iMap.DoorsOpenElement);
                } else {
                    boolean i0 = b.length > 0 && (b[0] & 4) > 0;
                    boolean i1 = b.length > 0 && (b[0] & 8) > 0;
                    // Bits 2 and 3 both set mean open doors; for example, 0x0C gives DoorsClosed
                    // false.
                    result.DoorsClosed = !(i0 && i1);
                }

                // The basic state carries no data for these fields, so fixed values are used.
                result.IgnitionOff = true;
                result.WindowsClosed = true;
                result.HazardLights = false;
                result.EngineHoodOpen = false;
                result.DippedBeam = false;
                result.AutoGearboxStateP = true;
                result.KeyProtected = true;
            }
        }
        return result;
    }

    /**
     * Tries an object first, then an array; for example, "[1,2]" fails as an object but passes as
     * an array, giving true.
     */
    public static boolean isJson(String jsonString) {
        boolean valid = true;
        try {
            JSONObject json = new JSONObject(jsonString);
        } catch (JSONException ex) {
            try {
                JSONArray json = new JSONArray(jsonString);
            } catch (JSONException ex1) {
                valid = false;
            }
        }

        return valid;
    }

    private static boolean evaluateInput(ArrayList<Integer> bytes, Integer indexOrConstant, ObjInputMapElement expr) {
        if (expr == null) {
            // With no expression, the index selects a list entry that must lie within the list and
            // be above zero. The CONST_TRUE value always counts as true, and a null index gives
            // false.
            return indexOrConstant != null ? (bytes.size() > indexOrConstant && bytes.get(indexOrConstant) > 0) || indexOrConstant == ObjInputMapData.DeviceInput.CONST_TRUE.getValue() : false;
        }

        return expr.Evaluate(bytes);
    }
}
