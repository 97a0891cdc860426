package objects;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class ObjCapabilities {
    /**
     * True for objects whose locks the application cannot work: their rents only need the user's
     * confirmation instead of a lock command.
     */
    public static boolean hasNoRemoteLocks(ClientObjData obj) {
        return !obj.canBeLockedUsingApplication();
    }
}
