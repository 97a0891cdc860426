package pl.garbevio.m.comboclientmobile.model;

/**
 * Object (vehicle) type as the server sends it in ClientObjData.ObjType.
 */
public enum VehicleType {
    Unknown(0),
    CarPb(1),
    CarON(2),
    TIR(3),
    Bus(4),
    Van(5),
    Motorbike(6),
    Electric(7),
    Person(8),
    Building(9),
    Bike(10),
    Padlock(11),
    KickScooter(12),
    Scooter(13);

    private final int value;

    VehicleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values map to Unknown.
     */
    public static VehicleType fromInteger(int value) {
        for (VehicleType type : values())
            if (type.value == value)
                return type;
        return Unknown;
    }
}
