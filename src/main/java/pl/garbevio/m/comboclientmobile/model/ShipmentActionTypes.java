package pl.garbevio.m.comboclientmobile.model;

/**
 * Types of the object state questions (ObjStateQuestion.Type, ConditionState.Type).
 */
public enum ShipmentActionTypes {
    ObjDirty(1),
    ObjDamaged(2),
    StopUsageInPaidDumpZone(3);

    private final int value;

    ShipmentActionTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
