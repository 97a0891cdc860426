/*
 * Price list for a vehicle group: usage per kilometre, usage per minute, parking per minute, the
 * maximum daily cost and the minimum cost. Each value is formatted by formatCost, lowercased and
 * shown only when it is greater than zero. setObjData reads fields straight from its argument, so
 * it needs non-null data.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import formatting.NumberFormats;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class ObjCostView extends FrameLayout {

    private TextView usageCostPerKmView;
    private TextView usageCostPerHourView;
    private TextView parkingCostPerHourView;
    private TextView minCostView;
    private TextView maxDailyCostView;
    private ViewGroup usageCostPerKmRow;
    private ViewGroup usageCostPerHourRow;
    private ViewGroup parkingCostRow;

    public ObjCostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View layout = inflate(getContext(), LayoutIds.view_obj_cost, (ViewGroup) null);
        usageCostPerKmRow = layout.findViewById(ViewIds.cost_per_km_layout);
        usageCostPerKmView = layout.findViewById(ViewIds.cost_per_km_text);
        usageCostPerHourRow = layout.findViewById(ViewIds.usage_cost_per_minute_layout);
        usageCostPerHourView = layout.findViewById(ViewIds.usage_cost_per_minute_text);
        parkingCostRow = layout.findViewById(ViewIds.parking_cost_layout);
        parkingCostPerHourView = layout.findViewById(ViewIds.parking_cost_text);
        minCostView = layout.findViewById(ViewIds.min_cost_text);
        maxDailyCostView = layout.findViewById(ViewIds.max_daily_cost_text);
        addView(layout);
    }

    public void setObjData(ClientObjDataExtended objData) {
        usageCostPerKmView.setText(formatCost(getContext(), objData.GroupUsageCostPerKilometer, StringIds.per_kilometer).toLowerCase());
        // A price of zero or below hides the whole row.
        usageCostPerKmRow.setVisibility(objData.GroupUsageCostPerKilometer > 0 ? View.VISIBLE : View.GONE);

        // The hourly rate is divided by 60 and labelled per minute, so 120 per hour is shown as 2
        // per minute.
        usageCostPerHourView.setText(formatCost(getContext(), objData.GroupUsageCostPerHour / 60, StringIds.per_minute).toLowerCase());
        usageCostPerHourRow.setVisibility(objData.GroupUsageCostPerHour > 0 ? View.VISIBLE : View.GONE);

        // Parking is converted from per hour to per minute in the same way.
        parkingCostPerHourView.setText(formatCost(getContext(), objData.GroupParkingCostPerHour / 60, StringIds.per_minute).toLowerCase());
        parkingCostRow.setVisibility(objData.GroupParkingCostPerHour > 0 ? View.VISIBLE : View.GONE);

        // A comma is added only when the minimum cost is shown too, so the two texts read as one
        // phrase.
        maxDailyCostView.setText(getContext().getString(StringIds.max_daily_cost, formatCost(getContext(), objData.GroupMaxDailyTimeCost, 0)).toLowerCase() + (objData.GroupMinCostOfUsage > 0 ? ", " : ""));
        maxDailyCostView.setVisibility(objData.GroupMaxDailyTimeCost > 0 ? View.VISIBLE : View.GONE);

        minCostView.setText(getContext().getString(StringIds.min_cost_format, formatCost(getContext(), objData.GroupMinCostOfUsage, 0)).toLowerCase());
        minCostView.setVisibility(objData.GroupMinCostOfUsage > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Public static helper that passes a value and a label resource id to
     * NumberFormats.formatCurrency; this view calls it with 0 as the label for the daily and
     * minimum costs.
     */
    public static String formatCost(Context context, double value, int labelResId) {
        return NumberFormats.formatCurrency(context, value, labelResId);
    }
}
