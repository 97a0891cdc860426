/*
 * Keeps the given shipment id list in a private field that nothing here reads; the field is null
 * after the no-argument constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import java.util.ArrayList;

public class GetMyObjInputStateParams {

    private ArrayList<Integer> ShipmentIds;

    public GetMyObjInputStateParams() {

    }

    public GetMyObjInputStateParams(ArrayList<Integer> shipmentIds) {
        this.ShipmentIds = shipmentIds;
    }
}
