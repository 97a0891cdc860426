package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;

public class CancelReservationParams {
    public int ShipmentId;
    public ObjStateData ObjStateData;
    public Boolean Confirmed;

    public CancelReservationParams(int shipmentId, ObjStateData objStateData, Boolean confirmed) {
        ShipmentId = shipmentId;
        ObjStateData = objStateData;
        Confirmed = confirmed;
    }
}
