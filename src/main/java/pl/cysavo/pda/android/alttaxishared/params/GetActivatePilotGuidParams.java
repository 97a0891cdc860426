/*
 * Adds nothing to ObjGuidParams; it forwards the shipment id and differs only by type.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetActivatePilotGuidParams extends ObjGuidParams {
    public GetActivatePilotGuidParams() {
        super();
    }

    public GetActivatePilotGuidParams(int shipmentId) {
        super(shipmentId);
    }
}
