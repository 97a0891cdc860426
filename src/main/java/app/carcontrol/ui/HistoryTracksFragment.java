/*
 * Shows one period of vehicle history: a track list, child summary panels (driving style,
 * distance, histogram, fuel, distance and time charts) and a day track list. On resume, reloadData
 * asks the host for the day data and extended history from startTime to stopTime and passes them
 * to setDayData and bindHistory. Each of those first makes sure the child fragments exist through
 * initChildFragments, then pushes data into them and shows or hides sections. Later host callbacks
 * update the same views. Flags set before the view exists are applied later in initRecyclerView
 * and initChildFragments, and stateSaved blocks fragment work from onSaveInstanceState until the
 * next onResume.
 */
package app.carcontrol.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.async.ItemAdapter;
import base.BaseApplication;
import app.clientlist.ClientTrackAdapter;
import app.monitoring.ClientDataSource;
import app.monitoring.TrackListener;
import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.cysavo.pda.android.shared.data.TraceConversionModes;
import pl.cysavo.pda.android.shared.fragments.DrivingStyleDetailsFragment;
import pl.cysavo.pda.android.shared.fragments.SummaryDistanceChartFragment;
import pl.cysavo.pda.android.shared.fragments.SummaryDistanceFragment;
import pl.cysavo.pda.android.shared.fragments.SummaryFuelFragment;
import pl.cysavo.pda.android.shared.fragments.SummaryHistogramFragment;
import pl.cysavo.pda.android.shared.fragments.SummaryTimeChartFragment;
import pl.cysavo.pda.android.shared.view.LockableScrollView;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.Pair;

public class HistoryTracksFragment extends HistoryFragment<ClientTrackDataExtended> implements TrackListener {
	private LinearLayout totalsLayout;
	private DrivingStyleDetailsFragment summaryFragment;
	private HistoryDayFragment trackListFragment;
	private SummaryDistanceFragment distanceFragment;
	private SummaryHistogramFragment histogramFragment;
	private SummaryFuelFragment fuelFragment;
	private SummaryDistanceChartFragment distanceChartFragment;
	private SummaryTimeChartFragment timeChartFragment;
	/**
	 * Set by showDefaultProgress and cleared by hideDefaultProgress. Together with pendingShow, it
	 * lets onViewCreated replay a show that was requested before the view existed.
	 */
	private boolean visibleRequested;
	private HistoryDayListener listener;

	public interface HistoryDayListener {
		void onDaySelected(HistoryDayData day);

		void onDayAction(HistoryDayData day, int action);
	}

	private HistoryDayData dayData = null;
	private LockableScrollView scrollView;
	private View distanceLabel;
	private View timeLabel;
	private View fuelLabel;
	private View histogramLabel;
	private LinearLayout histogramLayout;
	private LinearLayout distanceLayout;
	private LinearLayout timeLayout;
	private LinearLayout fuelLayout;
	/**
	 * These flags decide whether the distance chart, time chart and histogram sections are shown.
	 * initChildFragments also reads them to decide whether to create those chart fragments at all.
	 */
	private boolean distanceVisible = true;
	private boolean timeVisible = true;
	private boolean histogramVisible = true;

