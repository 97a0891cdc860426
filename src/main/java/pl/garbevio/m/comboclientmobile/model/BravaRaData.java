/*
 * Holds one position record of a tracked object: GPS fix, address text, speed, sensor readings,
 * active input numbers and a CalcRecState bit set of flagged exceedances. The exceedance bits are
 * read through CalcRecStateFeatures and become a feature list, a localized label and, through
 * createExceedData, a ClientSimpleEventData that points back at this record. Every address helper
 * splits the comma-separated Location string and picks parts by how many there are, so they all
 * depend on the same part layout. isSignificantlyDifferent compares two records on their id, three
 * status flags and ATRec only.
 */
package pl.garbevio.m.comboclientmobile.model;

import android.content.Context;
import android.text.TextUtils;

import app.async.ListItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

import pl.cysavo.tools.date.DateHelper;
import resources.ErrorCodes;

public class BravaRaData implements Serializable, ListItem {
	public static final int CHECK_ENGINE_INPUT_NR = 53;
	public static final int CHARGER_CONNECTED_INPUT_NR = 49;
	public static final int BATTERY_CHARGING_INPUT_NR = 29;
	public static final int POWER_INPUT_NR = 4;

	/**
	 * isActual uses this window: a record whose RecTime is at most this many minutes from now
	 * counts as current.
	 */
	public static final int REC_ACTUAL_MINUTES = 3;

	public long RecId;

	public int ObjId;
	
	public short RoadSpeedLimit;

	public float SensorTemp1;

	public float SensorTemp2;

	public double SensorFuel;
	public String Street;
	public String City;
	public String ZipCode;
	public int Lat;

	public int Lon;// 534086200
	public DateTime RecTime;
	public int Range;// 739684
	public float InternalTemp;// 68
	public int Dir;// 265 , ostatnia wysyłana wartość kierunku z rekordu
	public int Speed;// 0,
	public int MaxSpeed;// 26
	public long ChangeId;

	public double CalcDist;// 162470
	public double CalcOdometer;// 114617365

	public int CalcDeleted;// ==0
	public String Location;
	public int Speeding;// 0 ,
	
	public String RoadTypeName;

	public String DriverName;
	public String GsmSignalLevel;// "3/4"
	public String BatteryLevel;// : 35%,
	public String GroupName;
	public int RoadType;
	public long LastShipmentItemChangedRecId;// 1028
	public int LastCurrentShipmentItemStatus;// 2
	public int GoogleRoadSpeedLimit;
	public long LastChangeInCurrentShipmentItemRecId;// 1028
	public boolean IsAvailable;// true
	public boolean IsSelected;
	public boolean IsConnected;// true
	public boolean IsVirtual;// false
	public boolean IsAlarm;// false
	public float SensorAcc;// 0.0
	public int SensorRota;
	public int ShipmentItemId;// 2
	public byte CalcRecState;// 01100000
	public int DriverId;
	public int ShipmentId;
	public int GpsAccuracy;// 6
	public DateTime LastValidGpsTime;
	
	public int GpsSatNum;// 10
	/**
	 * Starts as an empty list so isInputActive can iterate without a null check; open() still
	 * guards against the list being replaced by null.
	 */
	public ArrayList<Integer> ActiveInputs=new ArrayList<Integer>();
	public int GpsStatus;// 255
	public double XForceMaxInG;// : -1,": odpowiednio siła przeciążenia max/min na osi X/Y/Z
	public double XForceMinInG;// : -1,
	public double YForceMaxInG;// : -1,
	public double YForceMinInG;// : -1,
	public double ZForceMaxInG;// : -1,
	public double ZForceMinInG;// : -1,
	public float SensorTemp4;// : -249.0,
	public float SensorTemp3;// : -249.0,
	public ArrayList<ClientSensorInputData> SensorDataInputList;
	public SelneRiaRecord ATRec;
	
