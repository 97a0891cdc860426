/*
 * Shows private and company driving time from a SummaryRow as two texts and two progress bars. The
 * holder finds the views once in its constructor. bindContent formats each time and scales both
 * bars against the larger of the two.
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
import app.res.LayoutIds;
import app.res.ViewIds;
import app.beacon.scan.TimeUtils;

import pl.garbevio.m.comboclientmobile.model.SummaryRow;

public class SummaryTimeChartFragment extends PresenterFragment<SummaryRow> {
    @Override
    protected int getLayoutRes() {
        return LayoutIds.li_summary_time_chart;
    }

    @Override
    protected ItemAdapter.ItemViewHolder<SummaryRow> createPresenter(Context context, final FragmentManager fragmentManager, View view, ItemAdapter.ItemCallback<SummaryRow> callback) {
        return new SummaryTimeChartHolder(context, view, false, 0, callback);
    }

    public static class SummaryTimeChartHolder extends ItemAdapter.ItemViewHolder<SummaryRow> {
        private TextView privateTimeText;
        private TextView companyTimeText;
        private ProgressBar privateBar;
        private ProgressBar companyBar;
        private ImageView icon;

        public SummaryTimeChartHolder(Context context, View view, boolean isConfigurationVisible, long undoTimeLimit, ItemAdapter.ItemCallback<SummaryRow> callback) {
            super(context, view, isConfigurationVisible, undoTimeLimit, callback);

            privateTimeText = (TextView) view.findViewById(ViewIds.simpleBarPrivateTimeText);
            companyTimeText = (TextView) view.findViewById(ViewIds.simpleBarCompanyTimeText);
            privateBar = (ProgressBar) view.findViewById(ViewIds.simpleBarPrivate);
            companyBar = (ProgressBar) view.findViewById(ViewIds.simpleBarCompany);
            icon = (ImageView) view.findViewById(ViewIds.imageIcon);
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
            // The icon is hidden on every bind, including a null row.
            icon.setVisibility(View.GONE);

            if (item != null) {
                double company = item.getFinalCompanyTimeInSeconds();
                double privat = item.getFinalPrivateTimeInSeconds();
                // The bars are scaled relative to the larger time. For example, 3600 s company and
                // 1800 s private give 100 and 50. When both are 0 the division yields NaN, which
                // the int cast turns into 0.
                double max = Math.max(company, privat);

                // The cast applies to the seconds before multiplying, so fractional seconds are
                // dropped: 90.7 s becomes 90000 ms.
                privateTimeText.setText(TimeUtils.formatDuration((long)privat * 1000, false));
                companyTimeText.setText(TimeUtils.formatDuration((long)company * 1000, false));
                // Bars are scaled relative to the longer of the two times
                privateBar.setProgress((int)(privat / max * 100));
                companyBar.setProgress((int)(company / max * 100));
            }
        }

        @Override
        protected String getTransitionName(SummaryRow item) {
            return null;
        }
    }
}
