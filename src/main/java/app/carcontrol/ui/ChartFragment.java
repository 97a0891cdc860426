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
	 * Set from the first record ever charted and never reset, so later calls measure time from
	 * that same start.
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
		List<y2.c_2> values = new ArrayList<y2.c_2>();

		int index = 0;

		for (final BravaRaData entry : records)
		{
			if (startTime == null)
				startTime = entry.RecTime;

			// The x value is seconds since startTime with timeScale, otherwise the record's index.
			// Records at 10:00:00 and 10:01:30 give x values 0 and 90.
			values.add(new y2.c_2(timeScale ? (float) Seconds.secondsBetween(startTime, entry.RecTime).l() : index, valueProvider.getValue(entry)));

			index++;
		}

		y2.b_2 set1 = new y2.b_2(values, title);

		set1.p0(ThemeResources.getThemeData(getLifecycleActivity(), LayoutIds.barColor));

		List dataSets = new ArrayList();

		dataSets.add(set1); // add the datasets

		y2.a_2 data = new y2.a_2(dataSets);

		data.t(new PlainValueFormatter(null));
		data.u(9f);
		data.v(typeface);

		data.x(timeScale ? 100f : 1f);

		if(timeScale)
			chart.getXAxis().K(new z2.e_2()
			{
				@Override
				public String d(float value)
				{
					// The label is derived from startTime, which is non-null only after at least
					// one record has been charted.
					return startTime.O((int)value).toString("HH:mm");
				}
			});
		else
			chart.getXAxis().K(new z2.c_2(0));

		chart.setData(data);
		chart.invalidate();
	}
}
