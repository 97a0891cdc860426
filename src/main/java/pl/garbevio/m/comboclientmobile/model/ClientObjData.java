/*
 * Holds one shared object as the mobile client sees it, such as a vehicle, room or item, and can
 * be sent through Java serialization. It carries identity, int type codes, sharing and locking bit
 * masks, a large set of group price fields, the latest sample record and lists of inputs, sensors
 * and questionnaire entries. Most query methods turn those codes and masks into yes/no answers by
 * comparing them with values from VehicleType, ObjSharingType, ObjSharingAttributeMask and
 * ObjLockingModeMask. updateBy overwrites the group pricing, reservation and questionnaire fields
 * from company and group lists, so the price checks reflect whatever was copied last. Methods that
 * read LastSampleRec treat a null record as no data and return 0, false or null.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

import pl.cysavo.reflect.FieldCopier;

import pl.cysavo.tools.icons.ObjMediaData;

/**
 * Default Java serialization skips the two transient icon payload fields and keeps only their hash
 * strings, so a deserialized instance has null payloads even when hasCustomIcon or
 * hasCustomMapIcon returns true.
 */
public class ClientObjData implements Serializable {
    public static final float FUEL_EMPTY_LEVEL = 0.25F;
    public static final float FUEL_WARNING_LEVEL = 0.5F;

    public int SN;
    public int MinPersons;
    public int MaxPersons;

