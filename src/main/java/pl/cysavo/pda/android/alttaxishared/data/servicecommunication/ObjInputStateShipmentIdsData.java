/*
 * RunIterationAsapData subclass that carries a list of shipment ids.
 */
package pl.cysavo.pda.android.alttaxishared.data.servicecommunication;

import java.util.ArrayList;

import pl.cysavo.pda.android.shared.data.servicecommunication.RunIterationAsapData;

public class ObjInputStateShipmentIdsData extends RunIterationAsapData {
    //region (Fields)

    public ArrayList<Integer> shipmentIds;

    //endregion

    //region (Constructors) (Public)

    public ObjInputStateShipmentIdsData() {
    }

    /**
     * Stores the caller's list reference without copying it. The no-argument constructor leaves
     * shipmentIds null.
     */
    public ObjInputStateShipmentIdsData(ArrayList<Integer> shipmentIds) {
        this.shipmentIds = shipmentIds;
    }

    //endregion
}
