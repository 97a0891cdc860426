/*
 * Request body carrying only the ShipmentId of the usage being stopped.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class StopUsageAttemptParams {
    public int ShipmentId;

    public StopUsageAttemptParams(int shipmentId) {
        ShipmentId = shipmentId;
    }
}
