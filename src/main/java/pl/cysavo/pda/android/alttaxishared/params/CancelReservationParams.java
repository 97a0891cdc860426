package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.reflect.FieldCopier;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;

/**
 * Body of /rent/cancelReservation: like the other usage params, the object state travels in the
 * params' own ObjStateData fields.
 */
public class CancelReservationParams extends ObjStateData {
    public int ShipmentId;
    public Boolean Confirmed;

    public CancelReservationParams(int shipmentId, ObjStateData objStateData, Boolean confirmed) {
        super();

        ShipmentId = shipmentId;
        Confirmed = confirmed;
        if (objStateData != null)
            FieldCopier.copyFields(
                objStateData,
                this,
                ObjStateData.class
            );
    }
}
