/*
 * Holds one reservation's times, pricing, start position, payment links and additional services on
 * top of RentReservationBase, with integer-coded enums for reservation type, fare kind and
 * approval status. Constructors set FareKind from a FareKinds value, defaulting to Standard, or
 * copy another instance through FieldCopier. The display helpers read these fields:
 * getTimeDescription formats the time span and treats a missing StopTime as now through
 * getLogicalStopTime, and getReservationTypeText picks a string resource id from the private,
 * service and mixed checks.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import static pl.cysavo.tools.date.DateHelper.getDateInDefaultFormat;
import static pl.cysavo.tools.date.DateHelper.getTimeInDefaultFormat;

import android.content.Context;

import app.res.StringIds;

import java.util.ArrayList;

import org.joda.time.DateTime;

import pl.cysavo.reflect.FieldCopier;

/**
 * Klasa zawierajaca dane rezerwacji
 */
public class ReservationData extends RentReservationBase {

	public int PersonCount;
	public DateTime StartTime;
	public DateTime StopTime;
	public String Description;
	public int ReservationTimeCost;
	public double CostPerStopMinute;
	public double CostPerKm;
	public double CostPerDrivingMinute;
	public String StartLocation;
	public int StartLatitude;
	public int StartLongitude;
    public String Code;

    public String ObjType;

	public long DynamicFareId;
    public String Notes;

    public ArrayList<ReservationDataAdditionalService> AdditionalServices;

	public static enum ReservationTypes {
		NotSupported(0), FromBase(1), WithRelocation(2);

		private int value;

		private ReservationTypes(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}		
	};

	public static enum FareKinds {
		Standard(0),
        DailyWithFuelFee(1),
		TimeAndFuel(2),
		Hourly(3),
		WeeklyWithFuelFee(4),
		MonthlyWithFuelFee(5),
		WeekDailyWithFuelFee(6),
		MonthDailyWithFuelFee(7),
		MonthlyNoFuelFee(8);

		private int value;

		private FareKinds(int value) {
			this.value = value;
		}

        /**
         * Maps a stored integer back to a constant; any value outside 0 to 8 gives null, which the
         * FareKinds constructor below turns into Standard.
         */
        public static FareKinds fromInteger(int value) {
            switch (value) {
                case 0:
                    return Standard;
                case 1:
                    return DailyWithFuelFee;
                case 2:
                    return TimeAndFuel;
                case 3:
                    return Hourly;
                case 4:
                    return WeeklyWithFuelFee;
                case 5:
                    return MonthlyWithFuelFee;
                case 6:
                    return WeekDailyWithFuelFee;
                case 7:
                    return MonthDailyWithFuelFee;
                case 8:
                    return MonthlyNoFuelFee;
            }
            return null;
        }

		public int getValue() {
			return value;
		}
	}
	
	public static enum ApprovalStatuses {
		Denied(-1), NotApplicable(0), Pending(1), Approved(2);

		private int value;

