/*
 * Base for a chart screen with an on/off switch over a list of records. configure must be called
 * before onCreateView, because the view styles the chart with the stored typeface, unit and
 * showValues and draws the stored records at once. Subclasses supply the layout and view ids and
 * draw in updateChart, which gets the records and switch state at creation and on every toggle.
 */
package app.carcontrol.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import app.beacon.scan.ChartStyler;
import app.beacon.scan.ZeroBlankValueFormatter;
import app.res.StringIds;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;

public abstract class RecordChartFragment extends Fragment {
	/**
	 * Pulls the plotted number out of one record. It comes in through configure and is kept for
	 * subclasses.
	 */
	public interface ValueProvider {
		float getValue(BravaRaData data);
	}

	public void configure(List<BravaRaData> records, String title, String unit, Typeface typeface, boolean showValues, ValueProvider valueProvider) {
		this.records = records;
		this.title = title;
		this.unit = unit;
		this.typeface = typeface;
		this.showValues = showValues;
		this.valueProvider = valueProvider;
	}

	/**
	 * Kept in the fragment instance, so a rebuilt view starts its switch in the last chosen state.
	 */
	private boolean switchOn = true;

	protected Switch toggle;
	protected List<BravaRaData> records;
	protected com.github.mikephil.charting.charts.BarLineChartBase chart;
	protected String title;
	protected String unit;
	protected Typeface typeface;
	protected boolean showValues;
	protected ValueProvider valueProvider;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutRes(), container, false);
		chart = root.findViewById(getChartId());
		ChartStyler.applyStyle(chart, null, typeface, new ZeroBlankValueFormatter(unit), false, showValues, null);

		toggle = root.findViewById(getSwitchId());
		toggle.setChecked(switchOn);

		if (toggle != null) {
			if (records != null) {
				updateChart(records, switchOn);
			}

			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The state is stored before redrawing, and then a short snackbar confirms the
					// new state.
					switchOn = isChecked;
					updateChart(records, isChecked);
					Snackbar.make(root.findViewById(getSnackbarAnchorId()), isChecked ? StringIds.messageOnId : StringIds.messageOffId, Snackbar.LENGTH_SHORT).show();
				}
			});
		}

		return root;
	}

	protected abstract int getLayoutRes();

	protected abstract int getSnackbarAnchorId();

	protected abstract int getChartId();

	protected abstract int getSwitchId();

	public String getTitle() {
		return title;
	}

	public abstract void updateChart(List<BravaRaData> records, boolean switchOn);
}
