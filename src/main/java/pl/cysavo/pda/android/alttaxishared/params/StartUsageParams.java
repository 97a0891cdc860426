/*
 * Packs a shipment id, a validation flag and a start time together with object state copied from
 * an ObjStateData instance.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import org.joda.time.DateTime;

import pl.cysavo.reflect.FieldCopier;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;

public class StartUsageParams extends ObjStateData {
    public int ShipmentId;
    public boolean ValidateInputState;
    public DateTime StartUsage;

    public StartUsageParams(int shipmentId, ObjStateData objStateData, boolean validateInputState, DateTime startUsage) {
        super();

        this.ValidateInputState = validateInputState;
        this.StartUsage = startUsage;
        ShipmentId = shipmentId;
        // With a null objStateData the copy is skipped, and inherited state keeps whatever super()
        // set. The copy runs last and is given ObjStateData.class.
        if(objStateData != null)
            FieldCopier.copyFields(
                objStateData,
                this,
                ObjStateData.class
            );
    }
}
