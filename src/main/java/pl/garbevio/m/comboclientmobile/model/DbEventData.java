/*
 * Holds one event definition's settings as public fields; the constructor fills defaults, using
 * extreme values for validity bounds and numeric settings and fixed codes for the character modes.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class DbEventData implements Serializable {

	public int EventId;

	public String EventIdent;

	public String EventName;

	public String EventNote;

	public int EventObjId;

	public char EventAction;

	public char EventType;

	public byte EventPriority;

	public DateTime EventValidityFromDate;

	public DateTime EventValidityToDate;

	public DateTime EventValidityFromTime;

	public DateTime EventValidityToTime;

	public char EventValidityTimeMode;

	public int EventState;

	public double EventDist;

	public int EventSpeed;

	public char EventSpeedRelation;

	public int EventComboPointId;

	public int EventComboPointGroupId;

	public int EventInterval;

	public String MessageText;

	public String SmsMessageText;

	public String EmailMessageText;

	public DateTime EventInsertTime;

	public int EventOwner;

	public int EventExecutionPriority;

	public int EventIdlePeriod;

	public char EventUpDownContinue;

	public int EventAnalysisHistoryPeriod;

	public String EventExternalName;

	public int EventCreationSource;

	public int EventIdlePeriodEventRecMode;

	public int EventAutoEndPeriod;

	public int EventNavServerType;

	public int EventAnalogStopTolerance;

	public int EventLatitude;

	public int EventLongitude;

	public char EventSensorBinOperator;

	public String EventSensorBin;

	public char EventAnalysisHistoryPeriodType;

	public char EventSensorBinInputMaskOperationMode;

	public int PredecessorEventId;

	public int SuccessorEventId;

	public int EventGenerationModeMask;

	public String EventValidityInGeoArea;

	public String EventValidityInDaysOfWeek;

	public String EventValidityScript;

	public boolean IsEventValidityScriptValid;

	public String ComplEMailMessageText;

	public String ComplSmsMessageText;

	public String ComplementaryEventName;

	public String CreatedBy;

	public boolean PreventTypeMessageProcessing;

	public int EventRecPriority;

	public int EventValidityScriptExecutionMode;

    public int SignalTypeId;

	public String EventValiditySensors;

	public int EventGroupId;

	public int EventCompanyId;

	public int EventUserId;

	public int EventObjHardware;


	public DbEventData() {
		// Validity dates and times start at the widest range a long millisecond value allows.
		EventValidityFromDate = new DateTime(Long.MIN_VALUE);
		EventValidityToDate = new DateTime(Long.MAX_VALUE);
		EventValidityFromTime = new DateTime(Long.MIN_VALUE);
		EventValidityToTime = new DateTime(Long.MAX_VALUE);
		// Character modes default to fixed codes: 'N' for time mode, speed relation, sensor
		// operator and history period type, 'U' for EventUpDownContinue and 'S' for the input mask
		// mode.
		EventValidityTimeMode = 'N';
		// Speed, point, point group and interval default to Integer.MIN_VALUE rather than 0, so a
		// default stays distinguishable from a zero setting.
		EventSpeed = Integer.MIN_VALUE;
		EventSpeedRelation = 'N';
		EventComboPointId = Integer.MIN_VALUE;
		EventComboPointGroupId = Integer.MIN_VALUE;
		EventInterval = Integer.MIN_VALUE;
		EventOwner = 7;
		EventExecutionPriority = 0;
		EventIdlePeriod = 0;
		EventUpDownContinue = 'U';
		EventAnalysisHistoryPeriod = 0;
		EventCreationSource = 0;
		EventIdlePeriodEventRecMode = 0;
		EventAutoEndPeriod = 0;
		EventAnalogStopTolerance = 0;
		EventSensorBinOperator = 'N';
		EventSensorBin = "";
		EventAnalysisHistoryPeriodType = 'N';
		EventSensorBinInputMaskOperationMode = 'S';
		// Generation mask and record priority start at 1; the other counters and periods start at
		// 0.
		EventGenerationModeMask = 1;
		IsEventValidityScriptValid = false;
		PreventTypeMessageProcessing = false;
		EventRecPriority = 1;
		EventValidityScriptExecutionMode = 0;
		// Group, company and hardware ids default to -1, while EventUserId and EventObjId stay at
		// 0.
		EventGroupId = -1;
		EventCompanyId = -1;
		EventObjHardware = -1;
	}
}
