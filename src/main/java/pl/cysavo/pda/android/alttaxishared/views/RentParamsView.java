/*
 * Shows the parameters of one rent: usage and driving time, paid distance, fuel used and its cost,
 * and the time left or overrun on a reservation. Cost is shown through two embedded
 * RentParamsCostView instances. bindRentData fills every row, passes the same data to both cost
 * views and shows at most one of them. The choice, made by showsPlainCost, depends on the second
 * row's visibility and on how many first-row children are visible. applyColors runs at the end of
 * each bind so warning colours follow the new data, and setSecondRowVisible repeats the cost view
 * choice when the second row is toggled after binding.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import app.base2.BaseApplication;
import formatting.NumberFormats;
import pl.cysavo.pda.android.alttaxishared.data.RentData;

public class RentParamsView extends FrameLayout
{
	private ViewGroup timeRow;
	private ViewGroup firstRow;
	private ViewGroup secondRow;

	private TextView titleText;
	private LinearLayout noReservationRow;
	private LinearLayout distanceRow;
	private LinearLayout drivingTimeRow;
	private LinearLayout usageFuelRow;
	private LinearLayout fuelCostRow;
	private LinearLayout reservationStopRow;

	private TextView reservationStopLabel;

	private TextView usageTimeText;
	private TextView drivingTimeText;
	private TextView distanceLabel;
	private TextView distanceText;
	private TextView fuelLabel;
	private TextView fuelText;
	private TextView reservationTimeText;
	private TextView fuelCostText;

	/**
	 * Both cost views receive the same update call, so switching which one is visible needs no
	 * rebind.
	 */
	private RentParamsCostView costViewPlain;
	private RentParamsCostView costViewWithMoneyBox;

	private RentData rentData;

	// last text color passed to applyColors, reapplied on every bind
	private Integer textColor = null;

	// text colors from the layout, used when no base color was set
	private ColorStateList defaultReservationTimeColors;
	private ColorStateList defaultDistanceColors;

	public RentParamsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initViews();
	}

	private void initViews()
	{
		View rootView = inflate(getContext(), LayoutIds.rent_params_view, null);
		addView(rootView);

		timeRow = (ViewGroup) rootView.findViewById(ViewIds.rent_params_time_row);
		firstRow = (ViewGroup) rootView.findViewById(ViewIds.rent_params_first_row);
		secondRow = (ViewGroup) rootView.findViewById(ViewIds.rent_params_second_row);

		titleText = (TextView) rootView.findViewById(ViewIds.rent_params_title);
		noReservationRow = (LinearLayout) rootView.findViewById(ViewIds.rent_params_no_reservation_row);
		distanceRow = (LinearLayout) rootView.findViewById(ViewIds.rent_params_distance_row);
		drivingTimeRow = (LinearLayout) rootView.findViewById(ViewIds.rent_params_driving_time_row);
		usageFuelRow = (LinearLayout) rootView.findViewById(ViewIds.rent_params_fuel_row);
		fuelCostRow = (LinearLayout) rootView.findViewById(ViewIds.rent_params_fuel_cost_row);
		reservationStopRow = (LinearLayout) rootView.findViewById(ViewIds.rent_params_reservation_stop_row);

		reservationStopLabel = ((TextView) rootView.findViewById(ViewIds.rent_params_reservation_stop_label));

		usageTimeText = (TextView) rootView.findViewById(ViewIds.rent_params_usage_time);
		drivingTimeText = (TextView) rootView.findViewById(ViewIds.rent_params_driving_time);
		distanceLabel = (TextView) rootView.findViewById(ViewIds.rent_params_distance_label);
		distanceText = (TextView) rootView.findViewById(ViewIds.rent_params_distance);
		fuelLabel = (TextView) rootView.findViewById(ViewIds.rent_params_fuel_label);
		fuelText = (TextView) rootView.findViewById(ViewIds.rent_params_fuel);
		reservationTimeText = (TextView) rootView.findViewById(ViewIds.rent_params_reservation_time);
		fuelCostText = (TextView) rootView.findViewById(ViewIds.rent_params_fuel_cost);
		costViewPlain = (RentParamsCostView) rootView.findViewById(ViewIds.rent_params_cost_view);
		costViewWithMoneyBox = (RentParamsCostView) rootView.findViewById(ViewIds.rent_params_cost_view_money_box);

		// Read before the first bindRentData, whose applyColors call already uses them as the
		// fallback colours.
		defaultReservationTimeColors = reservationTimeText.getTextColors();
		defaultDistanceColors = distanceText.getTextColors();

		bindRentData(null, false, true);
	}

	/**
	 * Counts only direct children of the first row that are VISIBLE; INVISIBLE and GONE children
	 * are left out. showsPlainCost compares the count against three.
	 */
	private ArrayList<View> getVisibleViewsOnFirstRow()
	{
		ArrayList<View> visibleViews = new ArrayList<>();

		for (int j = 0; j < firstRow.getChildCount(); j++)
		{
			if (firstRow.getChildAt(j).getVisibility() == View.VISIBLE)
			{
				visibleViews.add(firstRow.getChildAt(j));
			}
		}

		return visibleViews;
	}

	public void setColorizeText(boolean colorizeText)
	{
		costViewPlain.setColorizeText(colorizeText);
		costViewWithMoneyBox.setColorizeText(colorizeText);
	}

	/**
	 * A null color keeps the last stored base colour rather than clearing it, which lets
	 * bindRentData pass textColor back in. Reservation time and distance then get color_warning
	 * when the reservation stop has passed or there is overlimit distance. Failing that they get
	 * the base colour, and failing that the layout colours.
	 */
	public void applyColors(Integer color, RentData rentData)
	{
		if (color != null)
		{
			textColor = color;

			costViewPlain.setTextColor(color);
			costViewWithMoneyBox.setTextColor(color);
			distanceText.setTextColor(color);
			fuelText.setTextColor(color);
			fuelCostText.setTextColor(color);
			usageTimeText.setTextColor(color);
			drivingTimeText.setTextColor(color);
			reservationTimeText.setTextColor(color);
			distanceText.setTextColor(color);
		}

		// True once ReservationStopDateTime is in the past, the same test that picks the overtime
		// label in bindRentData.
		boolean displayedRentIsReservation = rentData != null && rentData.ReservationStopDateTime != null && rentData.ReservationStopDateTime.isBeforeNow();

		if (displayedRentIsReservation)
		{
			reservationTimeText.setTextColor(getContext().getResources().getColor(ColorIds.color_warning));
		}
		else if (textColor != null)
		{
			reservationTimeText.setTextColor(textColor);
		}
		else
		{
			reservationTimeText.setTextColor(defaultReservationTimeColors);
		}

		boolean displayedRentExceedsDistance = rentData != null && rentData.OverlimitUsageDistance > 0;

		if (displayedRentExceedsDistance)
		{
			distanceText.setTextColor(getContext().getResources().getColor(ColorIds.color_warning));
		}
		else if (textColor != null)
		{
			distanceText.setTextColor(textColor);
		}
		else
		{
			distanceText.setTextColor(defaultDistanceColors);
		}
	}

	/**
	 * Rows that need data are hidden when rentData is null, and the two flags go to the cost views
	 * unchanged. Set the second row's visibility before calling, since the choice of cost view
	 * reads it.
	 */
	public void bindRentData(RentData rentData, boolean showLocationDiscount, boolean showUsageCost)
	{
		this.rentData = rentData;

		drivingTimeRow.setVisibility(View.GONE);

		// Stays as the placeholder unless usage has started, the reservation was consumed or the
		// rent is finished; in that case the driving time row also stays hidden.
		String usageTimeString = "...";

		if (rentData != null && (rentData.UsageStartDateTime != null || rentData.ReservationConsumedDateTime != null || rentData.isFinished()))
		{
			// Minutes become a zero-padded hours:minutes string: 135 gives 02:15, and 1500 gives
			// 25:00 because hours are not wrapped at 24.
			long hours = rentData.UserTimeInMin / 60;
			long minutes = rentData.UserTimeInMin % 60;

			usageTimeString = String.format("%02d", hours) + ":" + String.format("%02d", minutes);

			long drivingHours = rentData.UserDrivingTimeInMin / 60;
			long drivingMinutes = rentData.UserDrivingTimeInMin % 60;

			String drivingTimeString = String.format("%02d", drivingHours) + ":" + String.format("%02d", drivingMinutes);

			drivingTimeText.setText(drivingTimeString);
			// The driving row shows only for a non-zero driving time.
			drivingTimeRow.setVisibility(drivingHours > 0 || drivingMinutes > 0 ? View.VISIBLE : View.GONE);
		}

		usageTimeText.setText(usageTimeString);

		if (rentData != null)
		{
			distanceText.setText(rentData.getPaidDistanceString() + " " + getContext().getString(StringIds.distance_unit));
			distanceRow.setVisibility(View.VISIBLE);

			fuelCostText.setText(NumberFormats.formatWithUnit(getContext(), rentData.getFuelCostUnit(), StringIds.fuel_cost_unit));
			fuelCostRow.setVisibility(rentData.getFuelCostUnit() > 0 ? View.VISIBLE : View.GONE);
			// UsageFuel is divided by 1000 before formatting, so 2500 is formatted from 2.5; the
			// row shows only for a positive amount.
			fuelText.setText(NumberFormats.decimalFormat.format(rentData.UsageFuel / 1000.0f) + " " + getContext().getString(StringIds.fuel_unit));
			usageFuelRow.setVisibility(rentData.UsageFuel > 0 ? View.VISIBLE : View.GONE);

			if (rentData.ReservationStopDateTime != null && !rentData.isFinished())
			{
				reservationStopRow.setVisibility(View.VISIBLE);

				// A dayTime period from now to the stop, so whole days land in the days field and
				// no months or years are used.
				Period reservationStopPeriod = new Period(new DateTime(), rentData.ReservationStopDateTime, PeriodType.dayTime());

				boolean isRentReservation = rentData.ReservationStopDateTime.isBeforeNow();

				// Days are folded into hours and absolute values are taken. A stop 1 day 2 hours 5
				// minutes ahead shows 26:05, and a stop passed 40 minutes ago shows 00:40, with
				// the label telling which case it is.
				reservationTimeText.setText(
					String.format(
						"%02d",
						Math.abs(reservationStopPeriod.getDays() * 24 + reservationStopPeriod.getHours())) + ":"
						+ String.format("%02d", Math.abs(reservationStopPeriod.getMinutes())
					)
				);

				reservationStopLabel.setText(isRentReservation ? StringIds.reservation_overtime : StringIds.reservation_remaining);

				// This replaces the VISIBLE set above: the row stays shown only for a rent from a
				// future reservation.
				reservationStopRow.setVisibility(rentData.isFromFutureReservation() ? View.VISIBLE : View.GONE);
			}
			else
			{
				reservationStopRow.setVisibility(View.GONE);
			}

			// A non-private rent on an object that has a corporate rent shows no cost at all.
			if (BaseApplication.getInstance2().hasCorporateRentForObj(rentData.ObjId) && !rentData.isPrivate())
			{
				costViewPlain.setVisibility(View.GONE);
				costViewWithMoneyBox.setVisibility(View.GONE);
			}
			else
			{
				// The money box view is the default, and showsPlainCost swaps in the plain view.
				costViewWithMoneyBox.setVisibility(View.VISIBLE);

				if (showsPlainCost())
				{
					costViewPlain.setVisibility(View.VISIBLE);
					costViewWithMoneyBox.setVisibility(View.GONE);
				}

				costViewPlain.update(rentData, showLocationDiscount, showUsageCost);
				costViewWithMoneyBox.update(rentData, showLocationDiscount, showUsageCost);
			}

			// The no-reservation row shows exactly when the reservation stop row does not.
			noReservationRow.setVisibility(reservationStopRow.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
		else
		{
			noReservationRow.setVisibility(View.GONE);
			usageFuelRow.setVisibility(View.GONE);
			fuelCostRow.setVisibility(View.GONE);
			distanceRow.setVisibility(View.GONE);
			reservationStopRow.setVisibility(View.GONE);
			costViewPlain.setVisibility(View.GONE);
			costViewWithMoneyBox.setVisibility(View.GONE);
		}

		// Passing the stored textColor reapplies the base colour, then the warning colours for the
		// new data.
		applyColors(textColor, rentData);
	}

	public void setSecondRowVisible(boolean visible)
	{
		// Set first, because showsPlainCost reads this visibility.
		secondRow.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The cost views follow the same choice as in bindRentData: none without data or for a
		// non-private rent on an object with a corporate rent, otherwise exactly one of them.
		boolean hideCost = rentData == null || (BaseApplication.getInstance2().hasCorporateRentForObj(rentData.ObjId) && !rentData.isPrivate());
		boolean showPlain = !hideCost && showsPlainCost();
		costViewPlain.setVisibility(showPlain ? View.VISIBLE : View.GONE);
		costViewWithMoneyBox.setVisibility(hideCost || showPlain ? View.GONE : View.VISIBLE);
	}

	// bindRentData's choice of the plain cost view (see the comment there).
	private boolean showsPlainCost()
	{
		// Picks the plain view when the second row is hidden or the first row has fewer than three
		// visible children, and also either there is no money box payment or
		// hasMoneyBoxOnlyRentsForObj holds for the object. rentData must be non-null here, and
		// both callers check that first.
		return (secondRow.getVisibility() == View.GONE || getVisibleViewsOnFirstRow().size() < 3) &&
			(rentData.MoneyBoxPayment == 0 || BaseApplication.getInstance2().hasMoneyBoxOnlyRentsForObj(rentData.ObjId));
	}

	public void setShowMoneyBoxItemsIfExist(boolean showMoneyBoxItems)
	{
		costViewPlain.setShowMoneyBoxItemsIfExist(showMoneyBoxItems);
		costViewWithMoneyBox.setShowMoneyBoxItemsIfExist(showMoneyBoxItems);
	}

	/**
	 * An empty or null title hides the title view.
	 */
	public void setTitle(String title)
	{
		titleText.setText(title);
		titleText.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
	}

	public RentData getRentData()
	{
		return rentData;
	}
}
