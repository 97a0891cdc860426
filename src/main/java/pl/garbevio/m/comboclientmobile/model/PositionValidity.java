/*
 * GPS fix quality; no constant has the value 1, so a GpsStatus of 1 matches none here.
 */
package pl.garbevio.m.comboclientmobile.model;

/**
 * Values of BravaRaData.GpsStatus.
 */
public enum PositionValidity {
    Invalid(0),
    Valid2d(2),
    Valid3d(3);

    private final int value;

    PositionValidity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
