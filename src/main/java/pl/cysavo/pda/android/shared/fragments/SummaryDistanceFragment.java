/*
 * Fills a table with total and private distance and time for one SummaryRow. The PresenterFragment
 * base creates a DistanceRowHolder from the summary-distance layout and binds rows to it. The
 * distance and time rows share one rule: both show only when the row has private distance or
 * private time.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;
import app.beacon.scan.TimeUtils;
import app.carcontrol.ui.PresenterFragment;
import formatting.NumberFormats;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.garbevio.m.comboclientmobile.model.SummaryRow;

public class SummaryDistanceFragment extends PresenterFragment<SummaryRow> {

    @Override
    protected ItemAdapter.ItemViewHolder<SummaryRow> createPresenter(
            Context ctx,
            FragmentManager manager,
            View view,
            ItemAdapter.ItemCallback<SummaryRow> listener) {
        return new DistanceRowHolder(ctx, view, false, 0, listener);
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragmentSummaryDistance;
    }

    /**
     * Holder without undo or transitions. It keeps the text views and the two table rows found in
     * the given view at construction.
     */
    public static class DistanceRowHolder extends ItemAdapter.ItemViewHolder<SummaryRow> {

        private TextView distanceText;
        @Override
        protected String getTransitionName(SummaryRow data) {
            return null;
        }

        private TextView privateDistanceText;
        private TextView timeText;
        private TextView privateTimeText;
        private TableRow distanceRow;
        private TableRow timeRow;

        public DistanceRowHolder(
                Context ctx,
                View view,
                boolean undoable,
                long undoTimeout,
                ItemAdapter.ItemCallback<SummaryRow> listener) {
            super(ctx, view, undoable, undoTimeout, listener);
            distanceText = (TextView) view.findViewById(ViewIds.distanceValue);
            privateDistanceText = (TextView) view.findViewById(ViewIds.privateDistanceValue);
            timeText = (TextView) view.findViewById(ViewIds.timeValue);
            privateTimeText = (TextView) view.findViewById(ViewIds.privateTimeValue);
            distanceRow = (TableRow) view.findViewById(ViewIds.distanceRow);
            timeRow = (TableRow) view.findViewById(ViewIds.timeRow);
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
            if (data != null) {
                // The total distance uses the raw Distance field, while the private line uses the
                // final private kilometres getter.
                distanceText.setText(
                        NumberFormats.numberFormat.format(data.Distance) + " "
                                + context.getString(StringIds.km));
                // Working time is already in milliseconds and is truncated to a long before
                // formatting.
                timeText.setText(
                        TimeUtils.formatDuration(
                                (long) data.getWorkingTime().TotalMilliseconds,
                                false));
                privateDistanceText.setText(
                        NumberFormats.numberFormat.format(data.getFinalPrivateDistanceInKilometers()) + " "
                                + context.getString(StringIds.km));
                // The cast applies to the seconds value before multiplying, so a fractional value
                // such as 12.7 s becomes 12000 ms.
                privateTimeText.setText(
                        TimeUtils.formatDuration(
                                (long) data.getFinalPrivateTimeInSeconds() * 1000L,
                                false));
                // Example: 0 km and 0 s of private use hide both rows; any private distance or
                // time above zero shows both.
                distanceRow.setVisibility(
                        data.getFinalPrivateDistanceInKilometers() > 0
                                || data.getFinalPrivateTimeInSeconds() > 0
                                ? View.VISIBLE
                                : View.GONE);
                timeRow.setVisibility(
                        data.getFinalPrivateDistanceInKilometers() > 0
                                || data.getFinalPrivateTimeInSeconds() > 0
                                ? View.VISIBLE
                                : View.GONE);
            }
        }

        @Override
        public UndoBehavior getUndoBehavior() {
            return UndoBehavior.NoUndo;
        }
    }
}