    public long ChangeId;
    public int ObjId;
    public int CompanyId;
    public String BrandCompanyName;
    public int GroupId;
    public String ObjName;
    public int ObjType;
    public String Version;
    public String UUID;
    public String ParkingNMSOrUUIDS;
    public String IntercomCode;
    public String VehicleClass;
    public String ObjExtName;
    public String ObjNote;
    public String ObjModel;
    public String ObjMake;
    public int ObjProductionYear;
    public String ObjRegistrationNumber;
    public String ObjPhone;
    public String GroupName;
    public String FuelCardPIN;
    /**
     * Bit mask that canBeLockedUsingApplication tests through ObjLockingModeMask.isPresent.
     */
    public int ObjLockingModeMaskValue;
    public double UsageCostPerUse;
    public double UsageCostPerHour;
    public double UsageCostPerKilometer;
    public long ObjAttributeMask;
    /**
     * Per-object attribute mask. Only reservationExtendToOpeningHours and
     * supportsPaymentTypeSelectionBeforeObj read it, while the other sharing checks read
     * GroupSharingAttributeMask.
     */
    public long ObjSharingAttributeMaskValue;
    /**
     * Group-level attribute mask. updateBy copies it from the matching group, and most support and
     * sharing methods test single bits of it.
     */
    public long GroupSharingAttributeMask;
    public DateTime OpeningHoursFrom;
    public DateTime OpeningHoursTo;
    /**
     * Numeric hardware code. isAtina compares it with an inclusive range, and isIOT and
     * isBeaconRelay compare it with exact values.
     */
    public int ObjHardware;
    public int ObjBasePointId;
    public String ObjBasePointName;
    /**
     * Read in two ways. isVehicle, isCoffeeMachine and updateBy compare the whole value for
     * equality, while isCarSharing, isBase and the other item checks test single bits, so a
     * combined value can pass the bit tests yet fail the equality tests.
     */
    public int ObjSharingTypeValue;
    public int ReservationMinDuration;
    public int ReservationMinStartDate;
    public int ReservationMaxDuration;
    public int ReservationMaxStopDate;
    public boolean HasSensorAcc;
    public boolean HasMaxAcceleration;
    public boolean HasCanTotalFuel;
    public boolean HasCanTotalOdometer;
    public boolean IsConfigEditable;
    public double FuelTank;
    public double Odometer;
    public boolean IsSIMCard;
    public boolean IsFuelVehicle;
    public DateTime GroupCheckIn;
    public DateTime GroupCheckOut;
    /**
     * Latest sample for the object. A null here makes range, lock, engine, availability and
     * inactivity queries fall back to 0, false or null.
     */
    public BravaRaData LastSampleRec;
    public ClientCostData ClientCostData;
    public int HighRotaValue;
    public boolean IsTagOrSensorEnabled;
    public double GroupDailyTimeCostWithFuelFee;
    public double GroupMonthlyTimeCostWithFuelFee;
    public double GroupFuelCostUnit;
    public boolean IsGsmCommand;
    public String AdminDesc;
    public int Priority;
    public boolean IsTagEnabled;
    public String OwnerContactPhone;
    public int GroupMinDrivingStyleForDiscount;
    public int GroupDrivingStyleDepositDiscount;
    public String Damages;
    public boolean IsSensorRota;
    public ArrayList<ClientInputData> ObjInputData;
    public ArrayList<ClientSensorData> Sensors;
    /**
     * updateBy replaces this with the group's list reference, so both objects then point at the
     * same list instance.
     */
    public ArrayList<ObjStateQuestion> SelneRiaQuestionnaire;
    public double GroupDailyCostPerKilometer;
    public int GroupDistanceIncludedInDailyCost;
    public double GroupMinCostOfUsage;
    public double GroupHourlyCostPerKilometer;
    public int GroupDistanceIncludedInHourlyCost;
    public double GroupHourlyTimeCost;
    public double GroupMonthlyCostPerKilometer;
    public int GroupDistanceIncludedInMonthlyCost;
    public double GroupWeeklyTimeCostWithFuelFee;
    public int GroupDistanceIncludedInWeeklyCost;
    public double GroupWeeklyCostPerKilometer;
    public double GroupReducedHourlyTimeCost;
    public int GroupReducedHourlyTimeCostAfter;
    public double GroupMinMonthlyWithFuelFeeCostOfUsage;
    public double GroupMinWeeklyWithFuelFeeCostOfUsage;
    public double GroupMinDailyWithFuelFeeCostOfUsage;
    public double GroupUsageCostPerHour;
    public double GroupParkingCostPerHour;
    public double GroupParkingCostPerHourWithFuel;
    public double GroupUsageCostPerHourWithFuel;
    public double GroupUsageCostPerKilometer;
    public double GroupMaxDailyTimeCost;
    public double GroupMaxDailyTimeCostWithFuel;
    public double GroupMonthDailyTimeCostWithFuelFee;
    public int GroupDistanceIncludedInMonthlyNoFuelFeeCost;
    public double GroupReturnDelayCostPerHour;
    public double GroupReturnDelayHourlyCost;
    public double GroupReturnDelayDailyCost;
    public int GroupReturnDelayDailyCostAfter;
    public double GroupMonthDailyCostPerKilometer;
    public double GroupWeekDailyTimeCostWithFuelFee;
    public double GroupWeekDailyCostPerKilometer;
    public double GroupMinWeekDailyWithFuelFeeCostOfUsage;
    public double GroupMinMonthDailyWithFuelFeeCostOfUsage;
    public int GroupDistanceIncludedInMonthDailyCost;
    public int GroupDistanceIncludedInWeekDailyCost;
    public boolean IsGpsAccuracyCircleEnabled;
    public boolean HasBattery;
    public double GroupMonthlyNoFuelFeeTimeCost;
    public double GroupMonthlyNoFuelFeeCostPerKilometer;
    public double GroupMinMonthlyNoFuelFeeCostOfUsage;
    public String InternalTempUnit;
    public String InternalTempInputName;
    public boolean IsInternalTemperature;

    public boolean IsTempFirstSensor;
    public String Temp1InputName;
    public String Temp1Unit;

    public boolean IsTempSecondSensor;
    public String Temp2InputName;
    public String Temp2Unit;

    public boolean IsTempThirdSensor;
    public String Temp3InputName;
    public String Temp3Unit;

    public boolean IsTempFourthSensor;
    public String Temp4InputName;
    public String Temp4Unit;

    public String CustomIconBase64Hash;
    /**
     * Transient, so it is not written by Java serialization; hasCustomIcon checks the hash field,
     * not this string.
     */
    public transient String CustomIconBase64;
    public String CustomMapIconBase64Hash;
    public transient String CustomMapIconBase64;
    /**
     * Maps media type values, as long keys, to item counts; hasAnyCoverPhoto reads the cover photo
     * entry.
     */
    public HashMap<Long, Integer> MediaType2Count;

