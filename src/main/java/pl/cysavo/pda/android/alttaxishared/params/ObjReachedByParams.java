/*
 * Holds one shipment id and implements Serializable, so it can pass through Java object streams;
 * the default constructor leaves the id at 0.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import java.io.Serializable;

public class ObjReachedByParams implements Serializable {
    public int ShipmentId;

    public ObjReachedByParams()
    {
        super();
    }

    public ObjReachedByParams(int shipmentId) {
        ShipmentId = shipmentId;
    }

}
