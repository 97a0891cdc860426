/*
 * Request body naming, by ShipmentId, the reservation to extend.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class ExtendReservationParams {
    public int ShipmentId;

    public ExtendReservationParams(int shipmentId) {
        ShipmentId = shipmentId;
    }
}