    public ObjLimitData ObjLimitData;

    public double ObjFuelUseCity;
    public double ObjFuelUseHighway;
    public double ObjFuelUseMixed;

    public double MonthlyAvgFuelPerDistance;

    /**
     * Boxed so that null can mean no asking price; isForSale depends on that null.
     */
    public Double AskingPrice;
    public Double CatalogPrice;

    public boolean hasCustomIcon() {
        return CustomIconBase64Hash != null;
    }

    public boolean hasCustomMapIcon() {
        return CustomMapIconBase64Hash != null;
    }

    /**
     * Linear scan that returns the first entry whose Id matches. It returns null when the list is
     * null or no entry matches.
     */
    public ClientInputData getInputData(int inputId) {
        if (ObjInputData == null)
            return null;
        for (ClientInputData inputData : ObjInputData) {
            if (inputData.Id == inputId)
                return inputData;
        }
        return null;
    }


    /**
     * Same pattern as getInputData, but matches on Type in the questionnaire list and returns null
     * when the list is null or no entry has that type.
     */
    public ObjStateQuestion getQuestion(int type) {
        if (this.SelneRiaQuestionnaire == null)
            return null;
        for (ObjStateQuestion o : this.SelneRiaQuestionnaire) {
            if (o.Type == type)
                return o;
        }
        return null;
    }

    //if it has range (sensored or general) use it, otherwise calculate based on fuel level, defaults usages
    //city driving employed in real range
    public int RangeWithoutRefuel(boolean cityDriving) {
        // A positive range in the sample wins over every estimate. Integer division truncates, so
        // a Range of 12999 returns 12.
        if (this.LastSampleRec != null && this.LastSampleRec.Range > 0)
            return this.LastSampleRec.Range / 1000;

        // Kick scooters never reach the fuel-based estimate. With no sample they get 0; otherwise
        // they get the sample's non-positive range divided by 1000.
        if (this.ObjType == VehicleType.KickScooter.getValue())
            return this.LastSampleRec != null ? this.LastSampleRec.Range / 1000 : 0;

        // Starting value taken from the object type; it is 0 for types that have no default.
        double fuelUsage = getDefaultFuelUsage();

        // The per-object consumption figures are used only when at least one is non-zero. When
        // both are zero, the monthly average replaces the type default only if it lies within 2 to
        // 40 inclusive, so an average of 45 leaves the default in place.
        if (this.ObjFuelUseMixed == 0 && this.ObjFuelUseCity == 0) {
            if (this.MonthlyAvgFuelPerDistance >= 2 && this.MonthlyAvgFuelPerDistance <= 40)
                fuelUsage = this.MonthlyAvgFuelPerDistance; // alternative data from monthly average
        } else if (cityDriving) {
            fuelUsage = this.ObjFuelUseCity; //real range for city driving
            // The negated test also catches NaN and negative values, which then fall back to the
            // mixed figure.
            if (!(fuelUsage > 0))
                fuelUsage = this.ObjFuelUseMixed;
        } else
            fuelUsage = this.ObjFuelUseMixed; //real range for mixed driving

        // Prevents division by zero. A type with no default and no usable figures, or a zero mixed
        // figure, yields a range of 0.
        if (fuelUsage == 0) {
            return 0;
        }

        // Consumption is treated as an amount per 100 distance units. For example, 35 units of
        // standardized fuel at 7 per 100 gives 35 / 7 * 100 = 500, which is rounded to 500.
        double rawDistance = this.getStandarizedSensorFuel() / fuelUsage * 100;
        return (int) Math.round(rawDistance);
    }

