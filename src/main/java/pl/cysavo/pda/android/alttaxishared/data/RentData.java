/*
 * Holds one rent or reservation record and derives display strings, status flags and payment
 * figures from its public fields, on top of the usage and payment-type checks inherited from
 * RentReservationBase. Status codes such as OpenabilityStatus and PaymentStatus are stored as
 * plain ints and compared against getValue() of the nested enums. Most time checks compare stored
 * times with the inherited CurrentDateTime rather than the device clock; getTimeDescription and
 * the constructor call DateTime.now() directly. serialize and deserialize turn the whole object
 * graph into Java serialization bytes encrypted under a fixed keystore alias, and back.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;

import app.crypto.KeystoreCrypto;

import app.res.StringIds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ObjInputMapData;
import pl.cysavo.tools.date.DateHelper;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

import formatting.NumberFormats;

public class RentData extends RentReservationBase {
    /**
     * Alias passed to KeystoreCrypto by both serialize and deserialize; a stored string decrypts
     * only under the same alias it was encrypted with.
     */
    private static final String rent_data_encryption_key_alias = "RentData";

    /**
     * Int codes matched against OpenabilityStatus and RemoteControlOpenabilityStatus; CanBeOpened
     * (1) is the only positive value, 0 is Unknown, and the negative codes give reasons opening is
     * refused.
     */
    public enum RentOpenabilityStatuses {
        CannotBeOpenedNotSupported(-9),
        CannotBeOpenedReservationNotStarted(-8),
        CannotBeOpenedNotPaid(-7),
        CannotBeOpenedReservationNotApproved(-6),
        CannotBeOpenedReservationNotStartedYet(-5),
        CannotBeOpenedOther(-4),
        CannotBeOpenedUsingApplication(-3),
        CannotBeOpenedFutureReservationTooEarly(-2),
        CannotBeOpenedFutureReservationNotConvertedIntoRent(-1),
        Unknown(0),
        CanBeOpened(1);

        private int value;

        RentOpenabilityStatuses(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes compared with DrivingStyleSummaryDescriptionCode through getValue; the values jump
     * from 2 to 101, so ordinal() cannot stand in for getValue().
     */
    public enum DrivingStyleSummaryDescriptionCodes {
        None(0),
        GreatMoneyBoxWasTopped(1),
        GreatMoneyBoxWasNotToppedDueToPoorDrivingStyleInThePast(2),
        ImproveDrivingStyleAccountMayBeLocked(101),
        ImproveDrivingStyleMoneyBoxWillBeTopped(102);
        private int value;

        DrivingStyleSummaryDescriptionCodes(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Codes for PaymentStatus; isPaidOrNotApplicable accepts 0 and 2 and rejects 1.
     */
    public enum PaymentStatuses {
        NotApplicable(0),
        NotPaid(1),
        Paid(2);

        private int value;

        private PaymentStatuses(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

    public String EncryptionKey;
    public ArrayList<RentData> CombinedRents;
    public ClientShipmentDynamicFare DynamicFare;
    public long UsageDistance;
    public long UsageCost;
    public long UsageCostWithoutDiscount;
    public long UsageTimeInSec;
    public DateTime UserStartTime;
    public DateTime UserStopTime;
    public int UserTimeInMin;
    public int UserDistanceInKm;
    public int UserParkingTimeInMin;
    public int UserDrivingTimeInMin;
    public DateTime PaymentStartDateTime;
    public DateTime ReservationStartDateTime;
    public DateTime ReservationStopDateTime;
    public DateTime ReservationConsumedDateTime;
    public DateTime ReservationCancelDateTime;
    public ClientObjData ClientObjData;

    //Location
    public String UsageStartLocation;
    public String UsageStopLocation;
    public ObjInputMapData ObjInputMap;

    //Fuel usage
    public long UsageFuel;
    public long OverlimitUsageDistance;

    //Driving style
    public long FuelSaved;
    public long CO2Saved;
    public long MoneyBoxPayment;
    public long FuelCostUnit;
    public long FuelMaintenanceCostUnit;

    /**
     * Boxed so that a missing note can be told apart from 0; getDrivingStyleNote returns -1 when
     * it is null.
     */
    public Integer DrivingStyleSummaryNote;
    public int DrivingStyleSummaryDescriptionCode;
    public long DrivingStyleMoneyBoxDepositDiscount;

    public int PaymentStatus;

    public int OpenabilityStatus;
    public int RemoteControlOpenabilityStatus;
    public DateTime NextReservationExtensionPossibleDateTime;
    public ClientObjData MasterClientObjData;

    //Status
    public DateTime TimeToLeave;
    public ArrayList<BTCarControlServiceData> BTData;

    /**
     * Remote-control opening defaults to allowed while OpenabilityStatus stays 0 (Unknown), so
     * canBeOpenedViaRemoteControl is true and canBeOpened false until the fields are filled.
     * CurrentDateTime is not set here; only CurrentDateTimeLocal gets the device time.
     */
    public RentData() {
        super();

        RemoteControlOpenabilityStatus = RentOpenabilityStatuses.CanBeOpened.getValue();
        CurrentDateTimeLocal = DateTime.now();
    }

    /**
     * Joins each BT entry's toString with a trailing newline; a null list gives null, while an
     * empty list gives an empty string.
     */
    public String getBTDataString() {
        if (BTData == null)
            return null;

        StringBuilder sb = new StringBuilder();
        for (BTCarControlServiceData btData : BTData) {
            sb.append(btData.toString() + "\n");
        }

        return sb.toString();
    }

    /**
     * Returns a string resource id, not text. A private payment type wins over the mixed flag,
     * mixed is reported only when addMixed is true, and every other case falls back to corporate;
     * forUsage picks the usage wording over the reservation wording.
     */
    public int getReservationTypeText(boolean forUsage, boolean addMixed) {
        if (forUsage) {
            if (isPrivate())
                return StringIds.private_usage;
            if (isPrivateCorporateMixed() && addMixed)
                return StringIds.mixed_usage;
            return StringIds.corporate_usage;
        } else {
            if (isPrivate())
                return StringIds.private_reservation;
            if (isPrivateCorporateMixed() && addMixed)
                return StringIds.mixed_reservation;
            return StringIds.corporate_reservation;
        }
    }

    /**
     * Active or consumed records show the start label with the reservation start. Otherwise a
     * range that starts and stops on the same calendar day, that day being today, shows only the
     * two times, such as 10:00 - 12:00; any other range shows both ends with dates. Both
     * reservation times must be non-null on that path because they are dereferenced.
     */
    public String getTimeDescription(Context context, boolean withoutTimeButDay) {
        if (isActiveUsage() || isReservationConsumed()) {
            return context.getString(StringIds.start) + " " + context.getString(StringIds.rent).toLowerCase() + " " + DateHelper.getDateTimeString(ReservationStartDateTime);
        } else {
            if (ReservationStartDateTime.getYear() == ReservationStopDateTime.getYear() && ReservationStartDateTime.getDayOfYear() == ReservationStopDateTime.getDayOfYear() && DateHelper.isSameDay(ReservationStartDateTime, DateTime.now())) {
                return DateHelper.getTimeInDefaultFormat(context, ReservationStartDateTime) + " - " + DateHelper.getTimeInDefaultFormat(context, ReservationStopDateTime);
            }
            return (withoutTimeButDay ? DateHelper.getDateTimeString(ReservationStartDateTime) : DateHelper.getDateInDefaultFormat(context, ReservationStartDateTime) + " " + DateHelper.getTimeInDefaultFormat(context, ReservationStartDateTime)) + " - " + (withoutTimeButDay ? DateHelper.getDateTimeString(ReservationStopDateTime) : DateHelper.getDateInDefaultFormat(context, ReservationStopDateTime) + " " + DateHelper.getTimeInDefaultFormat(context, ReservationStopDateTime));
        }
    }

    /**
     * Under 60 minutes only minutes are shown. Otherwise minutes split into days of 1440, hours of
     * the rest and minutes past the hour: 1575 gives 1 day, (1575 - 1440) / 60 = 2 hours and 1575
     * % 60 = 15 min. A zero day part is left out, so 75 gives 1 hour 15 min.
     */
    public String getUserTimeString(Context context) {
        int minutes = UserTimeInMin;
        if (minutes < 60)
            return UserTimeInMin + " " + context.getString(StringIds.min);

        int days = (minutes / (1440));
        int hours = ((minutes - days * 1440) / 60);
        int remaining = (minutes % 60);

        return (days > 0 ? days + " " + context.getString(StringIds.day).toLowerCase() + " " : "") + hours + " " + context.getString(StringIds.hour).toLowerCase() + " " + remaining + " " + context.getString(StringIds.min).toLowerCase();
    }

    /**
     * True as soon as any BT entry reports isNoBeacon; a null or empty list gives false.
     */
    public boolean hasNoBeaconDevices() {
        if (BTData == null)
            return false;
        for (BTCarControlServiceData btData : BTData) {
            if (btData.isNoBeacon())
                return true;
        }
        return false;
    }

    /**
     * Reserved means a reservation start exists and the record is neither in active usage nor
     * consumed; finished or cancelled state is not checked here.
     */
    @Override
    public boolean isObjReserved() {
        return !isActiveUsage() && ReservationStartDateTime != null && !isReservationConsumed();
    }

    /**
     * Requires a future-reservation bit without the rent bit, CurrentDateTime past UserStartTime,
     * and an approval status that is either not applicable or approved. CurrentDateTime must be
     * set before calling, since it is dereferenced.
     */
    public boolean shouldBeStartedNow() {
        return isFromFutureReservation() && !isRentByMask() && CurrentDateTime.isAfter(UserStartTime)
                && (ReservationApprovalStatus == ReservationData.ApprovalStatuses.NotApplicable.getValue() || ReservationApprovalStatus == ReservationData.ApprovalStatuses.Approved.getValue());
    }

    @Override
    public String toString() {
        return "RentData{" +
                "UserStartTime=" + UserStartTime +
                ", UserStopTime=" + UserStopTime +
                "} " + super.toString();
    }

    public DateTime CurrentDateTimeLocal;

    /**
     * With checkEnd, the basic reservation test is narrowed to a window: the start must be
     * strictly before CurrentDateTime and the stop, when present, strictly after it. A missing
     * stop leaves the window open; with start 10:00, stop 12:00 and CurrentDateTime 12:00 the
     * result is false.
     */
    public boolean isObjReserved(boolean checkEnd) {
        boolean reserved = isObjReserved();
        if (!reserved || !checkEnd)
            return reserved;
        if (!ReservationStartDateTime.isBefore(CurrentDateTime))
            return false;
        if (ReservationStopDateTime != null && !ReservationStopDateTime.isAfter(CurrentDateTime))
            return false;
        return true;
    }

    /**
     * Extension is allowed only once NextReservationExtensionPossibleDateTime lies before
     * CurrentDateTime; a null time means no extension.
     */
    public boolean canBeExtended() {
        if (NextReservationExtensionPossibleDateTime == null)
            return false;
        return NextReservationExtensionPossibleDateTime.isBefore(CurrentDateTime);
    }

    public boolean canBeOpened() {
        return OpenabilityStatus == RentOpenabilityStatuses.CanBeOpened.getValue();
    }

    public boolean canBeOpenedViaRemoteControl() {
        return RemoteControlOpenabilityStatus == RentOpenabilityStatuses.CanBeOpened.getValue();
    }

    /**
     * Divides the stored note by 20, so 90 becomes 4.5; -1 means no note.
     */
    public float getDrivingStyleNote() {
        if (DrivingStyleSummaryNote != null)
            return (float) (((double) DrivingStyleSummaryNote) / 20.0);
        return -1.0f;
    }

    /**
     * Can be negative when MoneyBoxPayment exceeds UsageCost.
     */
    public long getFinalPayment() {
        return UsageCost - MoneyBoxPayment;
    }

    /**
     * Adds the two unit costs and divides by 100.0 to get a fractional value, e.g. 550 + 50 gives
     * 6.0.
     */
    public double getFuelCostUnit() {
        return (FuelCostUnit + FuelMaintenanceCostUnit) / 100.0;
    }

    /**
     * Prefers the user kilometre figure; when it is 0 or less, UsageDistance is divided by 1000
     * and rounded up, so 12001 becomes 13.
     */
    public String getPaidDistanceString() {
        return UserDistanceInKm > 0 ? Integer.toString(UserDistanceInKm) : NumberFormats.INTEGER_FORMAT.format((Math.ceil(UsageDistance / 1000.0)));
    }

    public boolean isCancelledReservation() {
        return ReservationCancelDateTime != null;
    }

    public boolean isDailyWithFuelFee() {
        return FareKind == ReservationData.FareKinds.DailyWithFuelFee.getValue();
    }

    /**
     * Finished covers both a stopped usage and a cancelled reservation.
     */
    public boolean isFinished() {
        if (UsageStopDateTime != null)
            return true;
        if (ReservationCancelDateTime != null)
            return true;
        return false;
    }

    public boolean isMonthDailyWithFuelFee() {
        return FareKind == ReservationData.FareKinds.MonthDailyWithFuelFee.getValue();
    }

    public boolean isMonthlyNoFuel() {
        return FareKind == ReservationData.FareKinds.MonthlyNoFuelFee.getValue();
    }

    public boolean isMonthlyWithFuelFee() {
        return FareKind == ReservationData.FareKinds.MonthlyWithFuelFee.getValue();
    }

    public boolean isPaidOrNotApplicable() {
        return PaymentStatus == PaymentStatuses.Paid.getValue() || PaymentStatus == PaymentStatuses.NotApplicable.getValue();
    }

    public boolean isWeekDailyWithFuelFee() {
        return FareKind == ReservationData.FareKinds.WeekDailyWithFuelFee.getValue();
    }

    public boolean isWeeklyWithFuelFee() {
        return FareKind == ReservationData.FareKinds.WeeklyWithFuelFee.getValue();
    }

    /**
     * Reverses serialize: the Base64 text is decrypted under the alias, read back with Java
     * serialization and cast. Any failure, including a wrong object type, is printed and yields
     * null, so callers must check for null.
     */
    public static RentData deserialize(String data) {
        try {
            byte[] b = KeystoreCrypto.decryptBase64ToBytes(data, rent_data_encryption_key_alias);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
            Object o = ois.readObject();
            ois.close();
            return (RentData) o;
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }

    /**
     * Writes the whole object graph, so every referenced object must be Serializable, then
     * encrypts the bytes and encodes them as Base64 under the same alias. Errors are printed and
     * yield null.
     */
    public static String serialize(RentData data) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(data);
            oos.close();
            return KeystoreCrypto.encryptToBase64(bos.toByteArray(), rent_data_encryption_key_alias);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }
}
