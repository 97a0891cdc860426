/*
 * Draws a stacked bar chart of private and non-private distance per time bucket from a SummaryRow.
 * The holder styles the chart once when it is built, and bindContent rebuilds the bars from the
 * row's histogram on each bind. Each bar stacks two values, non-private first and private second.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;
import app.bitmap.ResourceCache;
import app.carcontrol.ui.PresenterFragment;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.beacon.scan.ChartStyler;
import app.beacon.scan.ZeroBlankValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.joda.time.Hours;

import pl.garbevio.m.comboclientmobile.model.InputBitPrivateDistancesRow;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;

import com.github.mikephil.charting.data.BarDataSet;

public class SummaryHistogramFragment extends PresenterFragment<SummaryRow> {
    @Override
    protected int getLayoutRes() {
        return LayoutIds.li_summary_histogram;
    }

    @Override
    protected ItemAdapter.ItemViewHolder<SummaryRow> createPresenter(Context context, final FragmentManager fragmentManager, View view, ItemAdapter.ItemCallback<SummaryRow> callback) {
        return new SummaryHistogramHolder(context, view, false, 0, callback);
    }

    public static class SummaryHistogramHolder extends ItemAdapter.ItemViewHolder<SummaryRow> {
        protected com.github.mikephil.charting.charts.BarLineChartBase chart;
        /**
         * This field initializer runs after the superclass constructor returns, so context is
         * already available. The font asset is loaded once for each holder.
         */
        protected Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

        public SummaryHistogramHolder(Context context, View view, boolean isConfigurationVisible, long undoTimeLimit, ItemAdapter.ItemCallback<SummaryRow> callback) {
            super(context, view, isConfigurationVisible, undoTimeLimit, callback);
            chart = (com.github.mikephil.charting.charts.BarLineChartBase) view.findViewById(ViewIds.summaryChart);

            // The chart is styled once here, with values that are zero shown blank and a suffix
            // string. bindContent then only replaces its data.
            ChartStyler.applyStyle(chart, null,
                    typeface,
                    new ZeroBlankValueFormatter(context.getString(StringIds.chart_value_suffix)),
                    false,
                    true,
                    null);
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
            // The chart is hidden when there is no row or the row has no histogram.
            if (item != null && item.InputBitPrivateDistanceHistogram != null) {
                chart.setVisibility(View.VISIBLE);

                ArrayList<String> labels = new ArrayList<>();
                ArrayList<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();
                // Each entry gets j as its x position, which advances in step with i, so the bars
                // sit at 0, 1, 2 and so on in histogram order.
                int j = 0;
                // Periods longer than a day are labelled by day, shorter ones by hour
                DateFormat df = new SimpleDateFormat(Hours.hoursBetween(item.StartTime, item.StopTime).isGreaterThan(Hours.hours(24)) ? "d" : "H");
                for (int i = 0; i < item.InputBitPrivateDistanceHistogram.size(); i++) {
                    InputBitPrivateDistancesRow row = item.InputBitPrivateDistanceHistogram.get(i);
                    labels.add(df.format(row.Time));
                    // Meters are divided by 1000 to give kilometres, so 2500 m becomes 2.5.
                    entries.add(new com.github.mikephil.charting.data.BarEntry(j++, new float[]{(float) row.NonPrivateDistanceInMeters / 1000, (float) row.PrivateDistanceInMeters / 1000}));
                }

                com.github.mikephil.charting.data.DataSet<com.github.mikephil.charting.data.BarEntry> dataSet = new BarDataSet(entries, context.getString(StringIds.distance_chart_label));
                // The colours follow the stack order: the company colour for the first
                // (non-private) value and the private colour for the second.
                dataSet.setColors(ResourceCache.getColor(context, ColorIds.company_distance_color), ResourceCache.getColor(context, ColorIds.private_distance_color));

                ArrayList dataSets = new ArrayList<>();
                dataSets.add(dataSet);

                com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(dataSets);
                // Values are hidden on the bars, and data is replaced before invalidate forces a
                // redraw.
                data.setDrawValues(false);

                chart.setData(data);
                chart.invalidate();
            } else {
                chart.setVisibility(View.GONE);
            }
        }

        @Override
        protected String getTransitionName(SummaryRow item) {
            return null;
        }
    }
}