	/**
	 * Looks up each child by its container id first, so fragments the framework restored after
	 * recreation are reused and not duplicated. Only the missing ones are created, all in one
	 * transaction.
	 */
	private void initChildFragments() {
		summaryFragment = (DrivingStyleDetailsFragment) getChildFragmentManager().findFragmentById(ViewIds.drivingStyleContainerId);
		distanceFragment = (SummaryDistanceFragment) getChildFragmentManager().findFragmentById(ViewIds.distanceContainerId);
		distanceChartFragment = (SummaryDistanceChartFragment) getChildFragmentManager().findFragmentById(ViewIds.distanceChartContainerId);
		timeChartFragment = (SummaryTimeChartFragment) getChildFragmentManager().findFragmentById(ViewIds.timeChartContainerId);
		fuelFragment = (SummaryFuelFragment) getChildFragmentManager().findFragmentById(ViewIds.fuelContainerId);
		histogramFragment = (SummaryHistogramFragment) getChildFragmentManager().findFragmentById(ViewIds.histogramContainerId);
		trackListFragment = (HistoryDayFragment) getChildFragmentManager().findFragmentById(ViewIds.trackListContainerId);

		// The distance and time charts count as missing only when their sections are visible, so a
		// hidden chart does not force a transaction.
		if (summaryFragment == null || distanceFragment == null || (distanceVisible && distanceChartFragment == null) || (timeVisible && timeChartFragment == null) || fuelFragment == null || trackListFragment == null || histogramFragment == null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.disallowAddToBackStack();

			if (summaryFragment == null) {
				// The driving-style panel is added only when there is no application instance or
				// notifications are enabled. Otherwise summaryFragment stays null, and this block
				// runs again on every later call.
				if (BaseApplication.getInstance() == null || BaseApplication.getInstance().isNotificationsEnabled()) {
					summaryFragment = new DrivingStyleDetailsFragment();
					transaction.add(ViewIds.drivingStyleContainerId, summaryFragment);
				}
			}

			if (histogramVisible && histogramFragment == null) {
				histogramFragment = new SummaryHistogramFragment();
				transaction.add(ViewIds.histogramContainerId, histogramFragment);
			}

			if (distanceFragment == null) {
				distanceFragment = new SummaryDistanceFragment();
				transaction.add(ViewIds.distanceContainerId, distanceFragment);
			}

			if (distanceVisible && distanceChartFragment == null) {
				distanceChartFragment = new SummaryDistanceChartFragment();
				transaction.add(ViewIds.distanceChartContainerId, distanceChartFragment);
			}

			if (timeVisible && timeChartFragment == null) {
				timeChartFragment = new SummaryTimeChartFragment();
				transaction.add(ViewIds.timeChartContainerId, timeChartFragment);
			}

			if (fuelFragment == null) {
				fuelFragment = new SummaryFuelFragment();
				transaction.add(ViewIds.fuelContainerId, fuelFragment);
			}

			if (trackListFragment == null) {
				trackListFragment = new HistoryDayFragment();
				// The new list gets trackListEnabled and compactMode as they are right now.
				// Changing them later does not reach a list that already exists.
				trackListFragment.setShowDetails(trackListEnabled);
				trackListFragment.setShowMarkers(compactMode);

				trackListFragment.setItemCallback(new ItemAdapter.ItemCallback<HistoryDayData>() {
					@Override
					public void onItemSelected(ItemAdapter.ItemViewHolder<HistoryDayData> holder, HistoryDayData item) {
					}

					@Override
					public void onItemAction(ItemAdapter.ItemViewHolder<HistoryDayData> holder, HistoryDayData item, int action) {
						// Only actions 1 and 2 ask the host to load that day. Other codes are
						// ignored here.
						if (action == 2 || action == 1) {
							host.loadHistoryDay(item, holder, action);
						}
					}
				});

				transaction.add(ViewIds.trackListContainerId, trackListFragment);
			}

			// Committing with state loss allowed keeps the commit from throwing after state is
			// saved. executePendingTransactions then attaches the new children at once, so the
			// callers' setData calls reach them.
			transaction.commitAllowingStateLoss();
			getChildFragmentManager().executePendingTransactions();
		}

		// Runs on every call, so a listener set before the track list existed is attached once the
		// list is created.
		bindListener(listener);
	}

