/*
 * Shows one vehicle's fare summary for a single fare kind inside a fixed layout. The constructor
 * inflates that layout, caches its child views and applies the compact, unselected look. bindData
 * fills the texts and shows or hides rows for the chosen fare kind, builds the cancellation text,
 * arranges the two main groups side by side or stacked, and sets their top margins.
 * setExtendedView, setCustomTitle and setCompany store state that bindData reads, so call them
 * before bindData. setCompany itself reads the bound data, so it needs a prior bindData.
 * setSelected changes only the background, padding, title icon and text and icon tint.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.res.StringIds;
import app.res.ColorIds;
import res.AttrIds;
import app.res.DrawableIds;

import display.DensityUtils;
import app.bitmap.ThemeResources;
import app.errors.ClientObjTextHelper;
import formatting.NumberFormats;
import app.base2.BaseApplication;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData.FareKinds;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientShipmentCancelPolicyData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

/**
 * All child views are looked up once in initViews and reused on every bind. Each bind overwrites
 * texts and visibilities in place, so a row that a fare branch does not touch keeps whatever the
 * previous bind or the layout gave it.
 */
public class ReservationCostView extends FrameLayout {
    /**
     * Kept so that bindData can reapply the brand title and logo after it resets the title.
     */
    private ClientSimpleCompanyData company;
    private CompanyImageView companyLogo;
    private FrameLayout root;
    private LinearLayout container;
    private ViewGroup leftGroup;
    private ViewGroup rightGroup;
    /**
     * group3, group4 and group5 only receive the shared top margin at the end of bindData; nothing
     * else reads them.
     */
    private ViewGroup group3;
    private ViewGroup group4;
    private ViewGroup group5;
    private LinearLayout usageRow;
    private LinearLayout parkingRow;
    private LinearLayout dailyRow;
    private LinearLayout returnRow;
    private LinearLayout distanceRow;
    private LinearLayout cancelRow;
    private LinearLayout minRow;
    private LinearLayout fuelRow;
    private TextView titleView;
    private TextView usageKmView;
    /**
     * Holds the main time rate in every fare kind: per minute for Standard and TimeAndFuel, per
     * hour for Hourly, and per day, week or month for the period kinds.
     */
    private TextView usageHourView;
    /**
     * Shows the maximum daily cost for Standard and TimeAndFuel, and the return delay cost for
     * Hourly.
     */
    private TextView parkingHourView;
    /**
     * Shows the parking rate per minute in Standard and TimeAndFuel.
     */
    private TextView dailyMaxView;
    private TextView distanceView;
    private TextView noteView;
    private TextView minCostView;
    private TextView extraLabelView;
    private TextView kmExtraView;
    /**
     * Long description of the fare. It is shown only in extended mode, except in branches that do
     * not set its visibility.
     */
    private TextView fuelCostView;
    private TextView parkingFuelView;
    /**
     * Detail line for the maximum daily cost, or for the return delay cost in Hourly.
     */
    private TextView dailyFuelView;
    private TextView distanceDetailView;
    private TextView minimumView;
    /**
     * Shows either the minimum cost of usage or the assembled cancellation policy list, whichever
     * bindData writes last.
     */
    private TextView cancelPolicyView;
    private TextView minCostDetailView;
    private ImageView selectedIcon;
    private ImageView iconUsage;
    private ImageView iconParking;
    private ImageView iconDaily;
    private ImageView iconReturn;
    private ImageView iconDistance;
    private ImageView iconCancel;
    private ImageView iconFuel;
    private ImageView iconInfo;
    private DrivingStyleDiscountView discountView;

    private ClientObjDataExtended objData;
    private FareKinds fareKind;
    private String customTitle;
    /**
     * Read by bindData to decide which detail lines appear, and by setSelected to pick the tint.
     * Changing it does not rebind.
     */
    private boolean extendedView;
    /**
     * Only affects vertical padding in setSelected.
     */
    private boolean enlargeSelected;
    private boolean selected;

    public ReservationCostView(Context context) {
        super(context);
        initViews();
    }

    /**
     * A negative CancelToMinutes means minutes before the reservation. Whole days are preferred
     * over hours, and hours over minutes, but a unit is used only when the count is above 1.
     * Example: -2880 gives 2 days, -1440 gives 24 hours, and -60 gives 60 minutes. Zero or any
     * positive value falls through every test and yields the cancel-at-any-time text. The value is
     * unboxed, so callers must ensure it is non-null, as bindData does.
     */
    private String formatCancelWindow(ClientShipmentCancelPolicyData cancelData) {
        if (cancelData.CancelToMinutes % (24 * 60) == 0 && (-cancelData.CancelToMinutes / (24 * 60)) > 1)
            return " " + getContext().getString(StringIds.cancel_before).toLowerCase() + " " + (-cancelData.CancelToMinutes / (24 * 60)) + " " + getContext().getString(StringIds.days).toLowerCase();
        else if (cancelData.CancelToMinutes % 60 == 0 && (-cancelData.CancelToMinutes / 60) > 1)
            return " " + getContext().getString(StringIds.cancel_before).toLowerCase() + " " + (-cancelData.CancelToMinutes / 60) + " " + getContext().getString(StringIds.hours).toLowerCase();
        else if (cancelData.CancelToMinutes < 0)
            return " " + getContext().getString(StringIds.cancel_before).toLowerCase() + " " + (-cancelData.CancelToMinutes) + " " + getContext().getString(StringIds.minutes).toLowerCase();

        else return " " + getContext().getString(StringIds.cancel_at_any_time).toLowerCase() + " ";
    }