    /**
     * Type defaults used by RangeWithoutRefuel. Types without a branch here, such as Van,
     * Motorbike, Scooter or Padlock, return 0, so their range is 0 unless their own or monthly
     * figures are set.
     */
    private double getDefaultFuelUsage() {
        if (this.ObjType == VehicleType.Unknown.getValue()) //general average
            return 7;
        if (this.ObjType == VehicleType.Bus.getValue())
            return 30;
        if (this.ObjType == VehicleType.TIR.getValue())
            return 35;
        if (this.ObjType == VehicleType.CarON.getValue())
            return 6.5;
        if (this.ObjType == VehicleType.CarPb.getValue())
            return 7.5;
        if (this.ObjType == VehicleType.Electric.getValue())
            return 33;

        //exceptional cases
        return 0;
    }

    /**
     * Both the sample and its ATRec must be present; otherwise the result is null.
     */
    public String getInactivityNote() {
        if (this.LastSampleRec == null || this.LastSampleRec.ATRec == null)
            return null;
        return this.LastSampleRec.ATRec.ObjInactivityNote;
    }

    /**
     * Returns 0 when there is no sample record.
     */
    public long getLastSampleRecIdOrDefault() {
        return this.LastSampleRec == null ? 0 : this.LastSampleRec.RecId;
    }

    /**
     * Delegates to the sample record and passes this object to it; returns 0 when there is no
     * sample.
     */
    public double getStandarizedSensorFuel() {
        if (this.LastSampleRec == null)
            return 0;
        return this.LastSampleRec.getStandarizedSensorFuel(this);
    }

    // active input 74 signals an open lock
    public boolean isLockOpen() {
        // False when there is no sample record, whatever the inputs would say.
        return this.LastSampleRec != null && this.LastSampleRec.ActiveInputs.contains(74);
    }

    // active input 6 signals a running engine
    public boolean isEngineOn() {
        // False when there is no sample record.
        return this.LastSampleRec != null && this.LastSampleRec.ActiveInputs.contains(6);
    }

    /**
     * Inclusive range check on the hardware code.
     */
    public boolean isAtina() {
        return ObjHardware >= 12000200 && ObjHardware <= 12040400;
    }

    public boolean isIOT() {
        return ObjHardware == 12060200;
    }

    /**
     * Returns true exactly when getInactivityNote would return a non-null note.
     */
    public boolean isInactiveForService() {
        if (this.LastSampleRec == null || this.LastSampleRec.ATRec == null)
            return false;
        return this.LastSampleRec.ATRec.ObjInactivityNote != null;
    }

    public boolean isAvailable() {
        return this.LastSampleRec != null && this.LastSampleRec.IsAvailable;
    }

    /**
     * Depends only on AskingPrice being non-null; CatalogPrice has no effect.
     */
    public boolean isForSale() {
        return AskingPrice != null;
    }

    public boolean isPadlock() {
        return this.ObjType == VehicleType.Padlock.getValue();
    }

    public boolean isKickScooter() {
        return this.ObjType == VehicleType.KickScooter.getValue();
    }

    public boolean isScooter() {
        return this.ObjType == VehicleType.Scooter.getValue();
    }

    /**
     * Also counts kick scooters as electric, although the Electric fuel default in
     * getDefaultFuelUsage applies only to the Electric type.
     */
    public boolean isElectric() {
        return this.ObjType == VehicleType.Electric.getValue() || this.ObjType == VehicleType.KickScooter.getValue();
    }

    public boolean isCoffeeMachine() {
        return this.ObjSharingTypeValue == ObjSharingType.CoffeeMachine.getValue();
    }

    public boolean canBeLockedUsingApplication() {
        return ObjLockingModeMask.isPresent(this.ObjLockingModeMaskValue, ObjLockingModeMask.CanBeLockedUsingApplication);
    }

    public boolean isVehicle() {
        // Exact-value test, so a value of 0 also counts as a vehicle, while a value that combines
        // CarSharing with other bits does not.
        return this.ObjSharingTypeValue == 0 || this.ObjSharingTypeValue == ObjSharingType.CarSharing.getValue() || this.ObjSharingTypeValue == ObjSharingType.BaseItem.getValue();
    }

