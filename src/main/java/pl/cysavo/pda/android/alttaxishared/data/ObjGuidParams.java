/*
 * Request parameter carrying a single shipment id. The no-argument constructor leaves it at 0.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public class ObjGuidParams {
    public int ShipmentId;
    public ObjGuidParams(int shipmentId) {
        ShipmentId = shipmentId;
    }

    public ObjGuidParams() {
    }
}
