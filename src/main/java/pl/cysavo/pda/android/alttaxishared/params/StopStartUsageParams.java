/*
 * Pairs a shipment id with a copy of an ObjStateData instance's fields.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.reflect.FieldCopier;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;

public class StopStartUsageParams extends ObjStateData {

    public int ShipmentId;

    public StopStartUsageParams(int shipmentId, ObjStateData objStateData) {
        super();

        ShipmentId = shipmentId;
        // A null objStateData leaves the inherited state as super() set it.
        if(objStateData != null)
            FieldCopier.copyFields(
                objStateData,
                this,
                ObjStateData.class
            );
    }

}
