package pl.cysavo.pda.android.alttaxishared.data;

/**
 * Problems the user reports when a rent cannot be stopped.
 */
public class StopUsageProblems {
    public enum States {
        StopUsage,
        CancelReservation,
        Stopover
    }

    public int ShipmentId;
    public States State;
    public String[] Problems;

    public StopUsageProblems(int shipmentId, States state, String[] problems) {
        ShipmentId = shipmentId;
        State = state;
        Problems = problems;
    }
}