    /**
     * Counts direct children with VISIBLE only; INVISIBLE and GONE children are not counted, and
     * nested descendants are ignored.
     */
    private int countVisibleChildren(ViewGroup group) {
        int cnt = 0;
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i).getVisibility() == VISIBLE)
                cnt++;
        return cnt;
    }

    private void initViews() {
        // No parent is passed, so the inflated root's own layout attributes are not applied.
        // addView below gives it this FrameLayout's default layout params instead.
        View v = View.inflate(getContext(), LayoutIds.view_reservation_cost, null);

        root = v.findViewById(ViewIds.root);
        container = v.findViewById(ViewIds.container);
        leftGroup = v.findViewById(ViewIds.left_group);
        rightGroup = v.findViewById(ViewIds.right_group);
        group3 = v.findViewById(ViewIds.group_3);
        group4 = v.findViewById(ViewIds.group_4);
        group5 = v.findViewById(ViewIds.group_5);

        usageRow = v.findViewById(ViewIds.usage_row);
        parkingRow = v.findViewById(ViewIds.parking_row);
        dailyRow = v.findViewById(ViewIds.daily_row);
        returnRow = v.findViewById(ViewIds.return_row);
        distanceRow = v.findViewById(ViewIds.distance_row);
        cancelRow = v.findViewById(ViewIds.cancel_row);
        minRow = v.findViewById(ViewIds.min_row);
        fuelRow = v.findViewById(ViewIds.fuel_row);

        companyLogo = v.findViewById(ViewIds.company_logo);
        selectedIcon = v.findViewById(ViewIds.selected_icon);
        titleView = v.findViewById(ViewIds.title);
        iconUsage = v.findViewById(ViewIds.icon_usage);
        usageKmView = v.findViewById(ViewIds.usage_km);
        iconParking = v.findViewById(ViewIds.icon_parking);
        usageHourView = v.findViewById(ViewIds.usage_hour);
        iconDaily = v.findViewById(ViewIds.icon_daily);
        dailyMaxView = v.findViewById(ViewIds.daily_max);
        iconReturn = v.findViewById(ViewIds.icon_return);
        parkingHourView = v.findViewById(ViewIds.parking_hour);
        iconDistance = v.findViewById(ViewIds.icon_distance);
        distanceView = v.findViewById(ViewIds.distance);
        discountView = v.findViewById(ViewIds.discount);
        // The discount view always uses its extended presentation here; this view only decides
        // whether it is visible.
        discountView.setIsExtendedView(true);
        extraLabelView = v.findViewById(ViewIds.extra_label);
        noteView = v.findViewById(ViewIds.note);
        minCostView = v.findViewById(ViewIds.min_cost);
        kmExtraView = v.findViewById(ViewIds.km_extra);
        fuelCostView = v.findViewById(ViewIds.fuel_cost);
        parkingFuelView = v.findViewById(ViewIds.parking_fuel);
        dailyFuelView = v.findViewById(ViewIds.daily_fuel);
        distanceDetailView = v.findViewById(ViewIds.distance_detail);
        minimumView = v.findViewById(ViewIds.minimum);
        iconCancel = v.findViewById(ViewIds.icon_cancel);
        cancelPolicyView = v.findViewById(ViewIds.cancel_policy);
        iconInfo = v.findViewById(ViewIds.icon_info);
        iconFuel = v.findViewById(ViewIds.icon_fuel);
        minCostDetailView = v.findViewById(ViewIds.min_cost_detail);

        addView(v);

        // Every cached field must be assigned before these calls because both touch the views.
        // setExtendedView calls setSelected again, so gravity and tint end up consistent with both
        // flags false.
        setSelected(false);
        setExtendedView(false);
    }

    /**
     * objData must be non-null, as it is dereferenced throughout. extendedView and customTitle are
     * read here, so set them first. If fareKind matches no branch, only the fuel row, cancellation
     * text, group layout and margins are updated. Ends by reapplying any stored company, which may
     * replace the title.
     */
    public void bindData(ClientObjDataExtended objData, FareKinds fareKind) {
        this.objData = objData;
        this.fareKind = fareKind;

        // The title starts as the custom title. Each branch replaces it with a fare-specific title
        // only when no custom title is set.
        titleView.setText(customTitle);
        // Only WeekDailyWithFuelFee and MonthDailyWithFuelFee change these: they reveal the fuel
        // row and use a 2dp margin in compact mode. Every other kind keeps the row hidden and an
        // 8dp margin.
        boolean hideFuelGroup = true;
        int marginTop = 8;
        // Title rule: both the per-km and per-hour costs above zero gives the distance-and-time
        // title. Only per-hour above zero gives the time title. Anything else, including both
        // zero, gives the distance title.
        if (fareKind == FareKinds.Standard) {
            if (customTitle == null) {
                if (objData.GroupUsageCostPerKilometer > 0 && this.objData.GroupUsageCostPerHour > 0)
                    titleView.setText(StringIds.title_usage_distance_and_time);
                else if (this.objData.GroupUsageCostPerHour > 0)
                    titleView.setText(StringIds.title_usage_time);
                else
                    titleView.setText(StringIds.title_usage_distance);
            }

            // The per-km text is set even when the row is hidden; row visibility depends only on
            // the per-km cost being above zero.
            usageKmView.setText(NumberFormats.formatRate(getContext(), objData.GroupUsageCostPerKilometer, StringIds.per_km));
            kmExtraView.setVisibility(extendedView && objData.GroupUsageCostPerKilometer > 0 ? VISIBLE : GONE);
            usageRow.setVisibility(objData.GroupUsageCostPerKilometer > 0 ? VISIBLE : GONE);
            // The hourly cost is divided by 60 so that it can be labelled per minute.
            usageHourView.setText(NumberFormats.formatRate(getContext(), objData.GroupUsageCostPerHour / 60, StringIds.per_minute));
            fuelCostView.setVisibility(extendedView ? VISIBLE : GONE);
            // The parking row's visibility follows the usage cost per hour, not the parking cost.
            parkingRow.setVisibility(objData.GroupUsageCostPerHour > 0 ? VISIBLE : GONE);
            dailyMaxView.setText(NumberFormats.formatRate(getContext(), objData.GroupParkingCostPerHour / 60, StringIds.per_minute));
            // Always shown for Standard, even when the parking cost is zero; only its extended
            // detail line depends on the parking cost.
            dailyMaxView.setVisibility(VISIBLE);
            parkingFuelView.setVisibility(extendedView && objData.GroupParkingCostPerHour > 0 ? VISIBLE : GONE);
            parkingHourView.setText(getContext().getString(StringIds.max_daily_cost, NumberFormats.formatCost(this.objData.GroupMaxDailyTimeCost)));
            returnRow.setVisibility(this.objData.GroupMaxDailyTimeCost > 0 ? VISIBLE : GONE);
            // The long description embeds the object label from ClientObjTextHelper with fixed
            // arguments 4, true and false.
            fuelCostView.setText(getContext().getString(StringIds.standard_cost_description, ClientObjTextHelper.getClientObjLabel(getContext(), objData, 4, true, false)));

            dailyFuelView.setText(getContext().getString(StringIds.max_daily_cost_detail, NumberFormats.formatCost(objData.GroupMaxDailyTimeCost)));
            dailyFuelView.setVisibility(extendedView && this.objData != null && this.objData.GroupMaxDailyTimeCost > 0 ? VISIBLE : GONE);

            // When the application reports showsTutorial, the detail text also carries a fixed
            // minimum rate of 0.01 per minute. Otherwise only the parking rate is inserted.
            parkingFuelView.setText(BaseApplication.getInstance2().showsTutorial() ? getContext().getResources().getString(StringIds.parking_cost_detail_with_minimum, NumberFormats.formatRate(getContext(), objData.GroupParkingCostPerHour / 60, StringIds.per_minute), NumberFormats.formatRate(getContext(), 0.01, StringIds.per_minute)) :
                    getContext().getResources().getString(StringIds.parking_cost_detail, NumberFormats.formatRate(getContext(), objData.GroupParkingCostPerHour / 60, StringIds.per_minute)));

            discountView.setVisibility(extendedView && objData.GroupDrivingStyleDepositDiscount > 0 ? VISIBLE : GONE);

            // Standard never shows the distance row; per-km pricing is shown in the usage row
            // instead.
            distanceRow.setVisibility(GONE);
            minCostView.setText(NumberFormats.formatCost(this.objData.GroupMinCostOfUsage) + " " + getContext().getString(StringIds.min_cost_suffix).toLowerCase());
            minCostDetailView.setText(getContext().getString(StringIds.min_cost_detail, NumberFormats.formatCost(this.objData.GroupMinCostOfUsage)));
            minCostDetailView.setVisibility(extendedView ? VISIBLE : GONE);
            // Shown only when a minimum cost exists and the application allows card payment. The
            // extended detail text is prepared regardless.
            minRow.setVisibility(objData.GroupMinCostOfUsage > 0 && BaseApplication.getInstance2().allowsCardPayment() ? VISIBLE : GONE);

        } else if (fareKind == FareKinds.TimeAndFuel) {
            // TimeAndFuel uses the WithFuel cost fields throughout. The parking, daily and return
            // rows are not touched here, so they keep their previous visibility.
            if (customTitle == null)
                titleView.setText(StringIds.title_time_and_fuel);

            usageRow.setVisibility(GONE);
            // Appends "+ fuel" to the per-minute rate, except for electric objects.
            usageHourView.setText(NumberFormats.formatRate(getContext(), objData.GroupUsageCostPerHourWithFuel / 60, StringIds.per_minute) +
                    (objData.isElectric() ? "" : " + " + getContext().getString(StringIds.fuel).toLowerCase()));
            dailyMaxView.setText(NumberFormats.formatRate(getContext(), objData.GroupParkingCostPerHourWithFuel / 60, StringIds.per_minute));
            parkingHourView.setText(getContext().getString(StringIds.max_daily_cost_with_fuel, NumberFormats.formatCost(objData.GroupMaxDailyTimeCostWithFuel)));
            // The daily detail visibility is set here and its text a few lines below; both depend
            // on the max daily cost with fuel.
            dailyFuelView.setVisibility(extendedView && objData.GroupMaxDailyTimeCostWithFuel > 0 ? VISIBLE : GONE);
            fuelCostView.setText(getContext().getString(StringIds.time_and_fuel_description, ClientObjTextHelper.getClientObjLabel(getContext(), objData, 4, true, false)));
            fuelCostView.setVisibility(extendedView ? VISIBLE : GONE);
            parkingFuelView.setText(getContext().getResources().getString(StringIds.parking_cost_detail, NumberFormats.formatRate(getContext(), objData.GroupParkingCostPerHourWithFuel / 60, StringIds.per_minute)));
            parkingFuelView.setVisibility(extendedView && objData.GroupParkingCostPerHourWithFuel > 0 ? VISIBLE : GONE);
            dailyFuelView.setText(getContext().getString(StringIds.max_daily_cost_with_fuel_detail, NumberFormats.formatCost(objData.GroupMaxDailyTimeCostWithFuel)));
            // Discount, distance and minimum-cost rows are not used for this fare kind.
            discountView.setVisibility(GONE);
            distanceRow.setVisibility(GONE);
            minRow.setVisibility(GONE);
        } else if (fareKind == FareKinds.Hourly) {
            if (customTitle == null)
                titleView.setText(StringIds.title_hourly);
            usageRow.setVisibility(GONE);

            // A reduced hourly cost of zero means a single hourly rate. Otherwise the text names
            // the normal rate, the hour count after which the reduced rate applies, and the
            // reduced rate. In all four texts, toLowerCase applies only to the parenthesised fuel
            // suffix, not to the rate text. The suffix is added only when the fuel unit cost is
            // above zero and the object is not electric.
            if (objData.GroupReducedHourlyTimeCost == 0) {
                usageHourView.setText(NumberFormats.formatHourlyRate(getContext(), objData.GroupHourlyTimeCost, StringIds.per_hour) + (objData.GroupFuelCostUnit > 0 && !objData.isElectric() ? " + " + getContext().getString(StringIds.fuel) : "").toLowerCase());
                fuelCostView.setText(getContext().getString(StringIds.hourly_cost_detail, NumberFormats.formatCost(objData.GroupHourlyTimeCost)) + (objData.GroupFuelCostUnit > 0 && !objData.isElectric() ? " + " + getContext().getString(StringIds.fuel) : "").toLowerCase());
            } else {
                usageHourView.setText(getContext().getString(StringIds.reduced_hourly_cost, NumberFormats.formatCostWithUnit(objData.GroupHourlyTimeCost, getContext().getString(StringIds.per_hour)), objData.GroupReducedHourlyTimeCostAfter + "", NumberFormats.formatCostWithUnit(objData.GroupReducedHourlyTimeCost, getContext().getString(StringIds.per_hour))) + (objData.GroupFuelCostUnit > 0 && !objData.isElectric() ? " + " + getContext().getString(StringIds.fuel) : "").toLowerCase());
                fuelCostView.setText(getContext().getString(StringIds.reduced_hourly_cost_detail, objData.GroupReducedHourlyTimeCostAfter + getContext().getString(StringIds.hour_suffix), NumberFormats.formatCostWithUnit(objData.GroupHourlyTimeCost, getContext().getString(StringIds.per_hour)), NumberFormats.formatCostWithUnit(objData.GroupReducedHourlyTimeCost, getContext().getString(StringIds.per_hour))) + (objData.GroupFuelCostUnit > 0 && !objData.isElectric() ? " + " + getContext().getString(StringIds.fuel) : "").toLowerCase());
            }

            // Return delay text: the formatted return delay hourly cost, followed by " + " and a
            // per-hour amount only when GroupReturnDelayCostPerHour is above zero. Example shape:
            // a flat amount, or a flat amount plus an amount per hour.
            String rmPanHr = NumberFormats.formatCost(objData.GroupReturnDelayHourlyCost) + (objData.GroupReturnDelayCostPerHour > 0 ? " + " + NumberFormats.formatCostWithUnit(objData.GroupReturnDelayCostPerHour, getContext().getString(StringIds.per_hour)) : "");

            parkingHourView.setText(getContext().getString(StringIds.return_delay_cost, rmPanHr));
            dailyFuelView.setText(getContext().getString(StringIds.return_delay_cost_detail, rmPanHr));
            dailyFuelView.setVisibility(extendedView ? VISIBLE : GONE);
            // The row depends only on the return delay hourly cost; the per-hour addition alone
            // does not show it.
            returnRow.setVisibility(objData.GroupReturnDelayHourlyCost > 0 ? VISIBLE : GONE);
            distanceView.setText(getContext().getString(StringIds.hourly_distance_cost, NumberFormats.formatRateLabel(getContext(), objData.GroupHourlyCostPerKilometer, getContext().getString(StringIds.per_km))));
            // The detail states the included distance, joined with the per-km label, and the rate
            // charged per km beyond it.
            distanceDetailView.setText(getContext().getString(StringIds.hourly_distance_cost_detail, objData.GroupDistanceIncludedInHourlyCost + " " + getContext().getString(StringIds.per_km), NumberFormats.formatRateLabel(getContext(), objData.GroupHourlyCostPerKilometer, getContext().getString(StringIds.per_km))));
            // The distance row appears only when a per-km cost beyond the included distance
            // exists.
            distanceRow.setVisibility(objData.GroupHourlyCostPerKilometer > 0 ? VISIBLE : GONE);
            dailyRow.setVisibility(GONE);
            fuelCostView.setVisibility(extendedView ? VISIBLE : GONE);
            discountView.setVisibility(GONE);
            minRow.setVisibility(GONE);
        } else if (fareKind == FareKinds.DailyWithFuelFee ||
                fareKind == FareKinds.WeeklyWithFuelFee ||
                fareKind == FareKinds.MonthlyWithFuelFee ||
                fareKind == FareKinds.WeekDailyWithFuelFee ||
                fareKind == FareKinds.MonthDailyWithFuelFee ||
                fareKind == FareKinds.MonthlyNoFuelFee) {
            // The six period fare kinds share one rendering and differ only in the values chosen
            // below. The two flags set to -1 mean "no text to set"; only the week-daily and
            // month-daily kinds give them string ids.
            double timeCost;
            double distanceCostPer;
            double distanceIncludedInCost;
            int distanceUnitFlag;
            int titleFlag;
            int timeUnitFlag;
            int separatorLineFlag;
            int minimumLineFlag;

            // The effective minimum starts as the general minimum cost and is raised to the
            // kind-specific minimum if that is larger. Example: a general minimum of 50 with a
            // daily minimum of 80 gives 80, and a daily minimum of 30 keeps 50.
            double minCostOfUsage = this.objData.GroupMinCostOfUsage;

            if (fareKind == FareKinds.DailyWithFuelFee) {
                titleFlag = StringIds.title_daily;
                timeUnitFlag = StringIds.per_day;
                timeCost = objData.GroupDailyTimeCostWithFuelFee;
                distanceUnitFlag = StringIds.km_per_day;
                distanceCostPer = this.objData.GroupDailyCostPerKilometer;
                distanceIncludedInCost = this.objData.GroupDistanceIncludedInDailyCost;
                separatorLineFlag = -1;
                minimumLineFlag = -1;

                if (this.objData.GroupMinDailyWithFuelFeeCostOfUsage > minCostOfUsage)
                    minCostOfUsage = this.objData.GroupMinDailyWithFuelFeeCostOfUsage;
            } else if (fareKind == FareKinds.WeeklyWithFuelFee) {
                titleFlag = StringIds.title_weekly;
                timeUnitFlag = StringIds.per_week;
                timeCost = objData.GroupWeeklyTimeCostWithFuelFee;
                distanceUnitFlag = StringIds.km_per_week;
                distanceCostPer = this.objData.GroupWeeklyCostPerKilometer;
                distanceIncludedInCost = this.objData.GroupDistanceIncludedInWeeklyCost;
                separatorLineFlag = -1;
                minimumLineFlag = -1;

                if (this.objData.GroupMinWeeklyWithFuelFeeCostOfUsage > minCostOfUsage)
                    minCostOfUsage = this.objData.GroupMinWeeklyWithFuelFeeCostOfUsage;
            } else if (fareKind == FareKinds.MonthlyWithFuelFee) {
                titleFlag = StringIds.title_monthly;
                timeUnitFlag = StringIds.per_month;
                timeCost = objData.GroupMonthlyTimeCostWithFuelFee;
                distanceUnitFlag = StringIds.km_per_month;
                distanceCostPer = this.objData.GroupMonthlyCostPerKilometer;
                distanceIncludedInCost = this.objData.GroupDistanceIncludedInMonthlyCost;
                separatorLineFlag = -1;
                minimumLineFlag = -1;

                if (this.objData.GroupMinMonthlyWithFuelFeeCostOfUsage > minCostOfUsage)
                    minCostOfUsage = this.objData.GroupMinMonthlyWithFuelFeeCostOfUsage;
            } else if (fareKind == FareKinds.WeekDailyWithFuelFee) {
                titleFlag = StringIds.title_week_daily;
                timeUnitFlag = StringIds.per_week;
                timeCost = objData.GroupWeekDailyTimeCostWithFuelFee;
                distanceUnitFlag = StringIds.km_per_week;
                distanceCostPer = this.objData.GroupWeekDailyCostPerKilometer;
                distanceIncludedInCost = this.objData.GroupDistanceIncludedInWeekDailyCost;
                // The label text depends on extendedView at bind time, so toggling extended mode
                // later does not change it until the next bind.
                separatorLineFlag = extendedView ? StringIds.daily_label_extended : StringIds.week_daily_label;
                minimumLineFlag = StringIds.week_daily_minimum;
                if (this.objData.GroupMinWeekDailyWithFuelFeeCostOfUsage > minCostOfUsage)
                    minCostOfUsage = this.objData.GroupMinWeekDailyWithFuelFeeCostOfUsage;
                hideFuelGroup = false;
                marginTop = extendedView ? 8 : 2;

            } else if (fareKind == FareKinds.MonthDailyWithFuelFee) {
                titleFlag = StringIds.title_month_daily;
                timeUnitFlag = StringIds.per_month;
                timeCost = objData.GroupMonthDailyTimeCostWithFuelFee;
                distanceUnitFlag = StringIds.km_per_month;
                distanceCostPer = this.objData.GroupMonthDailyCostPerKilometer;
                distanceIncludedInCost = this.objData.GroupDistanceIncludedInMonthDailyCost;
                separatorLineFlag = extendedView ? StringIds.daily_label_extended : StringIds.month_daily_label;
                minimumLineFlag = StringIds.month_daily_minimum;
                if (this.objData.GroupMinMonthDailyWithFuelFeeCostOfUsage > minCostOfUsage)
                    minCostOfUsage = this.objData.GroupMinMonthDailyWithFuelFeeCostOfUsage;
                hideFuelGroup = false;
                marginTop = extendedView ? 8 : 2;

            } else if (fareKind == FareKinds.MonthlyNoFuelFee) {
                titleFlag = StringIds.title_monthly_no_fuel_fee;
                timeUnitFlag = StringIds.per_month;
                timeCost = objData.GroupMonthlyNoFuelFeeTimeCost;
                distanceUnitFlag = StringIds.km_per_month;
                distanceCostPer = this.objData.GroupMonthlyNoFuelFeeCostPerKilometer;
                distanceIncludedInCost = this.objData.GroupDistanceIncludedInMonthlyNoFuelFeeCost;
                separatorLineFlag = -1;
                minimumLineFlag = -1;

                if (this.objData.GroupMinMonthlyNoFuelFeeCostOfUsage > minCostOfUsage)
                    minCostOfUsage = this.objData.GroupMinMonthlyNoFuelFeeCostOfUsage;
            } else {
                titleFlag = 0;
                timeUnitFlag = 0;
                timeCost = 0;
                distanceUnitFlag = 0;
                distanceCostPer = 0;
                distanceIncludedInCost = 0;
                separatorLineFlag = -1;
                minimumLineFlag = -1;
            }

            if (customTitle == null)
                titleView.setText(titleFlag);

            // Period kinds show only the time cost, fuel and distance information, so the usage,
            // daily and return rows are hidden.
            usageRow.setVisibility(GONE);
            dailyRow.setVisibility(GONE);
            returnRow.setVisibility(GONE);
            // "+ fuel fee" is appended unless the object is electric or the kind is
            // MonthlyNoFuelFee, which has no fuel fee.
            usageHourView.setText(NumberFormats.formatCostWithUnit(timeCost, getContext().getString(timeUnitFlag)) + ((!objData.isElectric() && fareKind != FareKinds.MonthlyNoFuelFee) ? " + " + getContext().getString(StringIds.fuel_fee).toLowerCase() : ""));
            // The description is the electric text for electric objects, otherwise the no-fuel-fee
            // text for MonthlyNoFuelFee, otherwise the fuel-fee text. The rate argument is the
            // fuel unit cost times ObjFuelUseMixed divided by 100. For example, a unit cost of 6
            // and a use of 7 gives 0.42. The 100d forces floating-point division.
            fuelCostView.setText(getContext().getString(objData.isElectric() ? StringIds.electric_cost_description : (fareKind == FareKinds.MonthlyNoFuelFee ? StringIds.no_fuel_fee_cost_description : StringIds.fuel_fee_cost_description),
                    getContext().getString(timeUnitFlag).toLowerCase(),
                    NumberFormats.formatRate(getContext(), objData.GroupFuelCostUnit * (objData.ObjFuelUseMixed) / 100d, 0)));
            fuelCostView.setVisibility(extendedView ? VISIBLE : GONE);
            discountView.setVisibility(GONE);
            distanceRow.setVisibility(VISIBLE);

            // Three cases for the distance text. An included distance above zero gives the
            // included amount with its period unit, plus the per-km rate beyond it. With no
            // included distance, a zero rate gives the free-distance texts. Otherwise the plain
            // per-km rate is used.
            if(distanceIncludedInCost > 0) {
                distanceView.setText(getContext().getString(StringIds.distance_included,
                        NumberFormats.numberFormat.format(distanceIncludedInCost) + " " + getContext().getString(distanceUnitFlag)));
                distanceDetailView.setText(getContext().getString(StringIds.distance_included_detail,
                        NumberFormats.numberFormat.format(distanceIncludedInCost) + " " + getContext().getString(distanceUnitFlag),
                        NumberFormats.formatCostWithUnit(distanceCostPer, "km")));
            } else {
                if(distanceCostPer == 0) {
                    distanceView.setText(StringIds.distance_free);
                    distanceDetailView.setText(StringIds.distance_free_detail);
                } else {
                    distanceView.setText(NumberFormats.formatRate(getContext(), distanceCostPer, StringIds.per_km));
                    distanceDetailView.setText(getContext().getString(StringIds.distance_cost_detail, NumberFormats.formatCost(distanceCostPer)));
                }
            }
            distanceDetailView.setVisibility(extendedView ? VISIBLE : GONE);
            minimumView.setVisibility(extendedView ? VISIBLE : GONE);
            minRow.setVisibility(GONE);

            // The > 0 test skips the -1 sentinel. In that case extraLabelView and minimumView keep
            // their previous text.
            if (separatorLineFlag > 0)
                extraLabelView.setText(separatorLineFlag);
            if (minimumLineFlag > 0)
                minimumView.setText(minimumLineFlag);

            // For period kinds the minimum cost line reuses cancelPolicyView. If cancellation
            // policies exist, the block after this branch overwrites the text.
            cancelPolicyView.setText(getContext().getString(StringIds.min_cost_of_usage, NumberFormats.formatCost(minCostOfUsage)));
            cancelRow.setVisibility(extendedView && minCostOfUsage > 0 ? VISIBLE : GONE);
        }

        fuelRow.setVisibility(hideFuelGroup ? GONE : VISIBLE);
        // When policies exist, each entry with a CancelToMinutes value becomes a window plus
        // percent text ending in ",\n". Every entry found after the first is lowercased; the
        // position is looked up with indexOf, so an entry equal to the first one counts as first.
        // An entry without CancelToMinutes appends the default text with the raw percent. Example:
        // a policy of -2880 at 50% followed by a default one at 100% gives a "before 2 days" line,
        // then the default text.
        if (objData.ClientCostData != null && objData.ClientCostData.CancelPolicies != null && objData.ClientCostData.CancelPolicies.size() > 0) {
            String cancelPolicyText = "";
            for (ClientShipmentCancelPolicyData clientShipmentCancelPolicyData : objData.ClientCostData.CancelPolicies) {
                if (clientShipmentCancelPolicyData.CancelToMinutes != null) {
                    String cancelText = getContext().getString(StringIds.cancel_policy_entry,
                            formatCancelWindow(clientShipmentCancelPolicyData),
                            NumberFormats.percentFormat.format(clientShipmentCancelPolicyData.CancelReservationCostPercent) + "%") + ",\n";
                    if (objData.ClientCostData.CancelPolicies.indexOf(clientShipmentCancelPolicyData) != 0)
                        cancelText = cancelText.toLowerCase();
                    cancelPolicyText += cancelText;
                } else
                    cancelPolicyText += " " + getContext().getString(StringIds.cancel_policy_default, clientShipmentCancelPolicyData.CancelReservationCostPercent + "%").toLowerCase();
            }

            cancelPolicyView.setText(cancelPolicyText);
            // Only the text view is made visible here; the cancel row keeps the visibility set
            // earlier in this bind or by a previous one.
            cancelPolicyView.setVisibility(VISIBLE);
        } else if (fareKind != FareKinds.DailyWithFuelFee &&
                fareKind != FareKinds.WeeklyWithFuelFee &&
                fareKind != FareKinds.MonthlyWithFuelFee &&
                fareKind != FareKinds.WeekDailyWithFuelFee &&
                fareKind != FareKinds.MonthDailyWithFuelFee &&
                fareKind != FareKinds.MonthlyNoFuelFee) {
            cancelPolicyView.setText(getContext().getString(StringIds.min_cost_of_usage, NumberFormats.formatCost(objData.GroupMinCostOfUsage)));
            cancelRow.setVisibility(extendedView && this.objData.GroupMinCostOfUsage > 0 ? VISIBLE : GONE);
        }

        // The discount view receives the data even when it is hidden.
        discountView.setObjData(objData);

        LinearLayout.LayoutParams leftGroupLayoutParams = (LinearLayout.LayoutParams) leftGroup.getLayoutParams();
        LinearLayout.LayoutParams rightGroupLayoutParams = (LinearLayout.LayoutParams) rightGroup.getLayoutParams();
        // This must run after the branches because it counts the visibilities they just set.
        // Exactly two visible direct children across both groups, for example one in each, puts
        // the groups side by side at equal weight. Any other total stacks them at full width.
        if (countVisibleChildren(leftGroup) + countVisibleChildren(rightGroup) == 2) {
            container.setOrientation(LinearLayout.HORIZONTAL);
            leftGroupLayoutParams.width = 0;
            leftGroupLayoutParams.weight = 1;
            rightGroupLayoutParams.width = 0;
            rightGroupLayoutParams.weight = 1;
        } else {
            container.setOrientation(LinearLayout.VERTICAL);
            leftGroupLayoutParams.width = LayoutParams.MATCH_PARENT;
            leftGroupLayoutParams.weight = 0;
            rightGroupLayoutParams.width = LayoutParams.MATCH_PARENT;
            rightGroupLayoutParams.weight = 0;
        }
        leftGroup.setLayoutParams(leftGroupLayoutParams);
        rightGroup.setLayoutParams(rightGroupLayoutParams);

        // marginTop is in dp (8, or 2 for compact week-daily and month-daily) and is converted to
        // pixels once. The same margin is applied to all five groups.
        int topMarginPx = (int) DensityUtils.dpToPx(marginTop, getContext());
        LinearLayout.LayoutParams leftGroupLayoutParamsTop = (LinearLayout.LayoutParams) leftGroup.getLayoutParams();
        leftGroupLayoutParamsTop.topMargin = topMarginPx;
        leftGroup.setLayoutParams(leftGroupLayoutParamsTop);

        LinearLayout.LayoutParams rightGroupLayoutParamsTop = (LinearLayout.LayoutParams) rightGroup.getLayoutParams();
        rightGroupLayoutParamsTop.topMargin = topMarginPx;
        rightGroup.setLayoutParams(rightGroupLayoutParamsTop);

        LinearLayout.LayoutParams group3LayoutParamsTop = (LinearLayout.LayoutParams) group3.getLayoutParams();
        group3LayoutParamsTop.topMargin = topMarginPx;
        group3.setLayoutParams(group3LayoutParamsTop);

        LinearLayout.LayoutParams group4LayoutParamsTop = (LinearLayout.LayoutParams) group4.getLayoutParams();
        group4LayoutParamsTop.topMargin = topMarginPx;
        group4.setLayoutParams(group4LayoutParamsTop);

        LinearLayout.LayoutParams group5LayoutParamsTop = (LinearLayout.LayoutParams) group5.getLayoutParams();
        group5LayoutParamsTop.topMargin = topMarginPx;
        group5.setLayoutParams(group5LayoutParamsTop);

        // The branches above reset the title, so the brand title and logo are reapplied whenever a
        // company was set earlier.
        if (company != null)
            setCompany(company);
    }

    /**
     * Needs a prior bindData, because it reads objData and fareKind; switching on a null fareKind
     * throws. The title and logo change only when the company differs from the object's company.
     * The branded title then ignores any custom title. selectedIcon is hidden here, but a later
     * setSelected(true) shows it again.
     */
    public void setCompany(ClientSimpleCompanyData company) {
        this.company = company;
        if (objData.CompanyId != company.CompanyId) {
            switch (fareKind) {
                case Standard:
                    titleView.setText(getContext().getString(StringIds.title_standard) + " " + company.BrandName);
                    break;
                case DailyWithFuelFee:
                    titleView.setText(getContext().getString(StringIds.title_daily) + " " + company.BrandName);
                    break;
                case TimeAndFuel:
                    titleView.setText(getContext().getString(StringIds.title_time_and_fuel) + " " + company.BrandName);
                    break;
                case Hourly:
                    titleView.setText(getContext().getString(StringIds.title_hourly) + " " + company.BrandName);
                    break;
                case WeeklyWithFuelFee:
                    titleView.setText(getContext().getString(StringIds.title_weekly) + " " + company.BrandName);
                    break;
                case MonthlyWithFuelFee:
                    titleView.setText(getContext().getString(StringIds.title_monthly) + " " + company.BrandName);
                    break;
                case WeekDailyWithFuelFee:
                    titleView.setText(getContext().getString(StringIds.title_week_daily) + " " + company.BrandName);
                    break;
                case MonthlyNoFuelFee:
                    titleView.setText(getContext().getString(StringIds.title_monthly_no_fuel_fee) + " " + company.BrandName);
                    break;
                case MonthDailyWithFuelFee:
                    titleView.setText(getContext().getString(StringIds.title_month_daily) + " " + company.BrandName);
                    break;
            }

            companyLogo.setCompany(company);
            companyLogo.setVisibility(VISIBLE);
            selectedIcon.setVisibility(GONE);
        }
    }

    /**
     * The new flag is used by the next bindData for detail visibility; already bound detail rows
     * stay as they are until then. Gravity is applied immediately: centred when extended,
     * start-aligned otherwise.
     */
    public void setExtendedView(boolean extendedView) {
        this.extendedView = extendedView;

        int defaultGravity = extendedView ? Gravity.CENTER_HORIZONTAL : Gravity.START;

        usageRow.setGravity(defaultGravity);
        parkingRow.setGravity(defaultGravity);
        dailyRow.setGravity(defaultGravity);
        returnRow.setGravity(defaultGravity);
        distanceRow.setGravity(defaultGravity);
        minRow.setGravity(defaultGravity);
        fuelRow.setGravity(extendedView ? Gravity.CENTER_HORIZONTAL : Gravity.START);

        // The tint depends on extendedView, so setSelected is rerun to recompute it with the new
        // flag.
        setSelected(selected);
    }

    /**
     * Keeps its own flag instead of calling the superclass, and isSelected returns that flag.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        selectedIcon.setVisibility(selected ? VISIBLE : GONE);
        root.setBackgroundResource(selected ? DrawableIds.cost_background_selected : DrawableIds.cost_background);

        // With enlargeSelected, top and bottom padding grow from 8dp to 12dp when selected; left
        // and right padding are kept.
        if (enlargeSelected)
            root.setPadding(root.getPaddingLeft(), (int) (this.selected ? DensityUtils.dpToPx(12, getContext()) : DensityUtils.dpToPx(8, getContext())), root.getPaddingRight(), (int) (this.selected ? DensityUtils.dpToPx(12, getContext()) : DensityUtils.dpToPx(8, getContext())));

        // The inactive colour is used only when the view is neither selected nor extended; in
        // every other case the theme's active text colour applies.
        int staticTintColor = !selected && !extendedView ? getContext().getResources().getColor(ColorIds.text_inactive) : ThemeResources.getThemeData(getContext(), AttrIds.activeTextColor);

        // Only these summary texts are tinted; detail texts keep the colours from the layout.
        titleView.setTextColor(staticTintColor);
        usageKmView.setTextColor(staticTintColor);
        usageHourView.setTextColor(staticTintColor);
        parkingHourView.setTextColor(staticTintColor);
        dailyMaxView.setTextColor(staticTintColor);
        distanceView.setTextColor(staticTintColor);
        noteView.setTextColor(staticTintColor);
        minCostView.setTextColor(staticTintColor);
        extraLabelView.setTextColor(staticTintColor);

        // Every state maps to the same colour, and the enabled and not-enabled specs together
        // match any state, so the icons are tinted one constant colour regardless of pressed or
        // checked state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed}
        };
        int[] colors = new int[]{
                staticTintColor,
                staticTintColor,
                staticTintColor,
                staticTintColor
        };
        ColorStateList tintList = new ColorStateList(states, colors);
        iconUsage.setImageTintList(tintList);
        iconParking.setImageTintList(tintList);
        iconDaily.setImageTintList(tintList);
        iconReturn.setImageTintList(tintList);
        iconDistance.setImageTintList(tintList);
        iconCancel.setImageTintList(tintList);
        iconInfo.setImageTintList(tintList);
        iconFuel.setImageTintList(tintList);
    }

    public FareKinds getFareKind() {
        return fareKind;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Read only by bindData, so call this before binding. A differing company set through
     * setCompany still replaces the title.
     */
    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    /**
     * Takes effect on the next setSelected call, including the one made by setExtendedView.
     */
    public void setEnlargeSelected(boolean enlargeSelected) {
        this.enlargeSelected = enlargeSelected;
    }
}
