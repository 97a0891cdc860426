/*
 * Describes one segment of a tracked object's history, either a trace or a stop of some kind, with
 * shipment, fuel, speed and event-count details. Predicates classify the segment by combining
 * IsStop, StopType and RecType with StopTypes values, and isTrace means none of the stop kinds
 * applies unless the segment is a merged trace. Shipment role checks read bit flags from the first
 * or last entry of ShipmentItemRoleList.
 */
package pl.garbevio.m.comboclientmobile.model;

import app.async.ListItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;

import pl.cysavo.tools.date.TimeSpan;

public class ClientTrackData implements ListItem {
	public long TrackId;
	public String StartPosName;
	public String StopPosName;
	public DateTime StartTime;
	public DateTime StopTime;
	public int TrackSectionsCount;
	public boolean IsStop;
    public boolean IsShipmentItemRealization;
    public ArrayList<Integer> RealizedShipmentItemIds;
	/**
	 * Role flags are distinct bits, so one entry can carry several, e.g. 5 means both first and
	 * last.
	 */
	public static final int SHIPMENT_ITEMS_ROLE_FIRST = 1;
	public static final int SHIPMENT_ITEMS_ROLE_MID = 2;
	public static final int SHIPMENT_ITEMS_ROLE_LAST = 4;
	/**
	 * Each entry is a bit combination of the SHIPMENT_ITEMS_ROLE constants; the role checks read
	 * only its first and last entries.
	 */
	public ArrayList<Integer> ShipmentItemRoleList;
	public int ShipmentId;
	public boolean IsIgnitionOn;
	public int StopType;
	public boolean IsFuelFilling;
	public double FuelFillings;
	public boolean IsFuelEmpting;
	public double FuelEmptings;
	public double Distance;
	public double AvgSpeed;
	public int MaxSpeed;
	public double FuelUsed;
	public TimeSpan WorkingTime;
	public String[] StartPosNameParts;
	public String[] StopPosNameParts;
	public String DriverName;
	public boolean IsDriver;

	public long StartRecId;
	public long StopRecId;
	public int StartPosLat;
	public int StartPosLon;
	public int StopPosLat;
	public int StopPosLon;
	public boolean IsRFIDClick;
	public int RecType;
	public long StartTrackId;
	public long StopTrackId;
	public int RecCount;
	public int HighSpeedingRecCount;
	public int HighBrakingRecCount;
	public int HighAccelerationRecCount;
	public int HighSideForceRecCount;
	public int HighBumpsRecCount;
	public int HighRotaRecCount;
	public boolean IsMergedTrace;

	public boolean IsPrivate;
	public boolean IsCompany;
	public boolean IsInputPrivateDataHidden;

	static final int REC_TYPE_STOP_DISCHARGED_BATTERY = 0x46;

	public ClientTrackData(ClientTrackData clientTrackItem) {
		TrackId = clientTrackItem.TrackId;
		StartPosName = clientTrackItem.StartPosName;
		StopPosName = clientTrackItem.StopPosName;
		StartTime = clientTrackItem.StartTime;
		StopTime = clientTrackItem.StopTime;
		TrackSectionsCount = clientTrackItem.TrackSectionsCount;
		IsStop = clientTrackItem.IsStop;
        IsShipmentItemRealization = clientTrackItem.IsShipmentItemRealization;
        // Lists are copied into new ArrayLists so changing the copy's lists leaves the source's
        // untouched; null stays null.
        RealizedShipmentItemIds = (clientTrackItem.RealizedShipmentItemIds != null ? new ArrayList<>(clientTrackItem.RealizedShipmentItemIds) : null);
	    ShipmentItemRoleList = (clientTrackItem.ShipmentItemRoleList != null ? new ArrayList<>(clientTrackItem.ShipmentItemRoleList) : null);
	    ShipmentId = clientTrackItem.ShipmentId;
	    IsIgnitionOn = clientTrackItem.IsIgnitionOn;
		StopType = clientTrackItem.StopType;
		IsFuelFilling = clientTrackItem.IsFuelFilling;
		FuelFillings = clientTrackItem.FuelFillings;
		IsFuelEmpting = clientTrackItem.IsFuelEmpting;
		FuelEmptings = clientTrackItem.FuelEmptings;
		Distance = clientTrackItem.Distance;
		AvgSpeed = clientTrackItem.AvgSpeed;
		MaxSpeed = clientTrackItem.MaxSpeed;
		FuelUsed = clientTrackItem.FuelUsed;
		WorkingTime = clientTrackItem.WorkingTime;
		// Arrays and other objects are shared with the source, so edits to array elements show in
		// both.
		StartPosNameParts = clientTrackItem.StartPosNameParts;
		StopPosNameParts = clientTrackItem.StopPosNameParts;
		DriverName = clientTrackItem.DriverName;
		IsDriver = clientTrackItem.IsDriver;
		StartRecId = clientTrackItem.StartRecId;
		StopRecId = clientTrackItem.StopRecId;
		StartPosLat = clientTrackItem.StartPosLat;
		StartPosLon = clientTrackItem.StartPosLon;
		StopPosLat = clientTrackItem.StopPosLat;
		StopPosLon = clientTrackItem.StopPosLon;
		IsRFIDClick = clientTrackItem.IsRFIDClick;
		RecType = clientTrackItem.RecType;
		StartTrackId = clientTrackItem.StartTrackId;
		StopTrackId = clientTrackItem.StopTrackId;
		RecCount = clientTrackItem.RecCount;
		HighSpeedingRecCount = clientTrackItem.HighSpeedingRecCount;
		HighBrakingRecCount = clientTrackItem.HighBrakingRecCount;
		HighAccelerationRecCount = clientTrackItem.HighAccelerationRecCount;
		HighSideForceRecCount = clientTrackItem.HighSideForceRecCount;
		HighBumpsRecCount = clientTrackItem.HighBumpsRecCount;
		HighRotaRecCount = clientTrackItem.HighRotaRecCount;
		IsMergedTrace = clientTrackItem.IsMergedTrace;
		IsPrivate = clientTrackItem.IsPrivate;
		IsCompany = clientTrackItem.IsCompany;
		IsInputPrivateDataHidden = clientTrackItem.IsInputPrivateDataHidden;

	}