	/**
	 * Stores the extended history, rebuilds the track list, gives each child panel its data and
	 * shows or hides sections. A null argument clears all panels and hides the track and totals
	 * sections.
	 */
	private void bindHistory(final HistoryExtendedData extendedData) {
		this.extendedData = extendedData;

		// Skipped while finishing or while state is saved. Children that already exist still get
		// their data below.
		if (!isFinishing())
			initChildFragments();

		if (extendedData != null && extendedData.getTracks() != null) {
			ArrayList<ClientTrackDataExtended> trackItems = new ArrayList<>();

			// An expanded track is replaced by its sub-tracks, and a collapsed track appears as
			// itself. Example: A (collapsed) and B (expanded, with B1 and B2) give the list A, B1,
			// B2.
			for (ClientTrackDataExtended trackData : extendedData.getTracks()) {
				if (trackData.isExpanded) {
					trackItems.addAll(trackData.subTracks);
				} else {
					trackItems.add(trackData);
				}
			}

			setItems(trackItems);
		} else {
			setItems(null);
		}

		if (summaryFragment != null) {
			summaryFragment.setData(extendedData == null ? null : extendedData.getDrivingStyleData());
		}

		if (distanceFragment != null) {
			distanceFragment.setData(extendedData == null ? null : extendedData.getSummaryRow());
		}

		if (histogramFragment != null) {
			histogramFragment.setData(extendedData == null ? null : extendedData.getSummaryRow());
		}

		if (fuelFragment != null) {
			fuelFragment.setData(extendedData == null ? null : extendedData.getSummaryRow());
		}

		if (distanceChartFragment != null) {
			distanceChartFragment.setData(extendedData == null ? null : extendedData.getSummaryRow());
		}

		if (timeChartFragment != null) {
			timeChartFragment.setData(extendedData == null ? null : extendedData.getSummaryRow());
		}

		if (extendedData != null && extendedData.getSummaryRow() != null) {
			// A missing clientObjData counts as a fuel vehicle, so the fuel section is hidden only
			// when the data says the vehicle does not use fuel.
			if (extendedData.getSummaryRow().clientObjData == null || extendedData.getSummaryRow().clientObjData.IsFuelVehicle) {
				if (fuelLayout != null)
					fuelLayout.setVisibility(View.VISIBLE);

				if (fuelLabel != null)
					fuelLabel.setVisibility(View.VISIBLE);
			} else {
				if (fuelLayout != null)
					fuelLayout.setVisibility(View.GONE);

				if (fuelLabel != null)
					fuelLabel.setVisibility(View.GONE);
			}

			// These sections appear when either private or company distance is above zero, and
			// then only those whose flag is set. Example: private 0 km and company 12 km shows
			// them. With both at zero they are hidden whatever the flags say.
			if (extendedData.getSummaryRow().getFinalPrivateDistanceInKilometers() > 0 || extendedData.getSummaryRow().getFinalCompanyDistanceInKilometers() > 0) {
				if (distanceVisible) {
					if (distanceLayout != null)
						distanceLayout.setVisibility(View.VISIBLE);

					if (distanceLabel != null)
						distanceLabel.setVisibility(View.VISIBLE);
				}

				if (timeVisible) {
					if (timeLayout != null)
						timeLayout.setVisibility(View.VISIBLE);

					if (timeLabel != null)
						timeLabel.setVisibility(View.VISIBLE);
				}

				if (histogramVisible) {
					if (histogramLabel != null)
						histogramLabel.setVisibility(View.VISIBLE);
				}
			} else {
				if (distanceLayout != null)
					distanceLayout.setVisibility(View.GONE);

				if (timeLayout != null)
					timeLayout.setVisibility(View.GONE);

				if (distanceLabel != null)
					distanceLabel.setVisibility(View.GONE);

				if (timeLabel != null)
					timeLabel.setVisibility(View.GONE);

				if (histogramLabel != null)
					histogramLabel.setVisibility(View.GONE);
			}
		}

		if (getView() != null) {
			// The track section is visible whenever a track list exists, even an empty one. Its
			// visibility is changed only when it differs.
			int visibility = extendedData != null && extendedData.getTracks() != null ? View.VISIBLE : View.GONE;

			if (getView().findViewById(ViewIds.tracksId).getVisibility() != visibility) {
				getView().findViewById(ViewIds.tracksId).setVisibility(visibility);
			}

			// Totals show only for a nonzero summary Distance. This overrides what setItems set
			// earlier in this method.
			visibility = extendedData != null && extendedData.getSummaryRow() != null && extendedData.getSummaryRow().Distance != 0 ? View.VISIBLE : View.GONE;
			totalsLayout.setVisibility(visibility);
		}
	}

	private void bindListener(final HistoryDayListener listener) {
		if (trackListFragment != null) {
			trackListFragment.setItemCallback(new ItemAdapter.ItemCallback<HistoryDayData>() {
				@Override
				public void onItemSelected(ItemAdapter.ItemViewHolder<HistoryDayData> holder, HistoryDayData item) {
					if (listener != null) {
						listener.onDaySelected(item);
					}
				}

				@Override
				public void onItemAction(ItemAdapter.ItemViewHolder<HistoryDayData> holder, HistoryDayData item, int action) {
					if (listener != null) {
						listener.onDayAction(item, action);
					}
				}
			});
		}
	}

	/**
	 * Stores the day, makes sure the children exist, then gives the day to the track list. The
	 * list gets null when there is no day.
	 */
	private void setDayData(final HistoryDayData day) {
		this.dayData = day;

		if (!isFinishing())
			initChildFragments();

		if (trackListFragment != null) {
			trackListFragment.setData(day == null ? null : day);
		}
	}

	private void reloadData() {
		// Without a host nothing loads. The pair from the host holds the day data on the left and
		// the extended history on the right.
		if (host != null) {
			Pair<HistoryDayData, HistoryExtendedData> pair = host.getHistory(startTime, stopTime);

			setDayData(pair.getL());
			bindHistory(pair.getR());
		}
	}

