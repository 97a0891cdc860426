/*
 * Lists the reasons parking is refused, each with a fixed int code from 1 to 4 that getValue
 * returns.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public enum ParkingNotAllowedReasons {
    OutsideDumpZone(1),
    ParkingCapacityExceeded(2),
    OutsideBase(3),
    InsideForbiddenArea(4);

    private final int value;

    ParkingNotAllowedReasons(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
