/*
 * Reports the outcome of an action on an object. The constructor takes plain ints, and the nested
 * enums give those ints names, each constant exposing its code in value and mapping back through
 * fromValue. A caller passes, for example, Actions.Close.value (2) and Results.Success.value (1),
 * and a reader turns stored ints back into constants with fromValue.
 */
package pl.cysavo.pda.android.alttaxishared.params;

@SuppressWarnings("SameParameterValue")
public class ObjActionExecutedParams {

    public enum Actions {
        Unknown(0),
        Open(1),
        Close(2),
        OpenLocksAndStarterLock(3),
        OpenStarterLock(4),
        MakeCoffee(5),
        ActivatePilot(6),
        BlockPilot(7),
        ;

        public final int value;

        Actions(int value) {
            this.value = value;
        }

        /**
         * Scans the constants in order: fromValue(7) gives BlockPilot. A code without a constant,
         * such as 8, gives null, so callers must check before use.
         */
        public static Actions fromValue(int value) {
            for (Actions device : Actions.values()) {
                if (device.value == value) {
                    return device;
                }
            }
            return null;   // not found
        }
    }

    public enum Results {
        Uknown(0),
        Success(1),
        Error(2),
        ;

        public final int value;

        Results(int value) {
            this.value = value;
        }

        /**
         * Same lookup: 2 gives Error and 3 gives null.
         */
        public static Results fromValue(int value) {
            for (Results device : Results.values()) {
                if (device.value == value) {
                    return device;
                }
            }
            return null;   // not found
        }
    }

    public enum Mediums {
        Unknown(0),
        BT(1),
        Internet(2)
        ;

        public final int value;

        Mediums(int value) {
            this.value = value;
        }

        /**
         * 1 gives BT; codes without a constant give null.
         */
        public static Mediums fromValue(int value) {
            for (Mediums device : Mediums.values()) {
                if (device.value == value) {
                    return device;
                }
            }
            return null;   // not found
        }
    }

    public int ShipmentId;
    public int ObjId;
    public int Action;
    public int Result;
    public int Medium;
    public int Milis;

    public ObjActionExecutedParams(int shipmentId, int objId, int action, int result, int medium, int milis)
    {
        ShipmentId = shipmentId;
        ObjId = objId;
        Action = action;
        Result = result;
        Milis = milis;
        Medium = medium;
    }

}
