/*
 * Maps sharing types to single-bit int values and back. The first six use bits 0 to 5 and the four
 * Item types use bits 18 to 21; for example, HotelItem is 2^18 = 262144.
 */
package pl.garbevio.m.comboclientmobile.model;

public enum ObjSharingType {
    None(0b1),
    CarSharing(0b10),
    Hotel(0b100),
    Office(0b1000),
    Base(0b10000),
    CoffeeMachine(0b100000),
    HotelItem(0b1000000000000000000),
    OfficeItem(0b10000000000000000000),
    BaseItem(0b100000000000000000000),
    GateItem(0b1000000000000000000000);

    private int value;

    ObjSharingType(int i) {
        this.value = i;
    }

    public static ObjSharingType fromInteger(int mask) {
        // Only an exact single-flag value matches; a combined mask or any other number returns
        // null.
        switch (mask) {
            case 0b1:
                return None;
            case 0b10:
                return CarSharing;
            case 0b100:
                return Hotel;
            case 0b1000:
                return Office;
            case 0b10000:
                return Base;
            case 0b100000:
                return CoffeeMachine;
            case 0b1000000000000000000:
                return HotelItem;
            case 0b10000000000000000000:
                return OfficeItem;
            case 0b100000000000000000000:
                return BaseItem;
            case 0b1000000000000000000000:
                return GateItem;
        }
        return null;
    }
    
    public static int getAllMask() {
        // ORs every constant, setting bits 0–5 and 18–21; the highest bit is 21, so the result
        // fits in an int.
        return None.value | CarSharing.value | Hotel.value | Office.value | Base.value | CoffeeMachine.value | HotelItem.value | OfficeItem.value | BaseItem.value | GateItem.value;
    }

    public int getValue() {
        return value;
    }

}
