/*
 * Names sharing attributes of an object as bit flags. Each constant is one power of two, from 1
 * (2^0) to 1073741824 (2^30), so several can be combined into one number with bitwise OR. The enum
 * only stores the value; testing a combined mask is done with getValue and bitwise operations.
 */
package pl.garbevio.m.comboclientmobile.model;

public enum ObjSharingAttributeMask {
    /**
     * None also holds a bit (1), so it is a flag in its own right and not the zero value.
     */
    None(1),
    ReservationDurationMinutes(2),
    ReservationDurationDays(4),
    ReservationTimeFullQuartersOnly(8),
    ReservationDurationMultipleHoursOnly(16),
    ReservationDurationStartAndStopHourEqual(32),
    DailyRentWithFueFeelAvailableForNativeCompany(64),
    DailyRentWithFuelFeeAvailableForAll(128),
    MinDrivingStyleDiscountAvailableForNativeCompany(256),
    MinDrivingStyleDiscountAvailableForAll(512),
    ReservationOnlyOnWorkingDays(1024),
    ReservationDurationStartAndStopDayEqual(2048),
    ReservationExtendedToOpeningHours(4096),
    CannotBeReservedUsingCorporatePaymentDataType(8192),
    CannotBeReservedUsingPersonalPaymentDataType(16384),
    FuelConsumptionOneDecimalPointPrecision(32768),
    WeeklyRentWithFuelFeeAvailableForNativeCompany(65536),
    WeeklyRentWithFuelFeeAvailableForAll(131072),
    MonthlyRentWithFuelFeeAvailableForNativeCompany(262144),
    MonthlyRentWithFuelFeeAvailableForAll(524288),
    TimeAndFuelRentAvailableForNativeCompany(1048576),
    TimeAndFuelRentAvailableForAll(2097152),
    PriceListForGroupAvailable(4194304),
    SelneRiaPaymentMethodBeforeObjSelectionInFutureReservationPlanningView(8388608),
    WeekDailyRentWithFuelFeeAvailableForNativeCompany(16777216),
    WeekDailyRentWithFuelFeeAvailableForAll(33554432),
    MonthDailyRentWithFuelFeeAvailableForNativeCompany(67108864),
    MonthDailyRentWithFuelFeeAvailableForAll(134217728),
    SendRentStatusChangedMails(268435456),
    LastHourBeforeClosingHourWithoutDistanceLimit(536870912),
    SelneRiaReservationNotAllowedFromMobileApplication(1073741824);
        
    
    /**
     * Kept as long even though the highest constant, 2^30, fits in an int. getValue therefore
     * hands callers long arithmetic when they combine masks.
     */
    private long value;

    ObjSharingAttributeMask(long i) {
        this.value = i;
    }

    public long getValue() {
        return value;
    }

}
