/*
 * Point group kinds whose codes are distinct powers of two, so several can be combined in one int
 * with bitwise OR. None is 0.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public enum PointGroupTypes {
    None(0)
    ,ComboRuleTemporaryGroup(1)
    ,SelneRia_DumpZone(2)
    ,SelneRia_PaidParkingArea(4)
    ,SelneRia_BaseArea(8)
    ,SelneRia_ForbiddenParkingArea(16)
    ,SelneRia_ParkingArea(32)
    ;

    private int value;

    PointGroupTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
