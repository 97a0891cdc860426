/*
 * Same shape as ObjGuidParams, passing the shipment id straight through; only the type differs.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetBlockPilotjGuidParams extends ObjGuidParams {
    public GetBlockPilotjGuidParams() {
        super();
    }

    public GetBlockPilotjGuidParams(int shipmentId) {
        super(shipmentId);
    }
}
