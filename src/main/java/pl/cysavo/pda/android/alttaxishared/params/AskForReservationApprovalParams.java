/*
 * Request body holding only the ShipmentId whose reservation approval is asked for.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class AskForReservationApprovalParams {
    public int ShipmentId;

    public AskForReservationApprovalParams(int shipmentId) {
        ShipmentId = shipmentId;
    }
}