		private ApprovalStatuses(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

    public int PaymentId;
    public long MoneyBoxId;
    public String InvoicePayerDescriptorId;

	public ReservationData() {		
	}

    /**
     * A null fare kind falls back to Standard, so new ReservationData(FareKinds.fromInteger(42))
     * ends with FareKind 0.
     */
    public ReservationData(FareKinds fareKind) {
        if (fareKind == null) {
            fareKind = FareKinds.Standard;
        }
        FareKind = fareKind.getValue();
    }

    /**
     * Runs the fare-kind constructor first so FareKind is defaulted before the other fields; the
     * one isConsumed flag is written to both IsConsumed and IsReservationConsumed.
     */
    public ReservationData(FareKinds fareKind, int objId, int sourceShipmentId, int paymentId, long moneyBoxId, String invoicePayerDescriptorId, boolean isConsumed,
                           ArrayList<ReservationDataAdditionalService> additionalServices, String code) {
        this(fareKind);
        ObjId = objId;
        ShipmentId = sourceShipmentId;
        PaymentId = paymentId;
        MoneyBoxId = moneyBoxId;
        InvoicePayerDescriptorId = invoicePayerDescriptorId;
        IsConsumed = isConsumed;
        IsReservationConsumed = isConsumed;
        AdditionalServices = additionalServices;
        Code = code;
    }

    /**
     * Field copying is delegated to FieldCopier, with ReservationData.class as the class argument.
     */
    public ReservationData(ReservationData copy) {
        FieldCopier.copyFields(copy, this, ReservationData.class);
    }

	/**
	 * A reservation with no StopTime is treated as ending now; each call builds a fresh DateTime,
	 * so two calls can differ slightly.
	 */
	public DateTime getLogicalStopTime() {
		return (StopTime != null ? StopTime : new DateTime());
	}

	/**
	 * Coordinates are ints and count as present only when at least one is above zero, so 0/0 and
	 * pairs where both values are negative report no location.
	 */
	public boolean hasLocation() {
		return StartLatitude > 0 || StartLongitude > 0;
	}

	/**
	 * True only once CurrentDateTime is set and strictly after StartTime; a null CurrentDateTime
	 * gives false.
	 */
	public boolean isReservationInTime() {
		return ( CurrentDateTime != null && CurrentDateTime.isAfter( StartTime ) );
	}

	@Override
	public boolean isObjReserved() {
		return true;
	}

	/**
	 * Returns a string resource id, not text. Private wins over service, the mixed
	 * private/corporate id is used only when isCorporateShown is true, and otherwise the last id
	 * is the fallback; isShort switches between two parallel sets of ids.
	 */
	public int getReservationTypeText(boolean isShort, boolean isCorporateShown) {
		if (isShort) {
			return isPrivate() ? StringIds.Ia : isService() ? StringIds.Ka :
					isPrivateCorporateMixed() && isCorporateShown ? StringIds.Ga : StringIds.Ca;
		} else {
			return isPrivate() ? StringIds.Fa : isService() ? StringIds.Ja :
					isPrivateCorporateMixed() && isCorporateShown ? StringIds.Ha : StringIds.Da;
		}
	}

	@Override
	public boolean meetsCondition(CharSequence condition) {
		// Matches when StartLocation contains the condition as a case-sensitive substring.
		if ( StartLocation.contains( condition )) {
			return true;	
		}		

		return false;
	}

    public String getTimeDescription(Context context) {
        String timeDescription;
        // Three layouts. If StartTime and the logical stop agree on the year and day of the year, and StartTime also agrees
        // with now, the text is a label plus both times. If only the first two agree, the date is
        // on line one and both times on line two. Otherwise each end gets its own date and time.
        if (StartTime.getYear() == getLogicalStopTime().getYear()
                && StartTime.getDayOfYear() == getLogicalStopTime().getDayOfYear()) {
            // Example: StartTime today at 09:00 with StopTime null makes the stop now, the same
            // day and today, so the label layout applies; StartTime yesterday at 22:00 with the
            // same null StopTime falls to the last layout with both dates.
            if (StartTime.getYear() == new DateTime().getYear()
                    && StartTime.getDayOfYear() == new DateTime().getDayOfYear()) {
                timeDescription = context.getString(StringIds.Gc) + " " + getTimeInDefaultFormat(context, StartTime) + " - "
                        + getTimeInDefaultFormat(context, getLogicalStopTime());
            } else {
                timeDescription = getDateInDefaultFormat(context, StartTime) + "\n"
                        + getTimeInDefaultFormat(context, StartTime) + " - "
                        + getTimeInDefaultFormat(context, getLogicalStopTime());
            }
        } else {
            timeDescription = getDateInDefaultFormat(context,StartTime) + " " + getTimeInDefaultFormat(context,StartTime) + " - "
                    + getDateInDefaultFormat(context,getLogicalStopTime()) + " " + getTimeInDefaultFormat(context,getLogicalStopTime());
        }
        return timeDescription;
    }

}