	public int LastRecChangedCounter = 0;
	/**
	 * Tests the six exceedance bits of CalcRecState in a fixed order (speeding, acceleration,
	 * braking, bumps, side force, rota) and returns a new list of those that are set. An empty
	 * list means no exceedance. getEventNameByRecStateFeatures, isMultiExceed and isExceed check
	 * the same six bits.
	 */
	public ArrayList<CalcRecStateFeatures> getCalcRecStateFeatures()
	{
		ArrayList<CalcRecStateFeatures> calcRecStateFeatures=new ArrayList<CalcRecStateFeatures>();
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState, CalcRecStateFeatures.CalcSpeeding))
			calcRecStateFeatures.add(CalcRecStateFeatures.CalcSpeeding);
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState, CalcRecStateFeatures.CalcAccelaration))
			calcRecStateFeatures.add(CalcRecStateFeatures.CalcAccelaration);
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState, CalcRecStateFeatures.CalcBraking))
			calcRecStateFeatures.add(CalcRecStateFeatures.CalcBraking);
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState, CalcRecStateFeatures.CalcBumps))
			calcRecStateFeatures.add(CalcRecStateFeatures.CalcBumps);
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState, CalcRecStateFeatures.CalcSideForce))
			calcRecStateFeatures.add(CalcRecStateFeatures.CalcSideForce);
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState, CalcRecStateFeatures.CalcRota))
			calcRecStateFeatures.add(CalcRecStateFeatures.CalcRota);
		
		return calcRecStateFeatures;
	}
	
	/**
	 * Zero in either coordinate is treated as no fix, so a position exactly on the equator or the
	 * prime meridian also fails.
	 */
	private boolean isLatAndLonValid() {
		return (this.Lat!=0 && this.Lon!=0);
	}
	
	public boolean hasLocation() {
		return Location!=null && Location.length()>0;
	}
	/**
	 * Accepts any GpsStatus at or above the 2D validity value, while isGpsValid3d needs an exact
	 * match with the 3D value. Both also need nonzero Lat and Lon.
	 */
	public boolean isGpsValid()
	{
		return GpsStatus>=PositionValidity.Valid2d.getValue() && isLatAndLonValid();
	}
	public boolean isGpsValid3d()
	{
		return GpsStatus==PositionValidity.Valid3d.getValue() && isLatAndLonValid();
	}
	/**
	 * Only 0 and 2 mean not deleted; every other value, negative ones included, counts as deleted.
	 */
	public boolean isCalcDeleted()
	{
		return CalcDeleted != 0 && CalcDeleted != 2;
	}
	/**
	 * Wraps this single record as an exceedance event that starts and stops at it. The id is the
	 * negated RecId so that ClientSimpleEventData.isExceed recognizes it. The speed shown is the
	 * larger of current and max speed, so Speed 0 and MaxSpeed 26 give 26. The name comes from
	 * getEventNameByRecStateFeatures, so at least one exceedance bit must be set.
	 */
	public ClientSimpleEventData createExceedData(Context context) {
		ClientSimpleEventData tempEvent=new ClientSimpleEventData();
		
		tempEvent.NewEventRecId=-RecId;
		tempEvent.StartTime=tempEvent.StopTime=RecTime;
		tempEvent.StartRecId=tempEvent.StopRecId=RecId;
		
		tempEvent.StartRec=this;
		tempEvent.StopRec=this;
		tempEvent.GpsSpeed=Math.max(Speed,MaxSpeed);
		tempEvent.Lat=Lat;
		tempEvent.Lon=Lon;
		tempEvent.ObjId=ObjId;
		tempEvent.RoadSpeedLimit=RoadSpeedLimit;
		tempEvent.DisplayedEventName=getEventNameByRecStateFeatures(context);
		tempEvent.EventTypes = getCalcRecStateFeatures();
		tempEvent.IsChecked = true;
		tempEvent.StartSensorRota = SensorRota;
		
		return tempEvent;
				
	}
	
	public double getAccelerationForce()
	{
		return XForceMaxInG;
	}
	/**
	 * Braking appears as negative force on the X axis, so the minimum is returned as a magnitude;
	 * getAccelerationForce uses the X maximum unchanged.
	 */
	public double getBreakingForce()
	{
		return Math.abs(XForceMinInG);
	}
	
	/**
	 * Takes the larger magnitude of the two Z extremes, so min -1.4 and max 0.9 give 1.4;
	 * getSideForce does the same on the Y axis.
	 */
	public double getBumpsForce()
	{
		return Math.max(Math.abs(ZForceMinInG),Math.abs(ZForceMaxInG));
	}
	public double getSideForce()
	{
		return Math.max(Math.abs(YForceMinInG),Math.abs(YForceMaxInG));
	}
	
	/**
	 * Appends each active feature's localized label followed by ", " and then cuts at the last
	 * comma, so two features give "label1, label2". With no feature set, lastIndexOf returns -1
	 * and substring throws, so callers need at least one active bit.
	 */
	private String getEventNameByRecStateFeatures(Context context) {
		String eventName="";
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcSpeeding))
			eventName+=context.getString(ErrorCodes.SPEEDING)+", ";
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcAccelaration))
			eventName+=context.getString(ErrorCodes.ACCELERATION)+", ";
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcBraking))
			eventName+=context.getString(ErrorCodes.BRAKING)+", ";
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcBumps))
			eventName+=context.getString(ErrorCodes.BUMPS)+", ";
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcSideForce))
			eventName+=context.getString(ErrorCodes.SIDE_FORCE)+", ";
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcRota))
			eventName+=context.getString(ErrorCodes.ROTA)+", ";
		
		// usunięcie ostatniego przecinka...
		return eventName.substring(0, eventName.lastIndexOf(','));
	}
	
	public boolean isEngineOn()
	{
		return isInputActive(6);
	}
	
	/**
	 * Unboxes each entry and compares by int value, so Integer identity does not matter and
	 * duplicate entries have no effect.
	 */
	public boolean isInputActive(int key) {
		for(Integer inputId : ActiveInputs)
		{
			if(inputId.intValue()==key)
				return true;
		}
		
		return false;
	}

	public boolean open() {
		return ActiveInputs != null && ActiveInputs.contains(101);
	}

	/**
	 * For kick scooters with battery text, returns the number before "%" cut to an int, so "35%"
	 * gives 35 and "35.7%" also gives 35; the text must contain "%". Otherwise, when SensorFuel
	 * equals Range divided by 1000, it is rescaled to a percentage of FuelTank: Range 40000,
	 * SensorFuel 40.0 and FuelTank 50 give 80. In every other case SensorFuel is returned
	 * unchanged.
	 */
	public double getStandarizedSensorFuel(ClientObjData clientObj) {
		
		if(clientObj.isKickScooter() && !TextUtils.isEmpty(BatteryLevel))
		{
		String temp=BatteryLevel.substring(0, BatteryLevel.indexOf("%"));
		return (int) Double.parseDouble(temp);
		}
		
		if (SensorFuel == Range / 1000.0) {
			return SensorFuel / clientObj.FuelTank * 100;
		}
		return SensorFuel;
	}

	/**
	 * A null RecTime is never actual. Otherwise the minute difference from DateHelper.Now() must
	 * not exceed REC_ACTUAL_MINUTES.
	 */
	public boolean isActual() {
		if (RecTime != null) {
			return (DateHelper.GetMinutesDiff(DateHelper.Now(), RecTime.toDate()) <= REC_ACTUAL_MINUTES);
		}
		return false;
	}

	

	// metody do wyciagania danych z adresu
		
		public String getCountryFromAddress()	// Okręg, Województwo,Miasto, Cała ulica (jak ktoś chce ortograficznie)
		{
			// Location is split on commas without trimming, so the parts returned here and by the
			// getters below keep any space that followed a comma. String.split also drops trailing
			// empty parts, which lowers the part count these getters check.
			if(TextUtils.isEmpty(Location))
				return "";
			
			String[] splittedAddress;
			
			splittedAddress=Location.split(",");
			
			if(splittedAddress.length>0)
				return splittedAddress[0];
			else
				return "";
		}
		
		public String getVoivodshipFromAddress()	// Okręg, Województwo,Miasto, Cała ulica (jak ktoś chce ortograficznie)
		{
			if(TextUtils.isEmpty(Location))
				return "";
			
			String[] splittedAddress;
			
			splittedAddress=Location.split(",");
			
			// The voivodship is the second part, but it is only returned when there are at least
			// three parts, so a two-part Location yields "".
			if(splittedAddress.length>=3)
				return splittedAddress[1];
			else
				return "";
		}
		
		public String getCityFromAddress()	// Okręg, Województwo,Miasto, Cała ulica (jak ktoś chce ortograficznie)
		{
			if(TextUtils.isEmpty(Location))
				return "";
			
			String[] splittedAddress;
			
			splittedAddress=Location.split(",");
			
			if(splittedAddress.length>=3)
				return splittedAddress[2];
			else
				return "";
		}
		
		public String getStreetFromAddress()	// Okręg, Województwo,Miasto, Cała ulica (jak ktoś chce ortograficznie)
		{
			if(TextUtils.isEmpty(Location))
				return "";
			
			String[] splittedAddress;
			
			splittedAddress=Location.split(",");
			
			// Street is the fourth part and needs at least four parts; any parts after it are
			// ignored.
			if(splittedAddress.length>=4)
				return splittedAddress[3];
			else
				return "";
		}
		
			/**
			 * Static, so it can shorten any address string and not only this record's Location.
			 * With more than two parts and a non-empty third part, the first two parts are
			 * dropped. The remaining parts are trimmed and joined with ", ", so "A, B, C, D" gives
			 * "C, D". A result ending in ")" is cut before its last "(".
			 */
			public static String getShortAddress(String fullAddress)
			{
				if(TextUtils.isEmpty(fullAddress))
					return "";
				
				String[] splittedAddress;
				String shortAddres="";
				
				splittedAddress=fullAddress.split(",");
				
				// czasami nie ma rejonu miejscowosci
				if(splittedAddress.length>2 && !splittedAddress[2].isEmpty())
				{
					// bez dwóch pierwszych części
					String[] temp=new String[splittedAddress.length-2];
					for(int i=0;i<splittedAddress.length;i++)
					{
						if(i>1)
							temp[i-2]=splittedAddress[i];
					}
					splittedAddress=temp;
				}
				
				for(int i=0;i<splittedAddress.length;i++)
					shortAddres+=splittedAddress[i].trim()+", ";
				
				// Joining leaves a trailing ", "; trim removes the space and the check below
				// removes the comma.
				shortAddres=shortAddres.trim();
				if(shortAddres.length()>0 && shortAddres.endsWith(","))
					shortAddres=shortAddres.substring(0,shortAddres.length()-1);
				// jeśli zaokrąglono do pełnej ulicy a skończyło się na zaokrągleniu
				// nr budynku...
				if(shortAddres.endsWith(")"))
					shortAddres=shortAddres.substring(0,shortAddres.lastIndexOf("("));
				
				return shortAddres;
			}
			
			public String getShortAddress() {
				return getShortAddress(Location);
			}

	@Override
	public long getId() {
		return RecId;
	}
	
	/**
	 * Four parts with a non-empty fourth give "third, fourth", or only the fourth when the third
	 * is empty. Three parts with a non-empty third give only the third. Anything else falls back
	 * to up to the first four parts joined with ", ", so with more than four parts the extra ones
	 * are dropped.
	 */
	public String getVeryShortAddress()	// Okręg, Województwo,Miasto, Cała ulica (jak ktoś chce ortograficznie)
	{
		if(TextUtils.isEmpty(Location))
			return "";
		
		String[] splittedAddress;
		String shortAddres="";
		
		splittedAddress=Location.split(",");
		
		if(splittedAddress.length==4 && !splittedAddress[3].isEmpty())
		{
			shortAddres=!splittedAddress[2].isEmpty()?splittedAddress[2]+", " : "";
			shortAddres+=splittedAddress[3];
		}
		else if(
				splittedAddress.length==4 && splittedAddress[3].isEmpty() || 
				splittedAddress.length==3 && !splittedAddress[2].isEmpty() 
				
				)
			shortAddres=splittedAddress[2];
		else
		{
			shortAddres+=splittedAddress.length>0?splittedAddress[0]:"";
			shortAddres+=splittedAddress.length>1?", "+splittedAddress[1]:"";
			shortAddres+=splittedAddress.length>2?", "+splittedAddress[2]:"";
			shortAddres+=splittedAddress.length>3?", "+splittedAddress[3]:"";
			
		}

		
		return shortAddres;
	}
	
	/**
	 * Four parts put the first two on one line and the last two on a second line. Three parts put
	 * the third alone on the second line. One or two parts stay on one line, and five or more give
	 * an empty string because no branch matches.
	 */
	public String getTwoLinesAddress()
	{
		if(TextUtils.isEmpty(Location))
			return "";
		
		String[] splittedAddress;
		String shortAddress="";
		
		splittedAddress=Location.split(",");

		if(splittedAddress.length==4)
			shortAddress=splittedAddress[0]+", "+splittedAddress[1]+",\n"+splittedAddress[2]+", "+splittedAddress[3];
		else if(splittedAddress.length==3)
			shortAddress=splittedAddress[0]+", "+splittedAddress[1]+",\n"+splittedAddress[2];
		else if(splittedAddress.length==2)
			shortAddress=splittedAddress[0]+", "+splittedAddress[1];
		else if(splittedAddress.length==1)
			shortAddress=splittedAddress[0];
		
		return shortAddress;
	}

	/**
	 * Rounds the heading to the nearest multiple of 45 degrees: Dir 265 gives 265/45 ≈ 5.89, which
	 * rounds to 6, so the result is 270. Values near the top of the circle round to 360 rather
	 * than 0, so Dir 350 gives 360.
	 */
	public int getApproximatedDir() {
		return Math.round(Dir / 45.0f) * 45;
	}

	/**
	 * Counts the same six bits as getCalcRecStateFeatures and is true only when two or more are
	 * set; isExceed below is true when one or more are set.
	 */
	public boolean isMultiExceed() {
		int exceedCount = 0;
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcSpeeding))
			exceedCount++;
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcAccelaration))
			exceedCount++;
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcBraking))
			exceedCount++;
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcBumps))
			exceedCount++;
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcSideForce))
			exceedCount++;
		if(CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcRota))
			exceedCount++;
		
		return exceedCount > 1;
	}
	
	public boolean isExceed() {
		return CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcSpeeding)
				|| CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcAccelaration)
				|| CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcBraking)
				|| CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcBumps)
				|| CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcSideForce)
				|| CalcRecStateFeatures.IsCalcRecStateFeatureActive(CalcRecState,CalcRecStateFeatures.CalcRota);
	}

	/**
	 * Splits Location on single spaces and starts a new line before each later word that does not
	 * begin with a digit. Digit-led words such as house numbers stay on the line of the word
	 * before them, so "Main St 5" becomes "Main\nSt 5". Location must be non-null here, unlike in
	 * the other address methods.
	 */
	public String getMultiLineddress() {
		String multiLineAddress="";
		
		String[] splittedAddress = Location.trim().split(" ");
		
		for(int i=0;i<splittedAddress.length;i++)
		{
			// Empty tokens from double spaces fail the length test and fall through to the branch
			// that adds a space.
			if(i>0 && splittedAddress[i].length()>0 && !Character.isDigit(splittedAddress[i].charAt(0)))	
				multiLineAddress+="\n"+splittedAddress[i];
			else if(i>0 )
				multiLineAddress+=" "+splittedAddress[i];
			else
				multiLineAddress+=splittedAddress[i];
			
		}
		return multiLineAddress;
	}


	/**
	 * Clears one exceedance bit in place through CalcRecStateFeatures. This changes what the
	 * feature getters and createExceedData report afterwards.
	 */
	public void disableCalcRecStateFeature(
			CalcRecStateFeatures calcRecStateFeatures) {
		
		this.CalcRecState=CalcRecStateFeatures.DisableCalcRecStateFeature(
				CalcRecState
				,calcRecStateFeatures);
		
	}

	/**
	 * @param bravaRa
	 * @return true if record is significantly different
	 */
	public boolean isSignificantlyDifferent(BravaRaData bravaRa) {
		// Only RecId, the three status flags and ATRec are compared, so speed, position and sensor
		// changes under the same RecId do not count. bravaRa must be non-null.
		if(RecId!=bravaRa.RecId)
			return true;
		
		if(IsConnected != bravaRa.IsConnected)
			return true;
		
		if(IsAlarm != bravaRa.IsAlarm)
			return true;
		
		if(IsAvailable != bravaRa.IsAvailable)
			return true;
		
		// If only one side has an ATRec, the records count as different; when both have one,
		// SelneRiaRecord.equals decides.
		if(ATRec != null && bravaRa.ATRec == null
				|| ATRec == null && bravaRa.ATRec != null)
			return true;
		
		if (ATRec != null && bravaRa.ATRec != null 
				&& !ATRec.equals(bravaRa.ATRec))
			return true;
		
		return false;
	}

	@Override
	public boolean meetsCondition(CharSequence newText) {
		// Always false, so this record never matches a list text filter.
		return false;
	}

	@Override
	public String toString() {
		return ObjId + ", " + RecTime + (IsAvailable ? ", IsAvailable" : "");
	}

}
