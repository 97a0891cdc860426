package checks;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class ObjBlockChecker {
    /**
     * An object is blocked while it is taken out of service (its last sample carries an inactivity
     * note). A null object is not blocked.
     */
    public static boolean isBlocked(ClientObjData obj) {
        return obj != null && obj.isInactiveForService();
    }
}
