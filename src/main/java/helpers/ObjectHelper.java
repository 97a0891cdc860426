package helpers;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class ObjectHelper {
    /**
     * True for objects the application cannot lock: finishing their order needs no close command
     * first.
     */
    public static boolean needsCloseCheck(ClientObjData obj) {
        return !obj.canBeLockedUsingApplication();
    }
}
