package app.objects;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class ObjChecks {
    /**
     * True when the object's last sample already reports its lock open, so there is nothing to
     * open.
     */
    public static boolean check(ClientObjData obj) {
        return obj != null && obj.isLockOpen();
    }
}