    public boolean isCarSharing() {
        // Bit test, unlike isVehicle, so it stays true when other sharing bits are also set.
        return (this.ObjSharingTypeValue & ObjSharingType.CarSharing.getValue()) > 0;
    }

    public boolean isBase() {
        return (this.ObjSharingTypeValue & ObjSharingType.Base.getValue()) > 0;
    }

    public boolean isHotel() {
        return (this.ObjSharingTypeValue & ObjSharingType.Hotel.getValue()) > 0;
    }

    public boolean isOffice() {
        return (this.ObjSharingTypeValue & ObjSharingType.Office.getValue()) > 0;
    }

    public boolean isBaseItem() {
        return (this.ObjSharingTypeValue & ObjSharingType.BaseItem.getValue()) > 0;
    }

    public boolean isGateItem() {
        return (this.ObjSharingTypeValue & ObjSharingType.GateItem.getValue()) > 0;
    }

    public boolean isHotelItem() {
        return (this.ObjSharingTypeValue & ObjSharingType.HotelItem.getValue()) > 0;
    }

    public boolean isOfficeItem() {
        return (this.ObjSharingTypeValue & ObjSharingType.OfficeItem.getValue()) > 0;
    }

    public boolean isAnyItem() {
        // True if any one of the four item bits is set.
        return isOfficeItem() || isHotelItem() || isBaseItem() || isGateItem();
    }

    public boolean isMasterObj() {
        // Master objects are those with the Base, Office or Hotel bit; the matching Item bits do
        // not count.
        return this.isBase() || this.isOffice() || this.isHotel();
    }


    public boolean isCarOrSimilar() {
        // An ObjType of 0 counts as car-like. Scooter, KickScooter and Padlock are excluded.
        return this.ObjType == 0
                || this.ObjType == VehicleType.CarON.getValue()
                || this.ObjType == VehicleType.CarPb.getValue()
                || this.ObjType == VehicleType.Van.getValue()
                || this.ObjType == VehicleType.TIR.getValue()
                || this.ObjType == VehicleType.Bus.getValue()
                || this.ObjType == VehicleType.Electric.getValue()
                || this.ObjType == VehicleType.Motorbike.getValue();
    }

    public boolean isBeaconRelay() {
        return this.ObjHardware == 17010200;
    }

    public boolean isLock() {
        // Based on the hardware code, whereas isPadlock is based on ObjType, so the two can
        // disagree.
        return this.isBeaconRelay();
    }

    public boolean isFreeOfCharge() {
        // Free only when all eighteen listed group price fields are exactly zero. Fields not
        // listed, such as the return-delay costs, GroupHourlyCostPerKilometer or the object-level
        // UsageCost fields, do not affect the result.
        return GroupMinCostOfUsage == 0
                && GroupParkingCostPerHour == 0
                && GroupUsageCostPerHour == 0
                && GroupUsageCostPerKilometer == 0
                && GroupMaxDailyTimeCost == 0
                && GroupUsageCostPerHourWithFuel == 0
                && GroupMaxDailyTimeCostWithFuel == 0
                && GroupParkingCostPerHourWithFuel == 0
                && GroupDailyTimeCostWithFuelFee == 0
                && GroupFuelCostUnit == 0
                && GroupHourlyTimeCost == 0
                && GroupMonthlyTimeCostWithFuelFee == 0
                && GroupWeeklyTimeCostWithFuelFee == 0
                && GroupWeeklyCostPerKilometer == 0
                && GroupMonthlyCostPerKilometer == 0
                && GroupMinDailyWithFuelFeeCostOfUsage == 0
                && GroupMinWeeklyWithFuelFeeCostOfUsage == 0
                && GroupMinMonthlyWithFuelFeeCostOfUsage == 0;
    }

    public boolean isPriceListAvailable() {
        return (this.GroupSharingAttributeMask & ObjSharingAttributeMask.PriceListForGroupAvailable.getValue()) != 0;
    }

    public boolean supportsMultiImages() {
        return this.isHotel() || this.isOffice() || this.isBase() || this.isHotelItem() || this.isOfficeItem();
    }