    public Boolean isShipmentItemFirst() {
	    // "First" is read from the last list entry, while isShipmentItemLast reads entry 0; a null
	    // or empty list gives false. For [4, 1], 1 & 1 is 1, so true.
	    if (ShipmentItemRoleList != null && ShipmentItemRoleList.size() != 0)
	        return (ShipmentItemRoleList.get(ShipmentItemRoleList.size() - 1) & SHIPMENT_ITEMS_ROLE_FIRST) > 0;
	    else
	        return Boolean.FALSE;
    }

    public Boolean isShipmentItemLast() {
	    // Reads the LAST bit of entry 0: for [4, 1], 4 & 4 is 4, so true.
	    if (ShipmentItemRoleList != null && ShipmentItemRoleList.size() != 0)
	        return (ShipmentItemRoleList.get(0) & SHIPMENT_ITEMS_ROLE_LAST) > 0;
	    else
	        return Boolean.FALSE;
    }

    public Boolean isShipmentItemMid(boolean next) {
	    // next selects the last entry, otherwise entry 0; for [2, 1], next=true tests 1 & 2 and
	    // gives false, next=false tests 2 & 2 and gives true.
	    if (ShipmentItemRoleList != null && ShipmentItemRoleList.size() != 0)
	        return next ? (ShipmentItemRoleList.get(ShipmentItemRoleList.size() - 1) & SHIPMENT_ITEMS_ROLE_MID) > 0 : (ShipmentItemRoleList.get(0) & SHIPMENT_ITEMS_ROLE_MID) > 0;
	    else
	        return Boolean.FALSE;
    }

    public boolean isTrace() {
		// A merged trace counts as a trace even when flagged as a stop; otherwise any stop, fuel
		// filling or fuel emptying excludes it.
		return IsMergedTrace || (!IsStop && !isStopWithEngine() && !IsFuelFilling && !IsFuelEmpting);
	}

    @Override
	public String toString() {
	    String realizedIds = "";
	    // Builds a bracketed id prefix and cuts the loop's trailing ", "; ids 5 and 7 give "[5, 7]
	    // ", and no ids give an empty prefix.
	    if (RealizedShipmentItemIds != null && RealizedShipmentItemIds.size() > 0) {
	        realizedIds += "[";
            for (Integer id : RealizedShipmentItemIds) {
                realizedIds += id + ", ";
            }
	        realizedIds = realizedIds.substring(0, realizedIds.length() - 2) + "] ";
        }
		// The private and company labels appear only when their flags are set, and a missing
		// WorkingTime prints as "null".
		return realizedIds + StartTime.toString() + " - " + StopTime.toString() + ", IsStop: " + IsStop + (IsPrivate ? ", Prywatna" : "") + (IsCompany ? ", Firmowa" : "") + ", workingTime: " + (WorkingTime != null ? WorkingTime.toString() : "null");
	}

	public ClientTrackData() { }

	@Override
	public long getId() {
		return TrackId;
	}

	public String getShortStartPosName() {
		return BravaRaData.getShortAddress(StartPosName);
	}

	public String getShortStopPosName() {
		return BravaRaData.getShortAddress(StopPosName);
	}

	public boolean hasValidPosition() {
		// Valid only when the start coordinates avoid the four extreme values and the start and
		// stop latitudes are not both zero; StartPosLat 0 with StopPosLat 52000000 still passes.
		return StartPosLat != 90000000 && StartPosLat != -90000000 && StartPosLon != 180000000 && StartPosLon != -180000000 && !(StartPosLat == 0 && StopPosLat == 0);
	}

	public boolean isDischargedBatteryStop() {
		// Requires RecType to equal REC_TYPE_STOP_DISCHARGED_BATTERY on top of a user stop, so
		// every such stop also satisfies isStopByUser.
		return IsStop && StopType == StopTypes.IsStopByUser.getValue() && RecType == REC_TYPE_STOP_DISCHARGED_BATTERY;
	}

	public boolean isNightStop() {
		return IsStop && StopType == StopTypes.IsNightStop.getValue();
	}

    public boolean isShipmentItemFirstLast() {
        // Unboxes both Boolean results; true only when the last entry has the FIRST bit and entry
        // 0 has the LAST bit, e.g. a single entry of 5.
        return isShipmentItemFirst() && isShipmentItemLast();
    }

    public boolean isStopBySuspension() {
		return IsStop && StopType == StopTypes.IsStopBySuspension.getValue();
	}

	public boolean isStopByUser() {
		return IsStop && StopType == StopTypes.IsStopByUser.getValue();
	}

	public boolean isStopWithEngine() {
		return IsStop && StopType == StopTypes.IsStopWithEngine.getValue();
	}

	@Override
	public boolean meetsCondition(CharSequence filter) {
		// Case-insensitive substring match on StartPosName only; the stop name and driver are not
		// searched.
		return StartPosName.toUpperCase().contains(filter.toString().toUpperCase());
	}

}
