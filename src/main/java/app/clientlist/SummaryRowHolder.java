/*
 * Binds a SummaryRow to a summary layout. It shows distance with its unit and working time as a
 * duration. Only for fuel vehicles does it also show the fuel views, with average consumption and
 * fillings. For other objects all fuel labels and values, including the average label, are hidden.
 * The holder exposes no content view, transition view or transition name.
 */
package app.clientlist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.async.ItemAdapter.ItemCallback;
import app.async.ItemAdapter.ItemViewHolder;
import app.beacon.scan.TimeUtils;
import formatting.NumberFormats;
import app.res.StringIds;
import app.res.ViewIds;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;

@Deprecated
public class SummaryRowHolder extends ItemViewHolder<SummaryRow> {
	private TextView distanceView, fuelLabel, fuelTotalView, fuelFillingsLabel, fuelFillingsView,
			fuelAverageView, workTimeView, fuelAverageLabel;

	public SummaryRowHolder(Context context, View contentView, boolean undoable, long itemId,
							boolean combineFuelTotals, String displayName, ItemCallback<SummaryRow> listener)
	{
		super(context, contentView, undoable, itemId, listener);

		fuelLabel = (TextView) contentView.findViewById(ViewIds.summary_fuel_label);
		distanceView = (TextView) contentView.findViewById(ViewIds.summary_distance);

		workTimeView = (TextView) contentView.findViewById(ViewIds.summary_work_time);
		fuelTotalView = (TextView) contentView.findViewById(ViewIds.summary_fuel_total);
		fuelAverageView = (TextView) contentView.findViewById(ViewIds.summary_fuel_average);
		fuelFillingsLabel = (TextView) contentView.findViewById(ViewIds.summary_fuel_fillings_label);
		fuelFillingsView = (TextView) contentView.findViewById(ViewIds.summary_fuel_fillings);

		fuelAverageLabel = (TextView) contentView.findViewById(ViewIds.summary_fuel_average_label);
	}

	@Override
	protected void bindContent(SummaryRow row) {
		// A null row leaves the views showing the last bound row.
		if (row != null) {
			distanceView.setText(NumberFormats.numberFormat.format(row.Distance) + " " + context.getString(StringIds.unit_distance));

			// The total milliseconds are truncated to a long before formatting.
			workTimeView.setText(TimeUtils.formatDuration((long) row.getWorkingTime().TotalMilliseconds, false));

			// row.clientObjData must be non-null here, since its fuel flag is read directly.
			if (row.clientObjData.IsFuelVehicle) {
				fuelLabel.setVisibility(View.VISIBLE);
				fuelTotalView.setVisibility(View.VISIBLE);
				fuelAverageView.setVisibility(View.VISIBLE);
				fuelFillingsLabel.setVisibility(View.VISIBLE);
				fuelFillingsView.setVisibility(View.VISIBLE);

				// A zero or negative average shows "---" and hides its label. For example, 0 gives
				// "---", while 7.5 gives the formatted value followed by the average unit and
				// keeps the label visible.
				fuelAverageView.setText(row.getFinalAvgFuel() > 0 ? (NumberFormats.numberFormat.format(row.getFinalAvgFuel()) + " " + context.getString(StringIds.unit_fuel_average)) : "---");
				fuelAverageLabel.setVisibility(row.getFinalAvgFuel() > 0 ? View.VISIBLE : View.GONE);

				fuelFillingsView.setText(NumberFormats.numberFormat.format(row.FuelFillings) + " " + context.getString(StringIds.unit_fuel));
			} else {
				// Every fuel view is hidden here, including the average label, so a recycled row
				// that last showed a fuel vehicle shows none of them.
				fuelLabel.setVisibility(View.GONE);
				fuelTotalView.setVisibility(View.GONE);
				fuelAverageView.setVisibility(View.GONE);
				fuelFillingsLabel.setVisibility(View.GONE);
				fuelFillingsView.setVisibility(View.GONE);
				fuelAverageLabel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View getContentView() {
		// No content view is exposed, and the two overrides below likewise return null.
		return null;
	}

	@Override
	public View getTransitionView() {
		return null;
	}

	@Override
	protected String getTransitionName(SummaryRow item) {
		return null;
	}

	@Override
	public UndoBehavior getUndoBehavior() {
		return UndoBehavior.NoUndo;
	}

}
