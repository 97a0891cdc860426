/*
 * Carries a single shipment id; the no-argument constructor leaves ShipmentId at 0.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class ConsumeReservationParams {
    public int ShipmentId;

    public ConsumeReservationParams()
    {
        super();
    }

    public ConsumeReservationParams(int shipmentId) {
        ShipmentId = shipmentId;
    }

}
