/*
 * Wraps a list of RentData and answers questions across it: lookups by shipment, per-vehicle
 * filtering and list-wide status flags. A record belongs to a vehicle when its own ObjId matches
 * or any of its BT entries carries that ObjId; getDataForObj and getFirstRentFor each apply this
 * rule, and the per-vehicle state methods build on getDataForObj. The state checks rank active
 * usage above a consumed reservation, and that above a plain reservation. Searches return the
 * first match in list order unless they compare UserStartTime.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import app.beacons.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.VehicleType;

public class RentDataList extends ArrayList<RentData> {
    public RentDataList() {
        super();
    }

    public RentDataList(List<RentData> data) {
        super(data);
    }

    /**
     * Linear search; with duplicate shipment ids the first in list order wins, and null means none
     * matched.
     */
    public RentData getByShipmentId(int shipmentId) {
        for (RentData data : this)
            if (data.ShipmentId == shipmentId)
                return data;
        return null;
    }

    /**
     * Returns the first record in list order whose extension time has passed.
     */
    public RentData getExtendableRent() {
        for (RentData data : this)
            if (data.canBeExtended())
                return data;
        return null;
    }

    /**
     * Builds a new list, so changes to it leave this one untouched; the break and single add put
     * each record in at most once.
     */
    public RentDataList getDataForObj(int objId) {
        RentDataList out = new RentDataList();
        for (RentData data : this) {
            boolean found = false;

            if (data.BTData != null) {
                for (BTCarControlServiceData btData : data.BTData)
                    if (btData.ObjId == objId) {
                        found = true;
                        break;
                    }
            }

            if (data.ObjId == objId || found)
                out.add(data);
        }
        return out;
    }

    /**
     * A rent-type record counts even during active usage, since isRentByMask tests only the type
     * bit.
     */
    public boolean isAnythingAtLeastReserved() {
        for (RentData data : this)
            if (data.isObjReserved() || data.isRentByMask())
                return true;
        return false;
    }

    /**
     * List-wide variant: any active or consumed record makes the answer false. Without checkEnd a
     * list with none of those returns true, even when empty. With checkEnd one record whose start
     * is not after its own CurrentDateTime is enough; stop times are not consulted.
     */
    public boolean isObjReserved(boolean checkEnd) {
        if (isActiveUsage() || isReservationConsumed())
            return false;

        if (!checkEnd)
            return true;

        for (RentData data : this) {
            if (data.isActiveUsage() || data.isReservationConsumed())
                continue;

            if (data.CurrentDateTime.isBefore(data.ReservationStartDateTime))
                continue;

            return true;
        }
        return false;
    }

    public boolean isActiveUsage() {
        for (RentData data : this)
            if (data.isActiveUsage())
                return true;
        return false;
    }

    /**
     * Looks only at records tied to objId through getDataForObj.
     */
    public boolean isActiveUsageState(int objId) {
        RentDataList data = getDataForObj(objId);

        for (RentData data2 : data)
            if (data2.isActiveUsage())
                return true;
        return false;
    }

    /**
     * False when the vehicle is in active usage or consumed state; otherwise true for the first
     * tied record that has a reservation start and is neither stopped nor cancelled.
     */
    public boolean isObjReservedState(int objId) {
        if (isActiveUsageState(objId) || isReservationConsumedState(objId))
            return false;

        RentDataList data = getDataForObj(objId);

        for (RentData data2 : data) {

            if (data2.ReservationStartDateTime == null)
                continue;

            if (data2.isFinished())
                continue;

            return true;
        }

        return false;
    }

    /**
     * Finished and cancelled records still count because skipFinishedUsages is false; only a
     * vehicle with no tied record at all has no rent.
     */
    public boolean isNoRentState(int objId) {
        RentData r = getFirstRentFor(objId, false);
        return r == null;
    }

    public boolean isActiveCorporateUsage() {
        for (RentData data : this)
            if (data.isActiveCorporateUsage())
                return true;
        return false;
    }

    public boolean isReservationConsumed() {
        for (RentData data : this)
            if (data.isReservationConsumed())
                return true;
        return false;
    }

    public boolean isCorporateReservationConsumed() {
        for (RentData data : this)
            if (data.isCorporateReservationConsumed())
                return true;
        return false;
    }

    /**
     * Active usage takes precedence, so a vehicle in use is never reported as consumed; a consumed
     * record must also be neither stopped nor cancelled.
     */
    public boolean isReservationConsumedState(int objId) {
        if (isActiveUsageState(objId))
            return false;

        RentDataList data = getDataForObj(objId);

        for (RentData data2 : data) {
            if (data2.isReservationConsumed() && !data2.isFinished())
                return true;
        }

        return false;
    }

    /**
     * Matches on the vehicle type SessionManager reports for each record's ObjId, skipping records
     * whose vehicle it does not know. Returns the first match in list order, not the earliest
     * start.
     */
    public RentData getFirstRentFor(VehicleType vehicleType) {
        if (vehicleType == null)
            return null;

        for (RentData data : this) {
            ClientObjData vehicle = SessionManager.getInstance().getObj(data.ObjId);

            if (vehicle != null && vehicle.ObjType == vehicleType.getValue())
                return data;
        }

        return null;
    }

    /**
     * Picks the earliest UserStartTime among records tied to objId; on a tie the earlier list
     * element stays because isBefore is strict. skipFinishedUsages drops stopped and cancelled
     * records. Each candidate's UserStartTime is dereferenced, so it must be set.
     */
    public RentData getFirstRentFor(int objId, boolean skipFinishedUsages) {
        RentData firstRent = null;

        for (RentData data : this) {
            if (skipFinishedUsages && (data.isFinished() || data.isCancelledReservation()))
                continue;

            boolean found = false;

            if (data.BTData != null) {
                for (BTCarControlServiceData btData : data.BTData)
                    if (btData.ObjId == objId) {
                        found = true;
                        break;
                    }
            }

            if (data.ObjId != objId && !found)
                continue;

            if (firstRent == null || data.UserStartTime.isBefore(firstRent.UserStartTime))
                firstRent = data;
        }

        return firstRent;
    }

    /**
     * Same earliest-start rule, limited to starts strictly before date, compared in epoch
     * milliseconds.
     */
    public RentData getFirstRentBefore(Date date) {
        RentData firstRent = null;

        for (RentData data : this) {
            if (data.UserStartTime.toDate().getTime() < date.getTime() && (firstRent == null || data.UserStartTime.isBefore(firstRent.UserStartTime)))
                firstRent = data;
        }

        return firstRent;
    }

    /**
     * Among active or consumed records keeps the one with the latest UserStartTime; ties keep the
     * earlier element.
     */
    public RentData getLastActiveRent() {
        RentData lastRent = null;
        for (RentData data : this) {
            if (!data.isActiveUsage() && !data.isReservationConsumed())
                continue;

            if (lastRent == null || data.UserStartTime.isAfter(lastRent.UserStartTime))
                lastRent = data;
        }

        return lastRent;
    }

    /**
     * Filter used by getShipmentIds and getObjIds; a null selector there takes every record.
     */
    public interface RentSelector {
        boolean isConditionSatisfied(RentData data);
    }

    public ArrayList<Integer> getShipmentIds(RentSelector selector) {
        ArrayList<Integer> ids = new ArrayList<Integer>();

        for (RentData data : this) {
            if (selector != null && !selector.isConditionSatisfied(data))
                continue;

            ids.add(data.ShipmentId);
        }

        return ids;
    }

    /**
     * Repeated ObjIds are kept, one entry per record, in list order.
     */
    public ArrayList<Integer> getObjIds(RentSelector selector) {
        ArrayList<Integer> ids = new ArrayList<Integer>();

        for (RentData data : this) {
            if (selector != null && !selector.isConditionSatisfied(data))
                continue;

            ids.add(data.ObjId);
        }

        return ids;
    }
}
