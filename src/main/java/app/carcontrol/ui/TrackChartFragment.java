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
 * Line chart of record values. X is either the record time in milliseconds or the item's position.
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
        List<y2.j_2> graphData = new ArrayList<>();

        int index = 0;
        // The index advances only when timeAxis is false. For example, three items give x = 0, 1,
        // 2.
        for(BravaRaData item : items)
            graphData.add(new y2.j_2(timeAxis ? item.RecTime.getMillis() : (float)index++, valueProvider.getValue(item)));

        y2.l_2 dataSet = new y2.l_2(graphData, title);

        dataSet.b0(false);
        dataSet.x0(3);
        dataSet.y0(false);
        dataSet.p0(ThemeResources.getThemeData(getLifecycleActivity(), LayoutIds.layoutSecond));

        ArrayList<c3.e_2> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        y2.k_2 lineData = new y2.k_2(dataSet);
        lineData.v(typeface);
        if(timeAxis)
            chart.getXAxis().K(new z2.e_2() {
                @Override
                public String d(float value) {
                    // X values are milliseconds and are shown as HH:mm in the default zone.
                    return new DateTime((long) value).toString("HH:mm");
                }
            });
        else
            chart.getXAxis().K(new z2.c_2(0));
        chart.setData(lineData);
        chart.invalidate();
    }
}
