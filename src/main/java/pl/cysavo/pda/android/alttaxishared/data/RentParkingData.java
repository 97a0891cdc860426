package pl.cysavo.pda.android.alttaxishared.data;

/**
 * Whether the rented object may be parked where it is; costs in the smallest currency unit.
 */
public class RentParkingData extends ParkingDetailData {
    public enum RentParkingModes {
        Start(0),
        Stop(1),
        StopOver(2);

        private final int value;

        RentParkingModes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public boolean IsParkingAllowed;
    public int ParkingNotAllowedReason;
    public Integer StopOverCost;
}