	@Override
	protected ArrayList<ClientTrackDataExtended> convertData(HistoryExtendedData extendedData) {
		ArrayList<ClientTrackDataExtended> trackData = extendedData.getTracks();
		ArrayList<ClientTrackDataExtended> mergedList = new ArrayList<>();

		if (trackData != null) {
			for (ClientTrackDataExtended track : trackData) {
				if (!track.clientTrackData.StartTime.isBefore(startTime) && track.clientTrackData.StartTime.isBefore(stopTime)) {
					mergedList.add(track);
				}
			}
		}

		return mergedList;
	}

	@Override
	public void onTrackChanged(final ClientTrackDataExtended source, final ClientTrackDataExtended destination) {
		List<ClientTrackDataExtended> items = getItems();

		if (adapter != null && items != null) {
			if (items.contains(source)) {
				adapter.rebindItem(source);
			}

			if (items.contains(destination)) {
				adapter.rebindItem(destination);
			}
		}
	}

	@Override
	protected void onItemClicked(ClientDataSource host, ClientTrackDataExtended item, ItemAdapter.ItemViewHolder<ClientTrackDataExtended> holder, int action) {
		if (action == 1) {
			host.fetchTrack(item, (ClientTrackAdapter.TrackViewHolder) holder);
		} else if (action == 2) {
			host.fetchTrackWithCallback(item, (ClientTrackAdapter.TrackViewHolder) holder);
		} else if (action == 3) {
			host.fetchTraceWithMode(item, (ClientTrackAdapter.TrackViewHolder) holder, TraceConversionModes.Current);
		} else if (action == 4) {
			host.fetchTraceWithMode(item, (ClientTrackAdapter.TrackViewHolder) holder, TraceConversionModes.TillTheEnd);
		} else if (action == 5) {
			host.fetchTraceWithMode(item, (ClientTrackAdapter.TrackViewHolder) holder, TraceConversionModes.ToThis);
		} else if (action == 6) {
			host.fetchTraceWithMode(item, (ClientTrackAdapter.TrackViewHolder) holder, TraceConversionModes.Custom);
		}
	}

	public void setListener(HistoryDayListener listener) {
		// Kept for later initChildFragments calls, and bound now in case the track list already
		// exists.
		this.listener = listener;
		bindListener(listener);
	}

	private boolean scrollingEnabled = true;
	private boolean trackListEnabled = true;

	public void setScrollingEnabled(boolean scrollingEnabled) {
		// Stored so that initRecyclerView can apply it when the scroll view is created later.
		this.scrollingEnabled = scrollingEnabled;

		if (scrollView != null) {
			scrollView.setScrollingEnabled(scrollingEnabled);
		}
	}

	/**
	 * Takes effect at once if the views exist. If not, initRecyclerView and initChildFragments
	 * apply it later. The histogram and time setters below work the same way.
	 */
	public void setDistanceVisible(boolean distanceVisible) {
		this.distanceVisible = distanceVisible;

		if (distanceLabel != null)
			distanceLabel.setVisibility(this.distanceVisible ? View.VISIBLE : View.GONE);

		if (distanceLayout != null)
			distanceLayout.setVisibility(this.distanceVisible ? View.VISIBLE : View.GONE);
	}

	public void setHistogramVisible(boolean histogramVisible) {
		this.histogramVisible = histogramVisible;

		if (histogramLabel != null)
			histogramLabel.setVisibility(this.histogramVisible ? View.VISIBLE : View.GONE);

		if (histogramLayout != null)
			histogramLayout.setVisibility(this.histogramVisible ? View.VISIBLE : View.GONE);
	}

