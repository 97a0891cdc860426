package objects;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class ObjHelper {
    /**
     * True for objects the speed-dial control can act on directly over Bluetooth: lock devices
     * (beacon relays) and objects with an iBeacon identity.
     */
    public static boolean isSupported(ClientObjData obj) {
        return obj != null && (obj.isLock() || obj.hasIBeacon());
    }
}
