/*
 * Holds one sharing group's pricing, reservation limits and attribute mask as public fields, and
 * exposes it as a list item keyed by GroupId. The only logic is a bit test on
 * GroupSharingAttributeMask for mobile reservations, and list filtering rejects every filter.
 */
package pl.garbevio.m.comboclientmobile.model;

import app.async.ListItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

@SuppressWarnings("unused")
public class ClientSimpleGroupData implements ListItem, Serializable {

	public int GroupId;
	public int CompanyId;
	public double GroupHourlyTimeCost;
	public double GroupDailyTimeCostWithFuelFee;
	public double GroupMaxDailyTimeCost;
	public double GroupMaxDailyTimeCostWithFuel;
	public double GroupReducedHourlyTimeCost;
	public int GroupReducedHourlyTimeCostAfter;
	public double GroupReturnDelayDailyCost;
	public double GroupMinCostOfUsage;
	public double GroupMinDailyWithFuelFeeCostOfUsage;
	public int GroupReturnDelayDailyCostAfter;
	public double GroupReturnDelayHourlyCost;
	public int GroupDrivingStyleDepositDiscount;
	public double GroupDamageAssuranceCost;
	public double GroupFuelCostUnit;
	public double GroupUsageCostPerKilometer;
	public double GroupUsageCostPerHour;
	public double GroupUsageCostPerHourWithFuel;
	public double GroupParkingCostPerHour;
	public double GroupParkingCostPerHourWithFuel;
	public double GroupWeeklyCostPerKilometer;
	public double GroupWeekDailyCostPerKilometer;
	public double GroupWeeklyTimeCostWithFuelFee;
	public double GroupWeekDailyTimeCostWithFuelFee;
	public double GroupMonthlyNoFuelFeeTimeCost;
	public double GroupMinWeeklyWithFuelFeeCostOfUsage;
	public double GroupMinWeekDailyWithFuelFeeCostOfUsage;
	public int GroupDistanceIncludedInWeeklyCost;
	public int GroupDistanceIncludedInWeekDailyCost;
	public double GroupMonthlyCostPerKilometer;
	public double GroupMonthDailyCostPerKilometer;
	public double GroupMonthlyTimeCostWithFuelFee;
	public double GroupMonthDailyTimeCostWithFuelFee;
	public double GroupMonthlyNoFuelFeeCostPerKilometer;
	public double GroupMinMonthlyWithFuelFeeCostOfUsage;
	public double GroupMinMonthlyNoFuelFeeCostOfUsage;
	public double GroupMinMonthDailyWithFuelFeeCostOfUsage;
	public int GroupDistanceIncludedInMonthlyCost;
	public int GroupDistanceIncludedInMonthDailyCost;
	public int GroupDistanceIncludedInMonthlyNoFuelFeeCost;
	public DateTime GroupCheckIn;
	public DateTime GroupCheckOut;
	public double GroupHourlyCostPerKilometer;
	public int GroupDistanceIncludedInHourlyCost;
	public int GroupMinDrivingStyleForDiscount;
	/**
	 * Bit set built from ObjSharingAttributeMask values; supportsReservationFromMobileApplication
	 * reads one bit of it.
	 */
	public long GroupSharingAttributeMask;

	public ArrayList<ObjStateQuestion> SelneRiaQuestionnaire;

	public int ReservationMinStartDate;
	public int ReservationMaxStopDate;
	public int ReservationMaxDuration;
	public int ReservationMinDuration;

	/**
	 * Boxed, so unlike the primitive fields it can be null when no value was supplied.
	 */
	public Long ChangeId;

	@Override
	public long getId() {
		// The int GroupId widens to long without loss, so distinct groups keep distinct ids.
		return GroupId;
	}

	public boolean supportsReservationFromMobileApplication() {
		// Mobile reservation is allowed only when the "not allowed" bit is clear: if that bit were
		// 4, a mask of 6 gives 6 & 4 = 4 and false, while a mask of 3 gives 0 and true.
		return (GroupSharingAttributeMask & ObjSharingAttributeMask.SelneRiaReservationNotAllowedFromMobileApplication.getValue()) == 0;
	}

	@Override
	public boolean meetsCondition(CharSequence filter) {
		// Ignores the filter and returns false for every input, so text filtering never matches a
		// group.
		return false;
	}
}