    public boolean supportsMultiPriceList() {
        // True when any of these five time or distance rates is positive.
        return this.GroupDailyTimeCostWithFuelFee > 0 || this.GroupHourlyTimeCost > 0 || this.GroupHourlyCostPerKilometer > 0 || this.GroupWeeklyTimeCostWithFuelFee > 0 || this.GroupMonthlyTimeCostWithFuelFee > 0;
    }

    /**
     * The lookup wrappers are built before the null checks. The brand name is replaced only when
     * companies is non-null. Group fields change only when groups is non-null and contains this
     * GroupId; otherwise every field keeps its current value.
     */
    public void updateBy(ArrayList<ClientSimpleCompanyData> companies, ArrayList<ClientSimpleGroupData> groups) {
        ClientSimpleCompanyDataList tmpCompanies = new ClientSimpleCompanyDataList(companies);
        ClientSimpleGroupDataList tmpGroups = new ClientSimpleGroupDataList(groups);
        if (companies != null) {
            this.BrandCompanyName = tmpCompanies.getBrandName(this.CompanyId);
        }
        if (groups != null) {
            ClientSimpleGroupData clientSimpleGroupData = tmpGroups.getGroup(this.GroupId);
            if (clientSimpleGroupData != null) {
                // Usage and parking rates are taken from the group only for objects whose type is
                // exactly BaseItem or CarSharing. Other objects keep their previous values here,
                // and isFreeOfCharge still reads them.
                if (this.ObjSharingTypeValue == ObjSharingType.BaseItem.getValue() || this.ObjSharingTypeValue == ObjSharingType.CarSharing.getValue()) {
                    this.GroupUsageCostPerHour = clientSimpleGroupData.GroupUsageCostPerHour;
                    this.GroupUsageCostPerKilometer = clientSimpleGroupData.GroupUsageCostPerKilometer;
                    this.GroupParkingCostPerHour = clientSimpleGroupData.GroupParkingCostPerHour;
                    this.GroupParkingCostPerHourWithFuel = clientSimpleGroupData.GroupParkingCostPerHourWithFuel;
                }
                this.GroupMinCostOfUsage = clientSimpleGroupData.GroupMinCostOfUsage;
                this.GroupMaxDailyTimeCost = clientSimpleGroupData.GroupMaxDailyTimeCost;
                this.GroupUsageCostPerHourWithFuel = clientSimpleGroupData.GroupUsageCostPerHourWithFuel;
                this.GroupMaxDailyTimeCostWithFuel = clientSimpleGroupData.GroupMaxDailyTimeCostWithFuel;
                this.GroupSharingAttributeMask = clientSimpleGroupData.GroupSharingAttributeMask;
                this.GroupCheckIn = clientSimpleGroupData.GroupCheckIn;
                this.GroupCheckOut = clientSimpleGroupData.GroupCheckOut;
                this.GroupDailyTimeCostWithFuelFee = clientSimpleGroupData.GroupDailyTimeCostWithFuelFee;
                this.GroupFuelCostUnit = clientSimpleGroupData.GroupFuelCostUnit;
                this.GroupMinDrivingStyleForDiscount = clientSimpleGroupData.GroupMinDrivingStyleForDiscount;
                this.GroupDrivingStyleDepositDiscount = clientSimpleGroupData.GroupDrivingStyleDepositDiscount;
                this.SelneRiaQuestionnaire = clientSimpleGroupData.SelneRiaQuestionnaire;

                this.GroupHourlyTimeCost = clientSimpleGroupData.GroupHourlyTimeCost;
                this.GroupHourlyCostPerKilometer = clientSimpleGroupData.GroupHourlyCostPerKilometer;
                this.GroupMonthlyTimeCostWithFuelFee = clientSimpleGroupData.GroupMonthlyTimeCostWithFuelFee;
                this.GroupDistanceIncludedInMonthlyCost = clientSimpleGroupData.GroupDistanceIncludedInMonthlyCost;
                this.GroupWeeklyTimeCostWithFuelFee = clientSimpleGroupData.GroupWeeklyTimeCostWithFuelFee;
                this.GroupDistanceIncludedInWeeklyCost = clientSimpleGroupData.GroupDistanceIncludedInWeeklyCost;
                this.GroupWeeklyCostPerKilometer = clientSimpleGroupData.GroupWeeklyCostPerKilometer;
                this.GroupMonthlyCostPerKilometer = clientSimpleGroupData.GroupMonthlyCostPerKilometer;

                this.GroupReducedHourlyTimeCost = clientSimpleGroupData.GroupReducedHourlyTimeCost;
                this.GroupReducedHourlyTimeCostAfter = clientSimpleGroupData.GroupReducedHourlyTimeCostAfter;
                this.GroupDistanceIncludedInHourlyCost = clientSimpleGroupData.GroupDistanceIncludedInHourlyCost;
                this.GroupReturnDelayHourlyCost = clientSimpleGroupData.GroupReturnDelayHourlyCost;
                this.GroupReturnDelayDailyCost = clientSimpleGroupData.GroupReturnDelayDailyCost;
                this.GroupReturnDelayDailyCostAfter = clientSimpleGroupData.GroupReturnDelayDailyCostAfter;
                this.GroupMinMonthlyWithFuelFeeCostOfUsage = clientSimpleGroupData.GroupMinMonthlyWithFuelFeeCostOfUsage;
                this.GroupMinWeeklyWithFuelFeeCostOfUsage = clientSimpleGroupData.GroupMinWeeklyWithFuelFeeCostOfUsage;
                this.GroupMinDailyWithFuelFeeCostOfUsage = clientSimpleGroupData.GroupMinDailyWithFuelFeeCostOfUsage;
                this.GroupMinMonthDailyWithFuelFeeCostOfUsage = clientSimpleGroupData.GroupMinMonthDailyWithFuelFeeCostOfUsage;
                this.GroupMonthDailyTimeCostWithFuelFee = clientSimpleGroupData.GroupMonthDailyTimeCostWithFuelFee;
                this.GroupDistanceIncludedInMonthDailyCost = clientSimpleGroupData.GroupDistanceIncludedInMonthDailyCost;
                this.GroupMonthDailyCostPerKilometer = clientSimpleGroupData.GroupMonthDailyCostPerKilometer;
                this.GroupMinWeekDailyWithFuelFeeCostOfUsage = clientSimpleGroupData.GroupMinWeekDailyWithFuelFeeCostOfUsage;
                this.GroupWeekDailyTimeCostWithFuelFee = clientSimpleGroupData.GroupWeekDailyTimeCostWithFuelFee;
                this.GroupDistanceIncludedInWeekDailyCost = clientSimpleGroupData.GroupDistanceIncludedInWeekDailyCost;
                this.GroupWeekDailyCostPerKilometer = clientSimpleGroupData.GroupWeekDailyCostPerKilometer;

                this.GroupMonthlyNoFuelFeeTimeCost = clientSimpleGroupData.GroupMonthlyNoFuelFeeTimeCost;
                this.GroupDistanceIncludedInMonthlyNoFuelFeeCost = clientSimpleGroupData.GroupDistanceIncludedInMonthlyNoFuelFeeCost;
                this.GroupMonthlyNoFuelFeeCostPerKilometer = clientSimpleGroupData.GroupMonthlyNoFuelFeeCostPerKilometer;
                this.GroupMinMonthlyNoFuelFeeCostOfUsage = clientSimpleGroupData.GroupMinMonthlyNoFuelFeeCostOfUsage;

                //reservation
                this.ReservationMinDuration = clientSimpleGroupData.ReservationMinDuration;
                this.ReservationMinStartDate = clientSimpleGroupData.ReservationMinStartDate;
                this.ReservationMaxDuration = clientSimpleGroupData.ReservationMaxDuration;
                this.ReservationMaxStopDate = clientSimpleGroupData.ReservationMaxStopDate;


            }
        }
    }

