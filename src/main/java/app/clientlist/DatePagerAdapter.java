/*
 * Pages history-track fragments over a fixed number of date ranges. getItem configures each new
 * HistoryTracksFragment from the constructor flags. instantiateItem then gives it its start and
 * end dates and its listener from the DateRangeSource.
 */
package app.clientlist;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.carcontrol.ui.HistoryTracksFragment;
import app.carcontrol.ui.HistoryTracksFragment.HistoryDayListener;

import org.joda.time.DateTime;

public class DatePagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Supplies each page's date range by position and is also the listener that every page
	 * receives.
	 */
	public interface DateRangeSource extends HistoryDayListener {
		public DateTime getStartDate(int position);
		public DateTime getEndDate(int position);
	};

	private DateRangeSource source;
	private int pageCount;

	private boolean showDates, selectable, editable, showTitle, showFooter, multiSelect;

	public DatePagerAdapter(FragmentManager fm, DateRangeSource source, int position,
			boolean multiSelect, boolean selectable, boolean editable,
			boolean showTitle, boolean showDates, boolean showFooter)
	{
		super(fm);
		this.source = source;
		// The position argument is stored as the page count, and nothing here changes it
		// afterwards.
		this.pageCount = position;
		this.multiSelect = multiSelect;
		this.selectable = selectable;
		this.editable = editable;
		this.showTitle = showTitle;
		this.showDates = showDates;
		this.showFooter = showFooter;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Fragment getItem(int position) {
		// Flags map to setters by position, not by name: selectable enables the track list,
		// editable shows the histogram, showTitle shows the distance, showDates shows the time,
		// multiSelect enables scrolling and showFooter turns on compact mode.
		HistoryTracksFragment historyTracksFragment = new HistoryTracksFragment();
		historyTracksFragment.setTrackListEnabled(selectable);
		historyTracksFragment.setHistogramVisible(editable);
		historyTracksFragment.setDistanceVisible(showTitle);
		historyTracksFragment.setTimeVisible(showDates);
		historyTracksFragment.setScrollingEnabled(multiSelect);
		historyTracksFragment.setCompactMode(showFooter);
		return historyTracksFragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		HistoryTracksFragment htf = (HistoryTracksFragment) super.instantiateItem(container, position);
		// Set on every instantiation, because FragmentStatePagerAdapter can return a restored
		// fragment without calling getItem.
		htf.setTimeRange(source.getStartDate(position), source.getEndDate(position));
		htf.setListener(source);
		return htf;
	}
}
