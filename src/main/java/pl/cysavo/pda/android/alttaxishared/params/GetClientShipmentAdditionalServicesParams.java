/*
 * Request body naming an object and a shipment by id, plus a Language string; the constructor sets
 * all three fields together.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetClientShipmentAdditionalServicesParams {
    public int ObjId;
    public int ShipmentId;
    public String Language;

    public GetClientShipmentAdditionalServicesParams(int objId, int shipmentId, String language) {
        ObjId = objId;
        ShipmentId = shipmentId;
        Language = language;
    }
}
