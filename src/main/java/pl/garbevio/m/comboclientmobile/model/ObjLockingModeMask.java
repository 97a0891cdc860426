/*
 * Lists the ways an object can be locked as single-bit flags; isPresent tests one of them within a
 * combined int.
 */
package pl.garbevio.m.comboclientmobile.model;

public enum ObjLockingModeMask {
    CanBeLockedUsingApplication(1),
    CanBeLockedUsingKey (2),
    CanBeLockedUsingRemoteControl(4);

    private int value;

    ObjLockingModeMask(int i) {
        this.value = i;
    }

    public static boolean isPresent(int flags, ObjLockingModeMask objLockingMode) {
        int flagsToBeVerified = objLockingMode.getValue();
        // Any shared bit counts: flags 6 contains key (2) and remote control (4) but not
        // application (1).
        return (flags & flagsToBeVerified) > 0 ? true : false;
    }

    public int getValue() {
        return value;
    }

}