    public boolean hasSharingTimeRestrictions() {
        // True when any of the three time-restriction bits is set in the group mask.
        return this.sharingForQuartersOnly()
                || this.sharingForMultipleHoursOnly()
                || this.sharingFor24HoursOnly();
    }

    public boolean supportsSharingForMinutes() {
        return (this.GroupSharingAttributeMask & ObjSharingAttributeMask.ReservationDurationMinutes.getValue()) > 0;
    }

    public boolean supportsSharingForDays() {
        return (this.GroupSharingAttributeMask & ObjSharingAttributeMask.ReservationDurationDays.getValue()) > 0;
    }

    public boolean supportsPaymentTypeSelectionBeforeObj() {
        // Either the group mask or the object's own mask can switch this feature on.
        return (this.GroupSharingAttributeMask & ObjSharingAttributeMask.SelneRiaPaymentMethodBeforeObjSelectionInFutureReservationPlanningView.getValue()) > 0 || (this.ObjSharingAttributeMaskValue & ObjSharingAttributeMask.SelneRiaPaymentMethodBeforeObjSelectionInFutureReservationPlanningView.getValue()) > 0;
    }


    public boolean supportsDynamicGPSPosition() {
        // Uses the same exact-value rule as isVehicle.
        return this.isVehicle();
    }

