/*
 * Turns a list of BravaRaData records into one bar data set on the chart owned by
 * RecordChartFragment, with each bar's height taken from valueProvider. The x position is either
 * the record's index or its seconds since a stored start time. The start time persists across
 * calls, so positions and axis labels on the time scale stay relative to the first record of the
 * first non-empty update.
 */
package app.carcontrol.ui;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import app.beacon.scan.PlainValueFormatter;
import app.bitmap.ThemeResources;
import app.res.LayoutIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;

public class ChartFragment extends RecordChartFragment
{
	/**
	 * Taken from the first record of the first non-empty updateChart call and never reset, so
	 * later updates measure offsets from that same moment.
	 */
	DateTime startTime = null;

	@Override
	protected int getChartId()
	{
		return ViewIds.chartId;
	}

	@Override
	protected int getSnackbarAnchorId()
	{
		return ViewIds.snackbarAnchorId;
	}

	@Override
	protected int getSwitchId()
	{
		return ViewIds.switchId;
	}

	@Override
	protected int getLayoutRes()
	{
		return LayoutIds.layoutChart;
	}

	@Override
	public void updateChart(List<BravaRaData> records, boolean timeScale)
	{
		List<com.github.mikephil.charting.data.BarEntry> values = new ArrayList<com.github.mikephil.charting.data.BarEntry>();

		int index = 0;

		for (final BravaRaData entry : records)
		{
			if (startTime == null)
				startTime = entry.RecTime;

			// Example: with startTime 10:00:00 and a record at 10:02:30, the time-scaled x is 150;
			// without the time scale the third record gets x 2.
			values.add(new com.github.mikephil.charting.data.BarEntry(timeScale ? (float) Seconds.secondsBetween(startTime, entry.RecTime).getSeconds() : index, valueProvider.getValue(entry)));

			index++;
		}

		com.github.mikephil.charting.data.BarDataSet set1 = new com.github.mikephil.charting.data.BarDataSet(values, title);

		set1.setColor(ThemeResources.getThemeData(getActivity(), LayoutIds.barColor));

		List dataSets = new ArrayList();

		dataSets.add(set1); // add the datasets

		com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(dataSets);

		data.setValueFormatter(new PlainValueFormatter(null));
		data.setValueTextSize(9f);
		data.setValueTypeface(typeface);

		// On the time axis each bar is 100 seconds wide; on the index axis each bar fills one unit
		// slot.
		data.setBarWidth(timeScale ? 100f : 1f);

		if(timeScale)
			chart.getXAxis().setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter()
			{
				@Override
				public String getFormattedValue(float value)
				{
					// Converts the x offset back into a clock time, so 150 with a 10:00:00 start
					// is labelled 10:02.
					return startTime.plusSeconds((int)value).toString("HH:mm");
				}
			});
		else
			chart.getXAxis().setValueFormatter(new com.github.mikephil.charting.formatter.DefaultAxisValueFormatter(0));

		chart.setData(data);
		chart.invalidate();
	}
}
