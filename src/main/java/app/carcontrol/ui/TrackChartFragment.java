/*
 * Fills the chart with one line data set built from BravaRaData records. Y comes from the value
 * provider and X follows the chosen mode, with an X-axis formatter set to match that mode. The id
 * and layout getters supply the layout and the view ids for the switch, chart and snackbar anchor.
 */
package app.carcontrol.ui;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import app.bitmap.ThemeResources;
import app.res.LayoutIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import pl.garbevio.m.comboclientmobile.model.BravaRaData;

/**
 * Line chart of record values. X is either the record time in milliseconds after the first record or the item's position.
 */
public class TrackChartFragment extends RecordChartFragment {
    @Override
    protected int getSwitchId() {
        return ViewIds.chartSwitch;
    }

    @Override
    protected int getChartId() {
        return ViewIds.chart;
    }


    @Override
    protected int getLayoutRes() {
        return LayoutIds.trackChart;
    }

    @Override
    protected int getSnackbarAnchorId() {
        return ViewIds.snackbarAnchor;
    }

    @Override
    public void updateChart(List<BravaRaData> items, boolean timeAxis) {
        List<com.github.mikephil.charting.data.Entry> graphData = new ArrayList<>();

        // index advances only in position mode, since the increment sits in the false branch of
        // the conditional.
        int index = 0;
        // An empty list uses base 0 instead of reading the first record. Every X is relative to
        // the first record, so records five minutes apart get X values 0 and 300000.
        final long baseTime = items.isEmpty() ? 0L : items.get(0).RecTime.getMillis();
        for(BravaRaData item : items)
            graphData.add(new com.github.mikephil.charting.data.Entry(timeAxis ? (float)(item.RecTime.getMillis() - baseTime) : (float)index++, valueProvider.getValue(item)));

        com.github.mikephil.charting.data.LineDataSet dataSet = new com.github.mikephil.charting.data.LineDataSet(graphData, title);

        // Draws no value labels and no point circles, only a 3-unit line in the theme colour.
        dataSet.setDrawValues(false);
        dataSet.setLineWidth(3);
        dataSet.setDrawCircles(false);
        dataSet.setColor(ThemeResources.getThemeData(getActivity(), LayoutIds.layoutSecond));

        ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        com.github.mikephil.charting.data.LineData lineData = new com.github.mikephil.charting.data.LineData(dataSet);
        lineData.setValueTypeface(typeface);
        // The formatter must match the X mode, or the axis would show offsets as plain numbers or
        // indexes as times. Position mode shows whole numbers with no decimals.
        if(timeAxis)
            chart.getXAxis().setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // X values are milliseconds after the first record and are shown as HH:mm in the default zone.
                    return new DateTime(baseTime + (long) value).toString("HH:mm");
                }
            });
        else
            chart.getXAxis().setValueFormatter(new com.github.mikephil.charting.formatter.DefaultAxisValueFormatter(0));
        chart.setData(lineData);
        // invalidate redraws the chart with the new data.
        chart.invalidate();
    }
}
