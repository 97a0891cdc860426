/*
 * Shows the fuel part of a SummaryRow in a single presenter fragment. The fragment supplies the
 * layout, and its holder binds the average consumption, the number of fuel fillings and an
 * empty-state hint.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;
import base.BaseApplication;
import formatting.NumberFormats;
import app.carcontrol.ui.PresenterFragment;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.garbevio.m.comboclientmobile.model.SummaryRow;

public class SummaryFuelFragment extends PresenterFragment<SummaryRow> {
    @Override
    protected int getLayoutRes() {
        return LayoutIds.li_summary_fuel;
    }

    @Override
    protected ItemAdapter.ItemViewHolder<SummaryRow> createPresenter(Context context, final FragmentManager fragmentManager, View view, ItemAdapter.ItemCallback<SummaryRow> callback) {
        // The holder is created with its configuration hidden and an undo time limit of 0.
        return new SummaryFuelHolder(context, view, false, 0, callback);
    }

    /**
     * Looks up all of its text views once in the constructor. bindContent only toggles their
     * visibility and text.
     */
    public static class SummaryFuelHolder extends ItemAdapter.ItemViewHolder<SummaryRow> {
        private TextView emptyHint;
        private TextView avgFuelValue;
        private TextView header, fuelRow;
        private TextView costLabel, fillingsValue;

        public SummaryFuelHolder(Context context, View view, boolean isConfigurationVisible, long undoTimeLimit, ItemAdapter.ItemCallback<SummaryRow> callback) {
            super(context, view, isConfigurationVisible, undoTimeLimit, callback);
            header = view.findViewById(ViewIds.summary_header);
            fuelRow = view.findViewById(ViewIds.summary_cell_fuel);
            avgFuelValue = view.findViewById(ViewIds.summary_avg_fuel_value);
            costLabel = view.findViewById(ViewIds.summary_cost_label);
            fillingsValue = view.findViewById(ViewIds.summary_fill_value);
            emptyHint = view.findViewById(ViewIds.fuel_consumption_hint);
        }

        @Override
        public View getContentView() {
            return null;
        }

        @Override
        public View getTransitionView() {
            return null;
        }

        @Override
        public UndoBehavior getUndoBehavior() {
            return UndoBehavior.NoUndo;
        }

        @Override
        protected void bindContent(SummaryRow item) {
            if (item != null) {
                header.setVisibility(View.VISIBLE);
                // A non-positive average hides both the fuel row and its value. For example, 0
                // gives GONE for both, the text "---" and a visible hint.
                fuelRow.setVisibility(item.getFinalAvgFuel() > 0 ? View.VISIBLE : View.GONE);
                avgFuelValue.setVisibility(item.getFinalAvgFuel() > 0 ? View.VISIBLE : View.GONE);
                // The cost label and fillings value show when no application instance exists or
                // maps are enabled, and are hidden otherwise.
                costLabel.setVisibility(BaseApplication.getInstance() == null || BaseApplication.getInstance().isMapEnabled() ? View.VISIBLE : View.GONE);
                fillingsValue.setVisibility(BaseApplication.getInstance() == null || BaseApplication.getInstance().isMapEnabled() ? View.VISIBLE : View.GONE);
                avgFuelValue.setText(item.getFinalAvgFuel() > 0 ? NumberFormats.fuelFormat.format(item.getFinalAvgFuel()) + " " + context.getString(StringIds.avg_fuel_unit) : "---");
                emptyHint.setVisibility(item.getFinalAvgFuel() <= 0 ? View.VISIBLE : View.GONE);
                // The filling count is formatted and followed by its unit string, even when the
                // view is hidden.
                fillingsValue.setText(NumberFormats.numberFormat.format(item.FuelFillings) + " " + context.getString(StringIds.fuel_fillings_unit));
            } else {
                // A null row hides every view, including the hint.
                header.setVisibility(View.GONE);
                fuelRow.setVisibility(View.GONE);
                avgFuelValue.setVisibility(View.GONE);
                costLabel.setVisibility(View.GONE);
                fillingsValue.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
            }
        }

        @Override
        protected String getTransitionName(SummaryRow item) {
            return null;
        }
    }
}
