/*
 * Applies one fixed look to an MPAndroidChart bar or line chart: bar-only settings when it is a
 * BarChart, x axis at the bottom, a left value axis using the given typeface and formatter, the
 * right axis off, and a square-form legend at bottom left. Callers choose only the caption,
 * typeface, formatter, legend visibility and whether the left axis floor is pinned to zero.
 */
package app.beacon.scan;

import android.graphics.Typeface;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class ChartStyler {
    public static void applyStyle(BarLineChartBase<?> mChart, String caption, Typeface tf, ValueFormatter vf, boolean legendEnabled, boolean mingivenright, Object theme) {

        BarChart barChart = null;
        if (mChart instanceof BarChart) {

            barChart = (BarChart) mChart;

            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(true);
        }

        // MPAndroidChart draws value labels only while fewer than this many entries are visible,
        // so zoomed-out charts with many bars show no labels.
        mChart.setMaxVisibleValueCount(40);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);

        Description description = new Description();
        // A null caption becomes an empty description text instead of reaching the library as
        // null.
        description.setText(caption == null ? "" : caption);
        mChart.setDescription(description);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tf);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(tf);
        // Five labels are requested but not forced, so the library may adjust the count to keep
        // the steps even.
        leftAxis.setLabelCount(5, false);
        leftAxis.setValueFormatter(vf);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 10 percent of the axis range as empty space above the highest value.
        leftAxis.setSpaceTop(10f);


        // When true the axis starts at exactly 0, so bars grow from a zero baseline; otherwise 10
        // percent of the range is left below the lowest value instead.
        if (mingivenright) {
            leftAxis.setAxisMinimum(0f);
        } else {
            leftAxis.setSpaceBottom(10f);
        }

        leftAxis.setDrawZeroLine(false);

        YAxis rightAxis = mChart.getAxisRight();

        // Only the left axis shows labels, so the formatter passed in is the only one used for
        // values.
        rightAxis.setEnabled(false);


        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(11f);
        l.setTextSize(14f);
        l.setXEntrySpace(10f);

        l.setEnabled(legendEnabled);

    }

}