	public void setTimeVisible(boolean timeVisible) {
		this.timeVisible = timeVisible;

		if (timeLabel != null)
			timeLabel.setVisibility(this.timeVisible ? View.VISIBLE : View.GONE);

		if (timeLayout != null)
			timeLayout.setVisibility(this.timeVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showDefaultProgress() {
		visibleRequested = true;

		if (getView() != null) {
			super.showDefaultProgress();
		} else {
			pendingShow = true;
		}
	}

	@Override
	public void hideDefaultProgress() {
		visibleRequested = false;
		pendingShow = false;

		if (getView() != null) {
			super.hideDefaultProgress();
		}
	}

	/**
	 * Set in onSaveInstanceState and cleared in onResume. isFinishing reads it.
	 */
	private boolean stateSaved = false;
	boolean pendingShow = false;

	@Override
	public void onHistoryExtended(HistoryExtendedData data) {
		// Progress is hidden first, so it goes away even when binding is skipped because state is
		// already saved.
		hideDefaultProgress();

		if (!isStateSaved())
			bindHistory(data);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// host is read only after super.onAttach has run. onDetach removes the listener before its
		// super call, so this registration is paired with that removal.
		this.host.addTrackListener(this);
	}

	@Override
	public void onDetach() {
		this.host.removeTrackListener(this);
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared before reloadData runs. Otherwise isFinishing would still be true and no child
		// fragments would be created.
		this.stateSaved = false;
		reloadData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.stateSaved = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (visibleRequested && pendingShow) {
			showDefaultProgress();
		}
	}

	@Override
	protected boolean isFinishing() {
		// Also true while state is saved, which keeps initChildFragments and setItems away from
		// fragments and totals during that time.
		return super.isFinishing() || stateSaved;
	}

	@Override
	public void setItems(List<ClientTrackDataExtended> items) {
		super.setItems(items);

		// Totals follow whether a list exists, but only when all six summary panels are present.
		// bindHistory then sets them again from the distance.
		if (!isFinishing() && summaryFragment != null && histogramFragment != null && distanceFragment != null && distanceChartFragment != null && timeChartFragment != null && fuelFragment != null) {
			int visibility = items == null ? View.GONE : View.VISIBLE;
			totalsLayout.setVisibility(visibility);
		}
	}

	@Override
	public void onHistoryDay(HistoryDayData data) {
		setDayData(data);
	}

	@Override
	protected void initRecyclerView(View view) {
		super.initRecyclerView(view);

		scrollView = view.findViewById(ViewIds.scrollViewId);
		scrollView.setScrollingEnabled(scrollingEnabled);
		totalsLayout = view.findViewById(ViewIds.totalsLayoutId);
		fuelLabel = view.findViewById(ViewIds.fuelLabelId);
		histogramLabel = view.findViewById(ViewIds.histogramLabelId);
		histogramLabel.setVisibility(histogramVisible ? View.VISIBLE : View.GONE);
		timeLabel = view.findViewById(ViewIds.timeLabelId);
		timeLabel.setVisibility(timeVisible ? View.VISIBLE : View.GONE);
		distanceLabel = view.findViewById(ViewIds.distanceLabelId);
		distanceLabel.setVisibility(distanceVisible ? View.VISIBLE : View.GONE);
		histogramLayout = (LinearLayout) view.findViewById(ViewIds.histogramContainerId);
		fuelLayout = (LinearLayout) view.findViewById(ViewIds.fuelContainerId);
		distanceLayout = (LinearLayout) view.findViewById(ViewIds.distanceChartContainerId);
		distanceLayout.setVisibility(distanceVisible ? View.VISIBLE : View.GONE);
		timeLayout = (LinearLayout) view.findViewById(ViewIds.timeChartContainerId);
		timeLayout.setVisibility(timeVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected ItemAdapter<ClientTrackDataExtended> createAdapter(FragmentActivity host, List<ClientTrackDataExtended> items, ItemAdapter.ItemListener<ClientTrackDataExtended> listener) {
		return new ClientTrackAdapter(host, this.host.getClientObjData(), items, true, compactMode, listener);
	}

	@Override
	protected int getEmptyViewId() {
		return ViewIds.emptyViewId;
	}

	@Override
	protected int getRecyclerViewId() {
		return ViewIds.recyclerViewId;
	}

	public NestedScrollView getScrollView() {
		return getView() != null ? (NestedScrollView) getView().findViewById(ViewIds.scrollViewId) : null;
	}

	@Override
	protected boolean isScrollEnabledByDefault() {
		return false;
	}

	@Override
	protected void onItemSelected(ClientDataSource host, ClientTrackDataExtended item, ItemAdapter.ItemViewHolder<ClientTrackDataExtended> holder) {
		host.fetchTrackPeriod(item, (ClientTrackAdapter.TrackViewHolder) holder);
	}

	@Override
	protected FrameLayout getProgressContainer() {
		// getView() is used directly here, so this works only while the view exists.
		return (FrameLayout) getView().findViewById(ViewIds.progressContainerId);
	}

	/**
	 * Read when the adapter and the track list fragment are created, so setCompactMode must come
	 * before those to have any effect.
	 */
	private boolean compactMode = false;

	public void setTrackListEnabled(boolean trackListEnabled) {
		this.trackListEnabled = trackListEnabled;
	}

	public void setCompactMode(boolean compactMode) {
		this.compactMode = compactMode;
	}

	@Override
	protected int getLayoutResId() {
		return LayoutIds.historyTracksLayoutId;
	}
}
