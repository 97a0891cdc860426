/*
 * Each constant's value is a single bit of the mask, so 1 is the lowest bit.
 */
package pl.garbevio.m.comboclientmobile.model;

/**
 * Bits of ClientObjData.ObjAttributeMask.
 */
public enum ObjAttributeMask {
    SelneRiaReservationPlanningViewWithTiles(1);

    private final int value;

    ObjAttributeMask(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
