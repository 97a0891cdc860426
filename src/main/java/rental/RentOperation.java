/*
 * Holds one rent start or stop request: the rent, its shipment and object ids, the operation type,
 * the stop usage parameters and a time.
 */
package rental;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageParams;

public class RentOperation {
    public int shipmentId;
    public int objId;
    public RentData rent;
    public int type;
    public StopUsageParams params;
    public DateTime time;

    /**
     * Builds StopUsageParams from the rent's shipment id, the state, the RFID code and the flags.
     * Rent must be non-null because its ids are read first.
     */
    public RentOperation(int type, RentData rent, ObjStateData state,
                         String pointRfidCode, boolean finishUnconditionally,
                         Boolean setObjActive, DateTime time)
    {
        this.shipmentId = rent.ShipmentId;
        this.objId = rent.ObjId;
        this.rent = rent;
        this.type = type;
        this.params = new StopUsageParams(this.shipmentId, state,
                pointRfidCode, finishUnconditionally, setObjActive);
        this.time = time;
    }

    /**
     * Uses the given params as they are; the ids still come from rent.
     */
    public RentOperation(int type, RentData rent, StopUsageParams params,
                         DateTime time)
    {
        this.shipmentId = rent.ShipmentId;
        this.objId = rent.ObjId;
        this.rent = rent;
        this.type = type;
        this.params = params;
        this.time = time;
    }

    /**
     * Leaves every field at its default value: zeros and nulls.
     */
    public RentOperation() {}
}
