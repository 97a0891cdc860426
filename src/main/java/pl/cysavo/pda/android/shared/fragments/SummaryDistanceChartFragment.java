/*
 * Draws two bars comparing company and private distance for one SummaryRow. The PresenterFragment
 * base creates a DistanceChartHolder from the chart layout and hands it data to bind. Both bars
 * are scaled against the larger of the two distances.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;
import app.carcontrol.ui.PresenterFragment;
import formatting.NumberFormats;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.garbevio.m.comboclientmobile.model.SummaryRow;

public class SummaryDistanceChartFragment extends PresenterFragment<SummaryRow> {

    @Override
    protected ItemAdapter.ItemViewHolder<SummaryRow> createPresenter(
            Context ctx,
            FragmentManager manager,
            View view,
            ItemAdapter.ItemCallback<SummaryRow> listener) {
        return new DistanceChartHolder(ctx, view, false, 0, listener);
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragmentSummaryDistanceChart;
    }

    /**
     * Holder with no content or transition view and no undo. It only fills the two bars, their
     * texts and an icon found in the given view.
     */
    public static class DistanceChartHolder extends ItemAdapter.ItemViewHolder<SummaryRow> {

        private ProgressBar companyBar;
        @Override
        protected String getTransitionName(SummaryRow data) {
            return null;
        }

        private ImageView icon;
        private ProgressBar privateBar;
        private TextView companyText;
        private TextView privateText;

        public DistanceChartHolder(
                Context ctx,
                View view,
                boolean undoable,
                long undoTimeout,
                ItemAdapter.ItemCallback<SummaryRow> listener) {
            // The constructor looks up the views once. bindContent assumes they exist in the chart
            // layout.
            super(ctx, view, undoable, undoTimeout, listener);
            companyBar = (ProgressBar) view.findViewById(ViewIds.companyDistanceBar);
            privateBar = (ProgressBar) view.findViewById(ViewIds.privateDistanceBar);

            companyText = (TextView) view.findViewById(ViewIds.companyDistanceText);
            privateText = (TextView) view.findViewById(ViewIds.privateDistanceText);

            icon = (ImageView) view.findViewById(ViewIds.distanceIcon);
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
        protected void bindContent(SummaryRow data) {
            // The icon is hidden on every bind, even when data is null.
            icon.setVisibility(View.GONE);
            // Null data leaves the texts and bars as they were.
            if (data != null) {
                double companyDistance = data.getFinalCompanyDistanceInKilometers();
                double privateDistance = data.getFinalPrivateDistanceInKilometers();
                double distanceMax = Math.max(companyDistance, privateDistance);
                companyText.setText(
                        NumberFormats.numberFormat.format(companyDistance) + " "
                                + context.getString(StringIds.km));
                privateText.setText(
                        NumberFormats.numberFormat.format(privateDistance) + " "
                                + context.getString(StringIds.km));
                // Each bar shows its share of the larger distance, truncated to an int. For
                // example, company 30 km and private 10 km give 100 and 33. With both at 0 the
                // division yields NaN, and the cast turns it into 0.
                companyBar.setProgress((int) ((companyDistance
                        / distanceMax) * 100));
                privateBar.setProgress((int) ((privateDistance
                        / distanceMax) * 100));
            }
        }

        @Override
        public UndoBehavior getUndoBehavior() {
            return UndoBehavior.NoUndo;
        }
    }
}
