/*
 * Holds one shipment id, which subclasses reuse for separate request types.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class ObjGuidParams {

    public int ShipmentId;

    public ObjGuidParams()
    {
        super();
    }

    public ObjGuidParams(int shipmentId) {
        ShipmentId = shipmentId;
    }
}
