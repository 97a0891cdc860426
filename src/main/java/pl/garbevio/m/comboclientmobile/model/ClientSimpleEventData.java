/*
 * Carries one event for an object: either an exceedance built from a single BravaRaData record or
 * a rule event described by RuleType. It holds start and stop records, times, position and the
 * exceedance kinds. NewEventRecId identifies the event in lists, and its sign separates
 * exceedances from alarms in isExceed and toString. The RuleType predicates classify rule events
 * by character code, while the *Exceed predicates read the EventTypes list that createExceedData
 * fills. TIME_COMPARATOR orders events by start time and then by stop time.
 */
package pl.garbevio.m.comboclientmobile.model;

import app.async.ListItem;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class ClientSimpleEventData implements ListItem{

	public BravaRaData StartRec;
	public BravaRaData StopRec;

	public String EventName;
	public String DisplayedEventName;
	public String EventExternalName;
	public int ObjId;
	public String ObjName;
	public boolean IsChecked;
	public boolean IsSelected;

	public DateTime StartTime;
	public DateTime StopTime;

	public long NewEventRecId;
	public long StartRecId;
	public long StopRecId;

	public int EventSpeed;//0;
	public int GpsSpeed;
	public int RoadSpeedLimit;
	public int Lat;//0
	public int Lon;//0
	public long ChangeId;
	public int RuleId;
	public int Owner;
	public char RuleType;	// 'S' = speeding, '3' = braking ('1' - tachometr, a '2'-acc nie występuje w zdarzeniu confirmed), "5" = bumps, '4' drift , "2"=acc , PostGis = 'C'
	public String PosName;
	public boolean HasRuleAreas;
	public char AnalogConditionValueRelation;//'M'
	public boolean IsArchived;
	public int UserId;
	public int Action;
	public DateTime LastCheckTime;
	public DateTime LastChange;
	public String LastCheckUserName;
	public ArrayList<CalcRecStateFeatures> EventTypes;
	public boolean IsCorridorInside;
	public int StartSensorRota;
	public DbEventData dbEventData;
	
	/**
	 * A single shared instance; the comparator keeps no state, so one instance serves every sort.
	 */
	public static final ClientSimpleEventDataTimeComparator TIME_COMPARATOR = new ClientSimpleEventDataTimeComparator();
	
	@Override
	public boolean meetsCondition(CharSequence newText) {
		// Case-insensitive on both sides. EventName must be non-null, while a null ObjName only
		// skips that field.
		return (EventName.toUpperCase().contains(newText.toString().toUpperCase()) ||
				(ObjName!=null && ObjName.toUpperCase().contains(newText.toString().toUpperCase())));
	}

	@Override
	public long getId() {
		return NewEventRecId;
	}

	/**
	 * Covers ids made by BravaRaData.createExceedData, which negates RecId. A RecId of 0 also
	 * lands here.
	 */
	public boolean isExceed() {
		return NewEventRecId<=0;
	}

	public boolean isParking() {
		return RuleType == '7';
	}
	
	public boolean isAreaEvent() {
		return RuleType == 'C';
	}

	public boolean isRotaEvent() {
		return RuleType == 'R';
	}
	
	/**
	 * Both speed predicates need RuleType 'S' and differ only in the relation: 'M' here and 'X' in
	 * isSpeedingEvent.
	 */
	public boolean isSpeedEvent() {	
		return RuleType=='S' && AnalogConditionValueRelation=='M';
	}
	
	public boolean isSpeedingEvent() {
		return RuleType == 'S' && AnalogConditionValueRelation=='X';
	}
	
	public boolean isBrakingEvent() {
		return RuleType == '3';
	}
	
	public boolean isAccelerationEvent() {
		return RuleType == '2';
	}

	public boolean isBumpsEvent() {
		return RuleType == '5';
	}

	public boolean isSideEvent() {
		return RuleType == '4';
	}
	
	/**
	 * Either coordinate being nonzero is enough, which is looser than BravaRaData's check that
	 * needs both.
	 */
	public boolean hasCoordinates() {
		return Lat != 0 || Lon != 0;
	}

	/**
	 * A null StopTime means not confirmed. createExceedData sets StopTime to the record time, so
	 * an exceedance built from a record with a RecTime counts as confirmed.
	 */
	public boolean isConfirmed() {
		return StopTime != null;
	}

	/**
	 * The six checks below read EventTypes, which stays null unless it is assigned, as
	 * createExceedData does; a null list gives false.
	 */
	public boolean isSideForceExceed() {
		return EventTypes != null && EventTypes.contains(CalcRecStateFeatures.CalcSideForce);
	}
	
	public boolean isSpeedingExceed() {
		return EventTypes != null && EventTypes.contains(CalcRecStateFeatures.CalcSpeeding);
	}

	public boolean isRotaExceed() {
		return EventTypes != null && EventTypes.contains(CalcRecStateFeatures.CalcRota);
	}

	public boolean isBrakingExceed() {
		return EventTypes != null && EventTypes.contains(CalcRecStateFeatures.CalcBraking);
	}

	public boolean isAccelerationExceed() {
		return EventTypes != null && EventTypes.contains(CalcRecStateFeatures.CalcAccelaration);
	}
	
	public boolean isBumpsExceed() {
		return EventTypes != null && EventTypes.contains(CalcRecStateFeatures.CalcBumps);
	}

	@Override
	public String toString() {
		
		return (isExceed() ? "Exceed":"Alarm")+", newEventRecId: "+this.NewEventRecId+", isChecked: "+this.IsChecked;
	}
}