    public boolean sharingForQuartersOnly() {
        return (this.GroupSharingAttributeMask & ObjSharingAttributeMask.ReservationTimeFullQuartersOnly.getValue()) > 0;
    }

    public boolean sharingForMultipleHoursOnly() {
        return (this.GroupSharingAttributeMask & ObjSharingAttributeMask.ReservationDurationMultipleHoursOnly.getValue()) > 0;
    }

    public boolean sharingFor24HoursOnly() {
        return (this.GroupSharingAttributeMask & ObjSharingAttributeMask.ReservationDurationStartAndStopHourEqual.getValue()) > 0;
    }

    public boolean supportsPrivateRent() {
        // This check and the next two are inverted: a set "cannot" or "not allowed" bit disables
        // the feature, so a zero group mask allows all three.
        return (this.GroupSharingAttributeMask & ObjSharingAttributeMask.CannotBeReservedUsingPersonalPaymentDataType.getValue()) == 0;
    }

    public boolean supportsCorporateRent() {
        return (this.GroupSharingAttributeMask & ObjSharingAttributeMask.CannotBeReservedUsingCorporatePaymentDataType.getValue()) == 0;
    }

    public boolean supportsReservationFromMobileApplication() {
        return (this.GroupSharingAttributeMask & ObjSharingAttributeMask.SelneRiaReservationNotAllowedFromMobileApplication.getValue()) == 0;
    }

    public boolean reservationExtendToOpeningHours() {
        // Reads the per-object mask, not the group mask.
        return (this.ObjSharingAttributeMaskValue & ObjSharingAttributeMask.ReservationExtendedToOpeningHours.getValue()) > 0;
    }

    @Override
    public String toString() {
        // Prints "null, 5" when ObjName is null and ObjId is 5.
        return this.ObjName + ", " + this.ObjId;
    }

    public ClientObjData() {
    }

    /**
     * Delegates to FieldCopier and names ClientObjData as the class whose fields are copied from
     * other into this instance.
     */
    public ClientObjData(ClientObjData other) {
        FieldCopier.copyFields(other, this, ClientObjData.class);
    }

    public boolean hasAnyCoverPhoto() {
        // The containsKey check runs before the unboxing get, so a missing key returns false
        // instead of unboxing a null into an int.
        if (this.MediaType2Count != null && this.MediaType2Count.containsKey(ObjMediaData.MediaTypes.CoverPhoto.getValue())) {
            int cnt = this.MediaType2Count.get(ObjMediaData.MediaTypes.CoverPhoto.getValue());
            return cnt > 0;
        }
        return false;
    }

    public boolean hasIBeacon() {
        if (this.ObjExtName != null) {
            // The escaped semicolon matches a literal ';'. For example, "a;b;c" gives three parts
            // and true, while "a;b" gives false. String.split drops trailing empty strings, so
            // "a;b;" also gives two parts.
            String[] parts = this.ObjExtName.split("\\;");
            return parts.length >= 3;
        }
        return false;
    }

}
