/*
 * Shows one object's movement history for a date range as a map fragment, a pager of day fragments
 * and three detail lists (tracks, events and recs), placed in a sliding panel when the layout has
 * one. As the ClientDataSource, the activity lets fragments register listeners, loads history
 * through SessionManager and pushes each result only to listeners whose start and end match it.
 * Picking a track, event or rec changes the view mode, which sets which fragment is shown, the
 * toolbar icon and the panel anchor; a stack of modes drives the back button. onSharingReady
 * relies on fields that setupContent fills and applies the first range 200 ms later through
 * setDateRange. Stretches of track can be turned into rides through addRide, either at once or
 * after a filter dialog.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.clientlist.ClientTrackAdapter;
import app.clientlist.DatePagerAdapter;
import app.clientlist.SimpleEventListAdapter;
import app.base2.BaseApplication;
import callbacks.ResultCallback;
import callbacks.ResultCallback2;
import app.monitoring.ClientDataSource;
import app.monitoring.HistoryListener;
import app.monitoring.RecListener;
import app.monitoring.SimpleEventListener;
import app.monitoring.TrackListener;
import app.monitoring.ViewModeListener;
import display.DensityUtils;
import app.carcontrol.ui.HistoryMapFragment;
import app.carcontrol.ui.HistoryTracksFragment;
import app.carcontrol.ui.TraceFilterDialog;
import app.carcontrol.ui.TrackFragment;
import app.beacon.scan.HistoryCache;
import app.beacon.scan.ScreenshotSharer;
import app.beacon.scan.ScrollOffsetCalculator;
import app.base3.NavigationUtils;
import app.settings.AppSettings;
import pl.cysavo.pda.android.easyshare.R;
import app.beacons.SessionManager;
import app.async2.DelayedRunner;
import utils.FragmentUtils;
import app.async.ItemAdapter;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.joda.time.DateTime;
import org.joda.time.Hours;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.cysavo.pda.android.shared.data.CustomTraceConversionResult;
import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.cysavo.pda.android.shared.data.TraceConversionModes;
import pl.cysavo.pda.android.shared.fragments.HistoryMultiAlarmDetailsFragment;
import pl.cysavo.pda.android.shared.fragments.HistoryMultiRecDetailsFragment;
import pl.cysavo.pda.android.shared.fragments.HistoryMultiTrackDetailsFragment;
import pl.cysavo.pda.android.shared.view.ToolTipView;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.ClientTrackData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.Pair;
import pl.garbevio.m.comboclientmobile.model.TrackSection;

public class HistoryActivity extends ObjDataActivity implements
        Toolbar.OnMenuItemClickListener, ClientDataSource, DatePagerAdapter.DateRangeSource {

    /**
     * Extended history for exactly startTime..stopTime. Only onHistory sets it, when a result's
     * range equals the current one. The conversion code, loadHistoryDay and onDestroy read it, so
     * it stays null until the first matching load arrives.
     */
    private HistoryExtendedData historyData;

    /**
     * Start of the displayed range. setDateRange replaces it, and a page change shifts it by the
     * same whole number of days as stopTime.
     */
    private DateTime startTime;

    /**
     * End of the displayed range. A single day runs from midnight to the next midnight, which is
     * why the subtitle code steps back one second from it.
     */
    private DateTime stopTime;

    /**
     * The track whose isSelected flag is set. fetchTrackPeriod is the only method that changes it,
     * and it clears the flag on the previous track first.
     */
    @Nullable
    private ClientTrackDataExtended selectedTrack;

    @Nullable
    private ClientSimpleEventData selectedEvent;

    @Nullable
    private BravaRaData selectedRec;

    @Nullable
    private ViewPager viewPager;

    @Nullable
    private Toolbar toolbar;

    @Nullable
    private HistoryMultiTrackDetailsFragment trackDetailsFragment;

    private HistoryMapFragment contentFragment;

    /**
     * Current mode. The enter*Mode methods read it before setViewMode overwrites it, so inside
     * them it still holds the mode being left.
     */
    private ViewMode viewMode = ViewMode.Day;

    /**
     * History of modes for the back button. It starts as [Day], and its last entry is the mode
     * whose selection onBackPressed clears. setViewMode pops entries that rank after the new mode,
     * pushes the new mode when asked, and treats Event and Rec as replacing each other.
     */
    private ArrayList<ViewMode> viewModeStack = new ArrayList<>(Arrays.asList(viewMode));

    /**
     * Mode from the intent, applied once by applyStartViewMode after the first matching history
     * result; that method accepts only Event.
     */
    @Nullable
    private ViewMode startViewMode = null;

    /**
     * Id of the event to open with. -1 means none; applyStartViewMode searches only when it is
     * above 0 and resets it to -1 afterwards.
     */
    private long showItemId = -1;

    /**
     * How many extra days on each side loadRangeWithNeighbors requests around the current range; 0
     * loads just the range itself.
     */
    private int maxDaysBeforeAndAfter = 0;

    /**
     * When false, the pager gets a single page, page offsets are forced to 0, and the negated
     * value is passed to loadHistoryDays.
     */
    private boolean allowDateChange = true;

    private boolean showShipments = true;

    private boolean showHistogramChart = true;

    private boolean showDistanceChart = true;

    private boolean showTimeChart = true;

    private boolean showTooltip = true;

    private boolean addBeginningStop = false;

    private boolean supportsTrackConversion = false;

    private HashMap<Long, Integer> itemIndexes = new HashMap<>();

    /**
     * True when the inflated layout has no details_pane view. It is passed to the pager adapter
     * and the share popup, and it decides whether the track list opens expanded from Day mode.
     */
    boolean singlePane = false;

    private HistoryMultiAlarmDetailsFragment alarmDetailsFragment;

    private HistoryMultiRecDetailsFragment recDetailsFragment;

    /**
     * Listeners registered through the ClientDataSource add/remove methods. Every dispatch loop
     * iterates these lists in order of registration.
     */
    private ArrayList<ViewModeListener> viewListeners = new ArrayList<>();

    private ArrayList<HistoryListener> dayListeners = new ArrayList<>();

    private ArrayList<TrackListener> trackListeners = new ArrayList<>();

    private ArrayList<SimpleEventListener> eventListeners = new ArrayList<>();

    private ArrayList<RecListener> recListeners = new ArrayList<>();

    private Menu optionsMenu;

    @Nullable
    private FrameLayout contentContainer;

    @Nullable
    private FrameLayout popupContainer;

    @Nullable
    private FrameLayout progressContainer;

    @Nullable
    private SlidingUpPanelLayout slidingPanel;

    @Nullable
    private ToolTipView tooltipView;

    /**
     * Becomes true once a history result matching the current range arrives. onPrepareOptionsMenu
     * enables the charts item only after that.
     */
    private boolean dataLoaded = false;

    @Nullable
    private ScreenshotSharer infoPopup;

    @Nullable
    private ImageButton contextMenuButton;

    /**
     * Ranges requested and not yet reported back, as start mapped to a set of ends. loadRange
     * skips a start/end pair already in here, and onHistoryRange removes the pair when
     * SessionManager reports that range.
     */
    private HashMap<DateTime, HashSet<DateTime>> pendingRanges = new HashMap<>();

    /**
     * Finds the three detail fragments declared in the layout, wires their selection callbacks
     * into loadEvent, fetchTrackPeriod and loadRec, and hides all three. It needs objData,
     * startTime and stopTime to be set already.
     */
    private void setupDetailFragments(){
        trackDetailsFragment = (HistoryMultiTrackDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.track_details_fragment);

        trackDetailsFragment.setObjData(objData);
        trackDetailsFragment.setAnimationDuration(200);
        trackDetailsFragment.setEventListener(new ItemAdapter.ItemListener<ClientSimpleEventData>() {
            @Override
            public boolean canUndo() {
                return false;
            }

            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder<ClientSimpleEventData> clientSimpleEventDataUndoViewHolder, ClientSimpleEventData item, int position) {

            }

            @Override
            public void onSelectionChanged(ItemAdapter.ItemViewHolder<ClientSimpleEventData> holder, ClientSimpleEventData item, ClientSimpleEventData otherItem) {
                // Picking an event inside the track details goes through loadEvent, which sets the
                // Event flag, clears any rec and switches to Event mode.
                loadEvent(item, holder);
            }

            @Override
            public void onItemRemoved(ItemAdapter.ItemViewHolder<ClientSimpleEventData> clientSimpleEventDataUndoViewHolder, ClientSimpleEventData item, int position) {

            }

            @Override
            public void onItemReplaced(ClientSimpleEventData oldItem, ClientSimpleEventData newItem) {

            }
        });
        trackDetailsFragment.setItemCallback(new ItemAdapter.ItemCallback<ClientTrackDataExtended>() {
            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder<ClientTrackDataExtended> trackHolder, ClientTrackDataExtended item, int position) {

            }

            @Override
            public void onItemSelected(ItemAdapter.ItemViewHolder<ClientTrackDataExtended> selected, ClientTrackDataExtended current) {
                // The track list's holder is cast to the track view holder type that
                // fetchTrackPeriod expects.
                fetchTrackPeriod(current, (ClientTrackAdapter.TrackViewHolder) selected);
            }
        });

        // Seeds the list with the initial range; setDateRange updates it later, once the fragment
        // is added.
        trackDetailsFragment.setRange(startTime, stopTime);
        trackDetailsFragment.setExpanded(false);

        alarmDetailsFragment = (HistoryMultiAlarmDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.alarm_details_fragment);

        // Event icons are shown only when SessionManager reports that Google Maps is in use.
        alarmDetailsFragment.setShowIcons(SessionManager.getInstance().usesGoogleMaps());
        alarmDetailsFragment.setItemLayout(R.layout.item_history_event);
        alarmDetailsFragment.setAnimationDuration(200);
        alarmDetailsFragment.setItemCallback(new SimpleEventListAdapter.SimpleEventViewHolder.SimpleEventActionListener() {
            @Override
            public void onThirdButtonClick(SimpleEventListAdapter.SimpleEventViewHolder holder, ClientSimpleEventData item) {
                // Opens street view for the event. Lat and Lon are divided by 1e6 before being
                // passed, so a stored 52229676 becomes 52.229676. The holder's container and
                // details layout are handed over as well.
                StreetViewActivity.start(HistoryActivity.this,
                        item.DisplayedEventName,
                        DateHelper.getTimeStringExtended(HistoryActivity.this, item.StartTime.toDate()),
                        item.Lat / 1e6,
                        item.Lon / 1e6,
                        0,
                        null,
                        holder.getContainer(),
                        holder.getDetailsLayout());
            }

            @Override
            public void onFirstButtonClick(SimpleEventListAdapter.SimpleEventViewHolder holder, ClientSimpleEventData item) {
            }

            @Override
            public void onSecondButtonClick(SimpleEventListAdapter.SimpleEventViewHolder holder, ClientSimpleEventData item) {
            }

            // standard selection
            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder<ClientSimpleEventData> eventHolder, ClientSimpleEventData item, int position) {

            }

            @Override
            public void onItemSelected(ItemAdapter.ItemViewHolder<ClientSimpleEventData> selected, ClientSimpleEventData current) {
                loadEvent(current, selected);
            }
        });

        recDetailsFragment = (HistoryMultiRecDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.rec_details_fragment);
        // The rec list gets a one-element list that holds only the current object.
        recDetailsFragment.setObjects(new ArrayList<ClientObjDataExtended>(){{
            add(objData);
        }});

        recDetailsFragment.setAnimationDuration(200);
        recDetailsFragment.setItemCallback(new ItemAdapter.ItemCallback<BravaRaData>() {
            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder<BravaRaData> bravaRaDataUndoViewHolder, BravaRaData item, int position) {

            }

            @Override
            public void onItemSelected(ItemAdapter.ItemViewHolder<BravaRaData> selected, BravaRaData current) {
                loadRec(current, selected);
            }
        });

        // All three detail lists start hidden; the enter*Mode methods show the one that matches
        // the new mode.
        FragmentUtils.hideFragment(getSupportFragmentManager(), trackDetailsFragment, false);
        FragmentUtils.hideFragment(getSupportFragmentManager(), alarmDetailsFragment, false);
        FragmentUtils.hideFragment(getSupportFragmentManager(), recDetailsFragment, false);
    }

    /**
     * Builds the toolbar title from the object name plus a lower-case word for the mode. " - " is
     * inserted only when objData exists, so without it the title is just the word. In Day mode the
     * word is added only for a range of exactly 1440 minutes: midnight to the next midnight
     * qualifies, but a two-day range gets the bare name.
     */
    private String buildTitle(){
        String title = "";
        if(objData != null){
            title = objData.ObjName;
        }
        switch (viewMode){
            case Trace:
                title += (objData != null ? " - " : "") + getString(R.string.trace).toLowerCase();
                break;
            case Event:
                title += (objData != null ? " - " : "") + getString(R.string.event).toLowerCase();
                break;
            case Rec:
                title += (objData != null ? " - " : "") + getString(R.string.rec).toLowerCase();
                break;
            case Day:
                if(startTime != null && stopTime != null && DateHelper.GetExactMinutesDiff(startTime.toDate(), stopTime.toDate()) == 1440d) {
                    title += (objData != null ? " - " : "") + getString(R.string.day).toLowerCase();
                }
        }
        return title;
    }

    /**
     * Sends two requests for one range: per-day summaries via loadHistoryDays and extended history
     * via loadHistory. A start/end pair that is still pending is not requested again.
     */
    private void loadRange(@NonNull DateTime start_date, @NonNull DateTime end_date) {
        // The spinner is shown only when the requested start is the displayed start and
        // SessionManager has no history for that range. Neighbour ranges and cached ranges load
        // without it.
        if(start_date.equals(startTime) && !SessionManager.getInstance().hasHistory(objData, start_date, end_date)) { // check if is current
            showProgress();
        }

        // Finds or creates the set of pending ends for this start. If the end is already in it,
        // the call returns before any request is sent.
        if(pendingRanges.containsKey(start_date)){
            if(pendingRanges.get(start_date).contains(end_date)){
                // avoid duplicated load call, could happen during data loading
                return;
            }
        }else{
            pendingRanges.put(start_date, new HashSet<DateTime>());
        }
        pendingRanges.get(start_date).add(end_date);

        // A null id is passed when there is no object. The fourth argument is the negation of
        // allowDateChange.
        SessionManager.getInstance().loadHistoryDays(objData != null ? objData.ObjId : null,
                start_date,
                end_date,
                !allowDateChange,
                new SessionManager.HistoryDaysListener() {
                    @Override
                    public void onDays(ArrayList<HistoryDayData> entries) {
                        // Each returned day goes to the listeners whose start time equals that
                        // day's Date. A null list is ignored.
                        if(entries != null){
                            for(HistoryDayData entry : entries){
                                dispatchDayData(entry);
                            }
                        }
                    }

                    @Override
                    public void onRange(DateTime start_date, DateTime end_date) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(int errorResId, Exception ex) {
                        // Day-summary errors show the message SessionManager passes in, while
                        // extended-history errors below always show history_load_error.
                        Toast.makeText(HistoryActivity.this, getString(errorResId), Toast.LENGTH_LONG).show();
                    }
                }
        );

        // The three chart flags come from overridable methods, so a subclass can change what
        // loadHistory is asked to compute.
        SessionManager.getInstance().loadHistory(this, objData, start_date, end_date, addBeginningStop, isStopsChartEnabled(), isDistanceChartEnabled(), isTimeChartEnabled(), new SessionManager.HistoryListener() {
            @Override
            public void onHistory(HistoryExtendedData finalDataExtended) {
                // Results that arrive after finish() has been called are dropped.
                if(isFinishing()){
                    return;
                }
                // Only the result matching the current range becomes historyData, sets dataLoaded
                // and applies the start mode. Results for neighbour ranges are still dispatched,
                // so pages around the current one receive their data too.
                if(finalDataExtended != null && startTime.equals(finalDataExtended.getStartTime()) && stopTime.equals(finalDataExtended.getStopTime())) {
                    historyData = finalDataExtended;
                    dataLoaded = true;

                    dispatchHistoryData(historyData);
                    applyStartViewMode();
                }else if(finalDataExtended != null){
                    dispatchHistoryData(finalDataExtended);
                }
            }

            @Override
            public void onHistoryRange(DateTime startTime, DateTime endTime) {
                if(isFinishing()){
                    return;
                }
                // the range is no longer pending
                pendingRanges.get(startTime).remove(endTime);

                // The spinner is hidden only when the reported range is the one on screen.
                if(HistoryActivity.this.startTime.equals(startTime) && HistoryActivity.this.stopTime.equals(endTime)) {
                    hideProgress();
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(int errorResId, Exception ex) {
                if(isFinishing()){
                    return;
                }
                Toast.makeText(HistoryActivity.this, getString(R.string.history_load_error), Toast.LENGTH_LONG).show();
            }
        });
    }
    /*
        Loads the given range and the given number of neighbouring days before and after it.
     */
    private void loadRangeWithNeighbors(@NonNull DateTime rangeStart, @NonNull DateTime rangeEnd, int neighbors)
    {

        // Offset 0 loads the given range once; every further offset loads two ranges, one built
        // with plusDays(offset) and one with minusDays(offset). With neighbors = 2 this makes 5 loadRange calls.
        for (int offset = 0; offset <= neighbors; offset++) {
            DateTime startDate = rangeStart.plusDays(offset);
            DateTime stopDate = rangeEnd.plusDays(offset);

            // Offset 0 requests the displayed range first, so its data is asked for before any
            // neighbour's.
            loadRange(startDate, stopDate);

            // go back
            if (offset != 0) {
                loadRange(rangeStart.minusDays(offset), rangeEnd.minusDays(offset));
            }
        }
    }


    /**
     * Hands extended history to every listener whose start and end both equal the data's range;
     * listeners with a null bound are skipped.
     */
    private void dispatchHistoryData(HistoryExtendedData data){
        for(HistoryListener listener: dayListeners){
            if(listener.getStartTime() != null && listener.getEndTime() != null && data.getStartTime().equals(listener.getStartTime()) && data.getStopTime().equals(listener.getEndTime())){
                // When the map is the receiver, the panel is anchored and the map is not
                // interactive, padding is recomputed before the data is handed over. Passing
                // COLLAPSED as the previous state makes updatePanelPadding take its anchored
                // branch.
                if(slidingPanel != null && listener instanceof HistoryMapFragment && slidingPanel.getPanelState() == PanelState.ANCHORED && !((HistoryMapFragment)listener).isMapInteractive()) {
                    updatePanelPadding(slidingPanel, PanelState.COLLAPSED, PanelState.ANCHORED, true);
                }

                listener.onHistoryExtended(data);
            }
        }
    }

    /**
     * Day summaries are matched on the start time only, since one HistoryDayData covers a single
     * date.
     */
    private void dispatchDayData(HistoryDayData day){
        for(HistoryListener listener: dayListeners){
            if(listener.getStartTime() != null && day.Date.equals(listener.getStartTime())) {
                listener.onHistoryDay(day);
            }
        }
    }

    /**
     * Makes start..stop the displayed range. It stores the range, retitles the toolbar, clears the
     * track, event and rec selections, updates the map and track list, adjusts panel scrolling and
     * finally requests the range with its neighbours. Clearing with null does not call
     * setViewMode, so the mode itself is left as it was.
     */
    private void setDateRange(DateTime start, DateTime stop){
        startTime = start;
        stopTime = stop;

        if(toolbar != null) {
            toolbar.setTitle(buildTitle());

            // Example: start 00:00 on day 1 and stop 00:00 on day 2 give 23:59:59 on day 1, so the
            // subtitle shows the weekday and one date. A stop of 00:00 on day 3 gives day 2 and a
            // date span.
            DateTime nextDay = stopTime.minusSeconds(1);

            // The subtitle shows the weekday and a single date when startTime and stopTime.minusSeconds(1)
            // fall on the same day; otherwise it shows a start-to-stop date span.
            if(DateHelper.AreSameDay(startTime, nextDay)){ // same day
                toolbar.setSubtitle(DateHelper.getDayOfWeekName(start, false) + ", " + DateHelper.getDateString(start.toDate()));
            }else{
                toolbar.setSubtitle(DateHelper.getDateString(start.toDate()) + " - " + DateHelper.getDateString(stop.toDate()));
            }
        }

        // Each clear sends an old→null change to the matching listeners, which then drop their
        // highlight.
        fetchTrackPeriod(null, null);

        loadEvent(null, null);

        loadRec(null, null);

        // Fragments are updated only once they are attached; before that, setupContent and
        // setupDetailFragments have already given them the range.
        if(contentFragment.isAdded()){
            contentFragment.setPeriod(start, stop);
        }

        if(trackDetailsFragment.isAdded()){
            trackDetailsFragment.setRange(start, stop);
        }

        // The new day page may scroll inside the panel only while the panel is EXPANDED, the same
        // rule the panel listener in setupContent applies.
        if(slidingPanel != null && getCurrentDayFragment() != null && getCurrentDayFragment().getScrollView() != null) {
            if (slidingPanel.getPanelState() == PanelState.EXPANDED) {
                getCurrentDayFragment().setScrollingEnabled(true);
                slidingPanel.setScrollableView(getCurrentDayFragment().getScrollView());
            } else {
                getCurrentDayFragment().setScrollingEnabled(false);
                slidingPanel.setScrollableView(null);
            }
        }

        // Loading comes last, after every listener has been pointed at the new range, so results
        // can be matched to them.
        loadRangeWithNeighbors(start, stop, maxDaysBeforeAndAfter);
    }

    /**
     * Leaving Event or Rec straight for Day throws a RuntimeException. Only Trace → Day changes
     * anything, and entering Day from Day does nothing.
     */
    private void enterDayMode(){
        switch(viewMode){
            case Event:
                throw new RuntimeException("It is not allowed to move directly from event view mode to day view mode");

            case Rec:
                throw new RuntimeException("It is not allowed to move directly from rec view mode to day view mode");

            case Trace:
                // Day mode uses the secondary navigation icon, the same one the toolbar starts
                // with in onSharingReady.
                toolbar.setNavigationIcon(getSecondaryIconRes());
                FragmentUtils.hideFragment(getSupportFragmentManager(), trackDetailsFragment, false);
                viewPager.setVisibility(View.VISIBLE);
                if(getCurrentDayFragment() != null) {
                    // Clears the highlighted item on the current day page.
                    getCurrentDayFragment().updateItem(null);
                }
                if(slidingPanel != null) {
                    // Sets the 0.67 anchor and moves the panel to ANCHORED. If it is already
                    // ANCHORED, only the day page's scroll is reset to the top.
                    if (slidingPanel.getPanelState() != PanelState.ANCHORED) {
                        slidingPanel.setAnchorPoint(0.67f);
                        if (slidingPanel.getPanelState() != PanelState.ANCHORED) {
                            slidingPanel.setPanelState(PanelState.ANCHORED);
                        } else {
                            updatePanelPadding(slidingPanel, PanelState.ANCHORED, PanelState.ANCHORED, true);
                        }
                    }else if(getCurrentDayFragment() != null && getCurrentDayFragment().getScrollView() != null){
                        getCurrentDayFragment().getScrollView().scrollTo(0, 0); // reset scroll
                    }
                }
                break;
        }
    }

    /**
     * Shows the event list filled from selectedTrack's eventsAndExceeds and selects selectedEvent,
     * so selectedTrack must be set. The list being left is hidden, and the panel is collapsed with
     * a 0.2 anchor. Calling it while already in Event mode does nothing.
     */
    private void enterEventMode(){
        switch(viewMode){
            case Rec:
            case Trace:
            case Day:
                alarmDetailsFragment.setItems(selectedTrack.eventsAndExceeds);
                alarmDetailsFragment.setSelectedItem(selectedEvent, true);

                if(viewMode == ViewMode.Trace){
                    FragmentUtils.hideFragment(getSupportFragmentManager(), trackDetailsFragment, false);
                }else if(viewMode == ViewMode.Rec){
                    FragmentUtils.hideFragment(getSupportFragmentManager(), recDetailsFragment, false);
                }

                FragmentUtils.showFragment(getSupportFragmentManager(), alarmDetailsFragment, false);
                toolbar.setNavigationIcon(getSecondaryIconRes());

                if(slidingPanel != null) {
                    slidingPanel.setAnchorPoint(0.2f);
                    slidingPanel.setPanelState(PanelState.COLLAPSED);
                }
                break;
        }
    }

    /**
     * Same pattern as enterEventMode for recs: it fills the list from selectedTrack.recs, hides
     * the list being left and collapses the panel. Here the state is set before the 0.2 anchor.
     */
    private void enterRecMode(){
        switch(viewMode){
            case Event:
            case Trace:
            case Day:
                recDetailsFragment.setItems(selectedTrack.recs);
                recDetailsFragment.setSelectedItem(selectedRec, true);

                if(viewMode == ViewMode.Trace){
                    FragmentUtils.hideFragment(getSupportFragmentManager(), trackDetailsFragment, false);
                }else if(viewMode == ViewMode.Event){
                    FragmentUtils.hideFragment(getSupportFragmentManager(), alarmDetailsFragment, false);
                }

                FragmentUtils.showFragment(getSupportFragmentManager(), recDetailsFragment, false);
                toolbar.setNavigationIcon(getSecondaryIconRes());

                if(slidingPanel != null) {
                    slidingPanel.setPanelState(PanelState.COLLAPSED);
                    slidingPanel.setAnchorPoint(0.2f);
                }
                break;
        }
    }

    /**
     * Runs after each history result for the current range. The trailing reset means the requested
     * start mode takes effect only on the first one.
     */
    private void applyStartViewMode(){
        if(startViewMode != null){
            switch(startViewMode){
                case Event:
                    // if an event is assigned to show then it should be selected on init
                    if(showItemId > 0 && historyData != null) {
                        // Looks through every track's events for the id. On a match it selects the
                        // track first (Trace mode) and then the event (Event mode), so the stack
                        // becomes [Day, Trace, Event]. break leaves only the inner loop.
                        for (ClientTrackDataExtended track : historyData.getTracks()) {
                            for (ClientSimpleEventData event : track.eventsAndExceeds) {
                                if (event.getId() == showItemId) {
                                    fetchTrackPeriod(track, null);
                                    loadEvent(event, null);
                                    break;
                                }
                            }
                        }
                    }
                    break;

                default:
                    // Any start mode other than Event ends in a RuntimeException.
                    throw new RuntimeException("Only Event as startThread view mode is currently supported");
            }
        }
        // applied only once
        startViewMode = null;
        showItemId = -1;
    }

    /**
     * Returning from Event or Rec swaps that list for the track list and re-anchors the panel at
     * 0.67; if the panel is already anchored, it resets the list's scroll and padding instead.
     * Coming from Day hides the date pager and shows the track list, expanded only in single-pane
     * layouts, with the panel collapsed.
     */
    private void enterTraceMode(){
        switch(viewMode){
            case Event:
                toolbar.setNavigationIcon(getPrimaryIconRes());

                FragmentUtils.hideFragment(getSupportFragmentManager(), alarmDetailsFragment, false);
                FragmentUtils.showFragment(getSupportFragmentManager(), trackDetailsFragment, false);

                if(slidingPanel != null){
                    slidingPanel.setAnchorPoint(0.67f);
                    if (slidingPanel.getPanelState() != PanelState.ANCHORED){
                        slidingPanel.setPanelState(PanelState.ANCHORED);
                    }else{
                        if(trackDetailsFragment.getScrollableView() != null){
                            trackDetailsFragment.getScrollableView().scrollTo(0, 0); // reset scroll
                        }
                        updatePanelPadding(slidingPanel, PanelState.ANCHORED, PanelState.ANCHORED, true);
                    }
                }
                break;

            case Rec:
                toolbar.setNavigationIcon(getPrimaryIconRes());

                FragmentUtils.hideFragment(getSupportFragmentManager(), recDetailsFragment, false);
                FragmentUtils.showFragment(getSupportFragmentManager(), trackDetailsFragment, false);

                if(slidingPanel != null){
                    slidingPanel.setAnchorPoint(0.67f);
                    if (slidingPanel.getPanelState() != PanelState.ANCHORED){
                        slidingPanel.setPanelState(PanelState.ANCHORED);
                    }else{
                        if(trackDetailsFragment.getScrollableView() != null){
                            trackDetailsFragment.getScrollableView().scrollTo(0, 0); // reset scroll
                        }
                        updatePanelPadding(slidingPanel, PanelState.ANCHORED, PanelState.ANCHORED, true);
                    }
                }
                break;

            case Day:
                FragmentUtils.showFragment(getSupportFragmentManager(), trackDetailsFragment, false);
                trackDetailsFragment.setExpanded(singlePane);
                toolbar.setNavigationIcon(getPrimaryIconRes());
                viewPager.setVisibility(View.GONE);

                if(slidingPanel != null){
                    slidingPanel.setAnchorPoint(0.67f);
                    slidingPanel.setPanelState(PanelState.COLLAPSED);
                }
                break;
        }
    }

    /**
     * Switches modes. The matching enter*Mode method runs while viewMode still holds the old mode,
     * then the field, the title and the listeners are updated. Listeners and the stack are touched
     * only when the mode actually changes.
     */
    private void setViewMode(ViewMode newMode, boolean addToStack){
        ViewMode oldMode = viewMode;

        switch (newMode){
            case Trace:
                enterTraceMode();
                break;
            case Event:
                enterEventMode();
                break;
            case Rec:
                enterRecMode();
                break;
            case Day:
                enterDayMode();
                break;
        }
        viewMode = newMode;
        toolbar.setTitle(buildTitle());

        if(oldMode != viewMode) {
            for (ViewModeListener listener : viewListeners) {
                listener.onViewModeChanged(oldMode, newMode);
            }
        }

        if(oldMode != newMode) {
            int index = viewModeStack.size() - 1;
            // Pops entries from the top that shouldRemoveMode rejects. Example: with [Day, Trace,
            // Event] and Rec as the new mode, Event is popped, and Trace stays unless ViewMode
            // declares Trace after Rec.
            while (shouldRemoveMode(viewModeStack.get(index), newMode)) {
                viewModeStack.remove(index);
                index--;
            }

            // Callers pass false when the target is already on the stack, as onBackPressed does,
            // or when moving to Trace from Event or Rec.
            if(addToStack) {
                viewModeStack.add(newMode);
            }
        }
    }

    /**
     * True when the entry ranks after the new mode in ViewMode's declaration order. Otherwise
     * Event and Rec remove each other, and Day and Trace remove nothing.
     */
    private boolean shouldRemoveMode(ViewMode mode, ViewMode newMode){
        if(newMode.compareTo(mode) < 0)
            return true;
        switch (newMode){
            case Day:
                return false;

            case Trace:
                return false;

            case Event:
                return mode == ViewMode.Rec;

            case Rec:
                return mode == ViewMode.Event;
        }
        return false;
    }

    /**
     * Opens the filter sheet for turning start..stop into a ride. Type 1 uses the private title
     * and any other type the work title. The stop tracks from historyData are handed to the sheet,
     * so historyData must be loaded. The result's times and description go to addRide with the
     * same type.
     */
    private void showConversionDialog(int type, DateTime start, DateTime stop, boolean allowCustomize){
        int titleId = (type == 1) ? R.string.convert_private_title : R.string.convert_work_title;

        // prepare the bottom sheet dialog fragment
        final TraceFilterDialog bottomSheetDialogFragment = new TraceFilterDialog();
        bottomSheetDialogFragment.setTitle(getString(titleId));
        bottomSheetDialogFragment.setStartTime(start.toLocalDateTime());
        bottomSheetDialogFragment.setStopTime(stop.toLocalDateTime());
        // allowCustomize controls the sheet's extra section; fetchTraceWithMode passes true only
        // for the Custom mode.
        bottomSheetDialogFragment.setExtraVisible(allowCustomize);
        bottomSheetDialogFragment.setInputMode(type);
        ArrayList<ClientTrackData> stops = new ArrayList<>();
        for(ClientTrackDataExtended ext: historyData.getTracks()){
            if(ext.clientTrackData.IsStop){
                stops.add(ext.clientTrackData);
            }
        }
        bottomSheetDialogFragment.setStops(stops);
        bottomSheetDialogFragment.setCallback(new ResultCallback2<CustomTraceConversionResult>() {
            @Override
            public void onSuccess(CustomTraceConversionResult result) {
                addRide(type,
                        result.getStartTime(),
                        result.getStopTime(),
                        result.getDescription());
            }
        });

        // finally display the dialog
        bottomSheetDialogFragment.show(getSupportFragmentManager(), "CustomTraceConversionBottomSheetDialogFragment");
    }

    /**
     * COLLAPSED clears the map padding. ANCHORED, when not coming from EXPANDED, pads the map so
     * it stays visible above the panel. Every other combination leaves the padding unchanged.
     */
    private void updatePanelPadding(SlidingUpPanelLayout slidingPanelLayout, PanelState previousState, PanelState currentState, boolean animate) {
        if(currentState == PanelState.COLLAPSED){
            contentFragment.setMapPadding(0, 0, 0, 0, animate);
        }else if(currentState == PanelState.ANCHORED && previousState != PanelState.EXPANDED){
            int width = slidingPanel.getWidth();
            int bottomPadding = (int)(slidingPanelLayout.getAnchorPoint() * slidingPanelLayout.getHeight());
            int leftAndRightPadding = slidingPanelLayout.getHeight() - bottomPadding;
            // Example: height 1600, anchor 0.67 and width 1080 give bottomPadding 1072 and side
            // room 528. min(1080, 528) / 2 = 264, and 24dp at density 3 is 72, so the padding is
            // 72. With a panel height of 200 the bottom padding becomes 1072 − 200 + 72 = 944.
            int padding = (int)Math.min(DensityUtils.dpToPx(24, this), Math.min(width, leftAndRightPadding) / 2);
            contentFragment.setMapPadding(padding, padding, padding, bottomPadding - slidingPanel.getPanelHeight() + (int)DensityUtils.dpToPx(24, this), animate);
        }
    }

    /**
     * When the tooltip is visible and the panel is ANCHORED, its bottom margin is set to 50dp
     * below the anchor line: 1600 × 0.67 − 150 = 922 at density 3. Any other state hides it and
     * stores it as closed for good, so it is not shown on later launches.
     */
    private void updateTooltipPosition(PanelState panelState){
        if(tooltipView.getVisibility() == View.VISIBLE) {
            if(panelState == PanelState.ANCHORED){
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tooltipView.getLayoutParams();
                lp.bottomMargin = (int) (slidingPanel.getHeight() * slidingPanel.getAnchorPoint() - DensityUtils.dpToPx(50, this));
                tooltipView.setLayoutParams(lp);
            }else {
                tooltipView.setVisibility(View.GONE);
                AppSettings.Companion.getInstance().setHistoryToolTipClosed(true);
                AppSettings.Companion.getInstance().save();
            }
        }
    }

    // startViewMode - view mode to open with, may be null
    // showItemId - id of the item to select when a start view mode is given
    // maxDaysBeforeAndAfter - count of additional days to load before and after the selected day
    // allowDateChange - if true then the pager allows switching to previous and next days
    public static void startHistory(Activity owner, Class<? extends HistoryActivity> historyClass, ClientObjDataExtended objData, int selectedYear, int selectedMonth, int selectedDay, ViewMode startViewMode, long showItemId, int maxDaysBeforeAndAfter, boolean allowDateChange, boolean showShipments, boolean showHistogramChart, boolean showDistanceChart, boolean showTimeChart, boolean showTooltip, boolean addBeginningStop, boolean supportsTrackConversion){
        // Builds a one-day range from midnight of the given date to the next midnight in the
        // default zone. Joda counts the month from 1.
        DateTime start = new DateTime(selectedYear, selectedMonth, selectedDay, 0, 0);
        DateTime stop = start.plusDays(1);
        startHistoryWithRange(owner, historyClass, objData, start, stop, startViewMode, showItemId, maxDaysBeforeAndAfter, allowDateChange, showShipments, showHistogramChart, showDistanceChart, showTimeChart, showTooltip, addBeginningStop, supportsTrackConversion);
    }

    /**
     * Packs every option into extras under the keys that setupContent reads.
     */
    public static void startHistoryWithRange(Activity owner, Class<? extends HistoryActivity> historyClass, ClientObjDataExtended objData, DateTime start, DateTime stop, @Nullable ViewMode startViewMode, long showItemId, int maxDaysBeforeAndAfter, boolean allowDateChange, boolean showShipments, boolean showHistogramChart, boolean showDistanceChart, boolean showTimeChart, boolean showTooltip, boolean addBeginningStop, boolean supportsTrackConversion){
        Intent myIntent = new Intent(owner, historyClass);

        myIntent.putExtra("OBJ_DATA_KEY", objData);
        myIntent.putExtra("START_HISTORY_BUNDLE_KEY", start);
        myIntent.putExtra("STOP_HISTORY_BUNDLE_KEY", stop);
        myIntent.putExtra("START_VIEW_MODE", startViewMode);
        myIntent.putExtra("SHOW_ITEM_ID", showItemId);
        myIntent.putExtra("MAX_DAYS_BEFORE_AND_AFTER_TO_LOAD", maxDaysBeforeAndAfter);
        myIntent.putExtra("ALLOW_DATE_CHANGE", allowDateChange);
        myIntent.putExtra("SHOW_SHIPMENTS", showShipments);
        myIntent.putExtra("SHOW_HISTOGRAM_CHART", showHistogramChart);
        myIntent.putExtra("SHOW_DISTANCE_CHART", showDistanceChart);
        myIntent.putExtra("SHOW_TIME_CHART", showTimeChart);
        myIntent.putExtra("SHOW_TOOLTIP", showTooltip);
        myIntent.putExtra("ADD_BEGINNING_STOP_IF_REQUIRED_AFTER_GLUE", addBeginningStop);
        myIntent.putExtra("SUPPORTS_TRACK_CONVERSION", supportsTrackConversion);

        // With conversion support the activity is started for a result under request code 12001;
        // addRide sets RESULT_OK so the caller can refresh.
        if(supportsTrackConversion) {
            owner.startActivityForResult(myIntent, 12001);
        }else{
            owner.startActivity(myIntent);
        }
    }

    /**
     * Opens driving style for just the displayed range, passed as a single start/stop pair.
     */
    private void openDrivingStyle() {
        ArrayList<Pair<DateTime, DateTime>> dates = new ArrayList<>();
        dates.add(new Pair<>(startTime, stopTime));

        DrivingStyleActivity.launch(this, objData, dates, null);
    }

    /**
     * Sends the new ride to SessionManager behind a progress overlay tagged "add_ride_action". On
     * success it drops the cached extended history and day summaries for the displayed range,
     * requests that range again and sets RESULT_OK.
     */
    private void addRide(int type, DateTime start, DateTime stop, String description){
        showProgress("add_ride_action");
        SessionManager.getInstance().addRide(type,
                start,
                stop,
                description,
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        Toast.makeText(HistoryActivity.this, R.string.ride_added, Toast.LENGTH_LONG).show();
                        // Evicting the cache first means the following loadRange cannot return the
                        // data from before the ride was added.
                        HistoryCache.removeExtended(historyData);
                        ArrayList<HistoryDayData> days = HistoryCache.getDays(objData, startTime, stopTime, true);
                        if(days != null) {
                            for (HistoryDayData day : days) {
                                HistoryCache.removeDay(day);
                            }
                        }
                        loadRange(startTime, stopTime);
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onError(int errorResId) {
                        showErrorToast(R.string.error, null);
                    }

                    @Override
                    public void onFinished() {
                        if (isFinishing()) {
                            return;
                        }
                        // The overlay is removed in onFinished unless the activity is finishing.
                        hideProgress("add_ride_action");
                    }
                });
    }

    /**
     * Tapping a day toggles the panel: COLLAPSED becomes ANCHORED, and any other state becomes
     * COLLAPSED.
     */
    @Override
    public void onDaySelected(@Nullable HistoryDayData dayData) {
        if(slidingPanel != null){
            slidingPanel.setPanelState(slidingPanel.getPanelState() == PanelState.COLLAPSED ? PanelState.ANCHORED : PanelState.COLLAPSED);
        }
    }

    @Override
    public DateTime getEndDate(int position){
        // Example: current page 28 and position 27 give offset −1, so the page shows stopTime
        // minus one day. Without date changes every position maps to stopTime.
        int offset = (!allowDateChange ? 0 : getPageOffset(viewPager.getCurrentItem(), position));
        return stopTime.plusDays(offset);
    }

    @Override
    @CallSuper
    protected void setupContent(@Nullable Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // The range is read only when it is still null. Saved state comes before the intent, so
        // recreation keeps the day the user paged to.
        if(startTime == null){
            startTime = savedInstanceState != null ? (DateTime) savedInstanceState.getSerializable("CURRENT_START_KEY") : (DateTime) getIntent().getExtras().getSerializable("START_HISTORY_BUNDLE_KEY");
        }

        if(stopTime == null){
            stopTime = savedInstanceState != null ? (DateTime) savedInstanceState.getSerializable("CURRENT_STOP_KEY") : (DateTime) getIntent().getExtras().getSerializable("STOP_HISTORY_BUNDLE_KEY");
        }

        // On tablets the layout extends under the system bars.
        if(DensityUtils.isTablet(this))
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        showItemId = getIntent().getLongExtra("SHOW_ITEM_ID", -1);
        maxDaysBeforeAndAfter = getIntent().getIntExtra("MAX_DAYS_BEFORE_AND_AFTER_TO_LOAD", 0);
        // Missing extras fall back to the field initialisers.
        allowDateChange = getIntent().getBooleanExtra("ALLOW_DATE_CHANGE", allowDateChange);
        showShipments = getIntent().getBooleanExtra("SHOW_SHIPMENTS", showShipments);
        showHistogramChart = getIntent().getBooleanExtra("SHOW_HISTOGRAM_CHART", showHistogramChart);
        showDistanceChart = getIntent().getBooleanExtra("SHOW_DISTANCE_CHART", showDistanceChart);
        showTimeChart = getIntent().getBooleanExtra("SHOW_TIME_CHART", showTimeChart);
        showTooltip = getIntent().getBooleanExtra("SHOW_TOOLTIP", showTooltip);
        startViewMode = (ViewMode) getIntent().getSerializableExtra("START_VIEW_MODE");
        addBeginningStop = getIntent().getBooleanExtra("ADD_BEGINNING_STOP_IF_REQUIRED_AFTER_GLUE", addBeginningStop);
        supportsTrackConversion = getIntent().getBooleanExtra("SUPPORTS_TRACK_CONVERSION", supportsTrackConversion);

        setContentView(R.layout.activity_history);

        viewPager = (ViewPager) findViewById(R.id.date_pager);
        contentContainer = (FrameLayout) findViewById(R.id.content_container);
        popupContainer = (FrameLayout) findViewById(R.id.popup_container);
        progressContainer = (FrameLayout) findViewById(R.id.progress_container);
        // A layout without details_pane counts as single pane.
        singlePane = findViewById(R.id.details_pane) == null;

        contextMenuButton = (ImageButton) findViewById(R.id.context_menu_button);
        contextMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context menu is registered on first click and opened at once.
                registerForContextMenu(contextMenuButton);
                openContextMenu(contextMenuButton);
            }
        });

        // The map fragment is reused when one is already attached to content_container. Otherwise
        // it is added and committed synchronously, so setPeriod below reaches an attached
        // fragment.
        if ((contentFragment = (HistoryMapFragment) getSupportFragmentManager().findFragmentById(R.id.content_container)) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            contentFragment = new HistoryMapFragment();
            transaction.add(R.id.content_container, contentFragment);
            transaction.disallowAddToBackStack();
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // When an existing map fragment is found, a pending back-stack entry is popped, but
            // only in the two-pane layout.
            if(!singlePane) {
                getSupportFragmentManager().popBackStack();
            }
        }
        contentFragment.setPeriod(startTime, stopTime);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
        if(slidingPanel != null) {
            // The panel gets a ScrollOffsetCalculator as its scrollable view helper.
            slidingPanel.setScrollableViewHelper(new ScrollOffsetCalculator());

            slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                // Last state handled, so a repeated state report is ignored.
                PanelState lastState = null;

                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                    // Drag steps and repeats of the last state are ignored.
                    if(newState == PanelState.DRAGGING || newState == lastState) {
                        return;
                    }

                    if (newState == PanelState.EXPANDED) {
                        switch(viewMode){
                            case Event:
                                // Event mode never stays EXPANDED; the panel is sent back to
                                // ANCHORED.
                                slidingPanel.setPanelState(PanelState.ANCHORED); // autoswitch always to ANCHORED
                                return;
                            case Day:
                                if(getCurrentDayFragment() != null) {
                                    getCurrentDayFragment().setScrollingEnabled(true);
                                    slidingPanel.setScrollableView(getCurrentDayFragment().getScrollView());
                                }
                                break;
                            case Trace:
                                // A short event list bounces back to ANCHORED. Example: 5 events
                                // with 60px rows need (5 + 1) × 60 = 360px, which is less than
                                // 1600 × 0.67 = 1072, so the list is not expanded.
                                if(selectedTrack != null && selectedTrack.eventsAndExceeds != null && (selectedTrack.eventsAndExceeds.size() + 1)
                                        * getResources().getDimension(R.dimen.event_row_height) < slidingPanel.getHeight() * slidingPanel.getAnchorPoint()) {
                                    slidingPanel.setPanelState(PanelState.ANCHORED); // autoswitch always to ANCHORED on short lists
                                    return;
                                }
                                // Otherwise the track list expands and becomes the view the panel
                                // scrolls.
                                trackDetailsFragment.setExpanded(true);
                                slidingPanel.setScrollableView(trackDetailsFragment.getScrollableView());
                                break;
                        }
                    } else {
                        switch(viewMode){
                            case Day:
                                if(getCurrentDayFragment() != null) {
                                    getCurrentDayFragment().setScrollingEnabled(false);
                                }
                                break;
                            case Trace:
                                trackDetailsFragment.setExpanded(false);
                                break;
                        }
                        // Outside EXPANDED nothing scrolls inside the panel; map padding and the
                        // tooltip follow the new state.
                        slidingPanel.setScrollableView(null);
                        updatePanelPadding(slidingPanel, previousState, newState, true);
                        updateTooltipPosition(newState);
                    }

                    // Every accepted state change, expanded or not, scrolls the visible day page
                    // or track page back to the top.
                    if(viewMode == ViewMode.Day && getCurrentDayFragment() != null && getCurrentDayFragment().getScrollView() != null){
                        getCurrentDayFragment().getScrollView().scrollTo(0, 0); // reset scroll
                    }else if(viewMode == ViewMode.Trace && trackDetailsFragment.getCurrentPageFragment() != null && ((TrackFragment)trackDetailsFragment.getCurrentPageFragment()).getScrollView() != null){
                        ((TrackFragment)trackDetailsFragment.getCurrentPageFragment()).getScrollView().scrollTo(0, 0); // reset scroll
                    }

                    lastState = newState;
                }
            });
        }

        tooltipView = (ToolTipView)findViewById(R.id.tooltip_view);
        if(tooltipView != null) {
            tooltipView.setLeftImage(R.drawable.tooltip_left_image);
            tooltipView.setBottomImage(R.drawable.tooltip_bottom_image);

            tooltipView.setTitle(R.string.tooltip_title);
            tooltipView.setDetails(R.string.tooltip_details);

            // The tooltip appears only when the intent allows it and it has not been closed
            // before.
            tooltipView.setVisibility(showTooltip && !AppSettings.Companion.getInstance().isHistoryToolTipClosed() ? View.VISIBLE : View.GONE);

            tooltipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // remember that the tooltip was closed
                    AppSettings.Companion.getInstance().setHistoryToolTipClosed(true);
                    AppSettings.Companion.getInstance().save();
                }
            });

            // The tooltip position is first computed 200 ms later from the panel state at that
            // moment.
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    updateTooltipPosition(slidingPanel.getPanelState());
                }
            }, 200);
        }

        // Stays CANCELED unless addRide succeeds.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onSharingReady(boolean ready) {
        super.onSharingReady(ready);

        // The toolbar is built here with this activity as its menu listener, and navigation clicks
        // go through onBackPressed.
        toolbar = setupToolbar(R.id.toolbar, buildTitle(), null, getSecondaryIconRes(),
                true, null, this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

        setupDetailFragments();

        if(allowDateChange) {
            // 31 day pages when the date can change.
            viewPager.setAdapter(new DatePagerAdapter(getSupportFragmentManager(), this, 31, singlePane, showShipments, showHistogramChart, showDistanceChart, showTimeChart, supportsTrackConversion));
            // Example: start today at 00:00 and now 10:00 give 10 hours, ceil(10 / 24) = 1, so
            // page 31 − 1 = 30, the last one. A start more than 15 days back lands on the middle
            // page, 15.
            int daysToCurrentDate = (int)Math.ceil(Hours.hoursBetween(startTime, new DateTime()).getHours() / 24f);
            viewPager.setCurrentItem(daysToCurrentDate > viewPager.getAdapter().getCount() / 2 ? viewPager.getAdapter().getCount() / 2 : viewPager.getAdapter().getCount() - daysToCurrentDate);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                private int initialPage = -1;

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if(initialPage < 0){
                        // The first scroll callback records the page the pager started on, which
                        // onPageSelected uses as its base.
                        initialPage = position;
                    }
                }

                @Override
                public void onPageSelected(int tab) {
                    // The range moves by the number of pages crossed. Going from page 28 to 27
                    // passes -1 to plusDays for both ends. initialPage then follows the selected page.
                    setDateRange(startTime.plusDays(tab - initialPage), stopTime.plusDays(tab - initialPage));
                    initialPage = tab;
                }
            });
        }else {
            // Without date changes the pager has one page and offsets stay 0.
            viewPager.setAdapter(new DatePagerAdapter(getSupportFragmentManager(), this, 1, singlePane, showShipments, showHistogramChart, showDistanceChart, showTimeChart, supportsTrackConversion));
        }

        // the first range is applied with a delay
        DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
            @Override
            public void delayedMethodToCall() {
                // Skipped if the activity is finished within the 200 ms.
                if(isFinishing()) {
                    return;
                }
                setDateRange(startTime, stopTime);
            }
        }, 200);
    }

    /**
     * Moves the event selection: clears the old event's flag, sets the new one's and clears any
     * rec, since only one of them can be selected at a time. Only a non-null event switches to
     * Event mode, but listeners always get the old→new pair, even null→null.
     */
    @Override
    public void loadEvent(ClientSimpleEventData newEvent, ItemAdapter.ItemViewHolder holder) {
        ClientSimpleEventData oldEvent = selectedEvent;
        if(oldEvent != null) {
            oldEvent.IsSelected = false;
        }

        if(newEvent != null) {
            newEvent.IsSelected = true;
            // loadRec(null) does not call back into loadEvent, so the two methods do not loop.
            loadRec(null, null); // rec selected here, de-selected
        }

        selectedEvent = newEvent;

        if(newEvent != null){
            setViewMode(ViewMode.Event, true);
        }

        for(SimpleEventListener listener: eventListeners){
            listener.onSimpleEvent(oldEvent, newEvent);
        }
    }

    @Override
    protected void onSharingPermitted(){
        // The share popup shows the map view with a caption of the object name and the date range.
        // Its last argument is true only in two-pane layouts.
        infoPopup = new ScreenshotSharer(this, contentFragment.getMapView(), popupContainer, (objData != null ? objData.getName(this) + " " : "") + DateHelper.getDateString(startTime.toDate(), stopTime.toDate()), null, !singlePane);
        infoPopup.share();
    }

    /**
     * Moves the track selection flag from the old track to the new one and notifies track
     * listeners. A null track only clears it and leaves the mode unchanged.
     */
    @Override
    public void fetchTrackPeriod(@Nullable ClientTrackDataExtended track, @Nullable ClientTrackAdapter.TrackViewHolder holder) {

        ClientTrackDataExtended oldTrack = selectedTrack;
        if(oldTrack != null) {
            oldTrack.isSelected = false;
        }

        if(track != null) {
            track.isSelected = true;
        }
        selectedTrack = track;

        if(selectedTrack != null){
            // Trace is pushed on the stack only when coming from Day or Trace. From Event or Rec,
            // setViewMode trims back toward Trace without pushing another entry.
            setViewMode(ViewMode.Trace, viewMode != ViewMode.Rec && viewMode != ViewMode.Event);
        }

        for(TrackListener listener: trackListeners){
            listener.onTrackChanged(oldTrack, selectedTrack);
        }
    }

    /**
     * Converts the whole displayed range by action code; the day and holder arguments are not
     * used. Code 2 adds the ride at once, and any other code opens the dialog.
     */
    @Override
    public void loadHistoryDay(HistoryDayData day, ItemAdapter.ItemViewHolder<HistoryDayData> holder, int item) {
        ArrayList<ClientTrackDataExtended> tracks = historyData.getTracks();
        DateTime start = startTime;
        DateTime stop = stopTime;

        // Code 1 trims leading and trailing stops. Example: stops 00:00–07:30 and 17:00–24:00
        // around the drives give 07:30..17:00. This needs at least one track.
        if (item == 1) { // skip the leading and trailing stops
            ClientTrackData firstTrackData = tracks.get(0).clientTrackData;
            ClientTrackData lastTrackData = tracks.get(tracks.size() - 1).clientTrackData;

            start = firstTrackData.IsStop ? firstTrackData.StopTime : start;
            stop = lastTrackData.IsStop ? lastTrackData.StartTime : stop;
        }

        if(item == 2){
            addRide(item, start, stop, null);
        }else {
            showConversionDialog(item, start, stop, false);
        }
    }

    @Override
    public DateTime getStartDate(int position){
        int offset = (!allowDateChange ? 0 : getPageOffset(viewPager.getCurrentItem(), position));
        return startTime.plusDays(offset);
    }

    /**
     * Mirror of loadEvent for recs: the flags move, any event is cleared, and only a non-null rec
     * switches to Rec mode.
     */
    @Override
    public void loadRec(BravaRaData newRec, ItemAdapter.ItemViewHolder holder) {
        BravaRaData oldRec = selectedRec;
        if(oldRec != null) {
            oldRec.IsSelected = false;
        }

        if(newRec != null) {
            newRec.IsSelected = true;
            loadEvent(null, null); // event selected here, de-selected
        }

        selectedRec = newRec;

        if(selectedRec != null){
            setViewMode(ViewMode.Rec, true);
        }

        for(RecListener listener: recListeners){
            listener.onRecChanged(oldRec, selectedRec);
        }
    }

    /**
     * Works out the stretch to convert around one track. A private track uses code 1 and any other
     * code 2. Neighbours up to two places away decide whether adjacent stops are included. The
     * local startTime and stopTime hide the fields of the same name.
     */
    @Override
    public void fetchTraceWithMode(ClientTrackDataExtended extendedData, ClientTrackAdapter.TrackViewHolder holder, TraceConversionModes mode) {
        ClientTrackData first = historyData.getTracks().get(0).clientTrackData;
        ClientTrackData last = historyData.getTracks().get(historyData.getTracks().size() - 1).clientTrackData;
        ClientTrackData current = extendedData.clientTrackData;
        int item = current.IsPrivate ? 1 : 2;

        int trackIndex = historyData.getTracks().indexOf(extendedData);

        ClientTrackDataExtended previous2 = trackIndex > 1 ? historyData.getTracks().get(trackIndex - 2) : null;
        ClientTrackDataExtended previous = trackIndex > 0 ? historyData.getTracks().get(trackIndex - 1) : null;
        ClientTrackDataExtended next = trackIndex < historyData.getTracks().size() - 1 ? historyData.getTracks().get(trackIndex + 1) : null;
        ClientTrackDataExtended next2 = trackIndex < historyData.getTracks().size() - 2 ? historyData.getTracks().get(trackIndex + 2) : null;

        DateTime startTime = current.StartTime;
        DateTime stopTime = current.StopTime;

        switch (mode) {
            // Current: a code-2 stretch takes in the stop right before and right after it. Code 1
            // takes a stop only when the track beyond it is a company track. Example: [stop A,
            // drive B, stop C] with B under code 2 gives A.StartTime..C.StopTime.
            case Current:
                if (item == 2) {
                    if (previous != null && previous.clientTrackData.IsStop){
                        startTime = previous.clientTrackData.StartTime;
                    }
                    if (next != null && next.clientTrackData.IsStop){
                        stopTime = next.clientTrackData.StopTime;
                    }
                }else if (item == 1) {
                    if (previous != null && previous.clientTrackData.IsStop && previous2 != null && previous2.clientTrackData.IsCompany){
                        startTime = previous.clientTrackData.StartTime;
                    }
                    if (next != null && next.clientTrackData.IsStop && next2 != null && next2.clientTrackData.IsCompany){
                        stopTime = next.clientTrackData.StopTime;
                    }
                }
                break;
            // ToThis starts at the first track. Code 1 starts after a leading stop unless the
            // current track is the first one, and code 2 starts at the first track's start. The
            // end is extended across the next stop under the same rules as Current.
            case ToThis:
                if (item == 1 && current != first) {
                    startTime = first.IsStop ? first.StopTime : first.StartTime;
                    if (next != null && next.clientTrackData.IsStop && next2 != null && next2.clientTrackData.IsCompany){
                        stopTime = next.clientTrackData.StopTime;
                    }
                }else if (item == 2){
                    startTime = first.StartTime;
                    if (next != null && next.clientTrackData.IsStop){
                        stopTime = next.clientTrackData.StopTime;
                    }
                }
                break;
            // TillTheEnd mirrors ToThis: it runs to the last track, stopping before a trailing
            // stop for code 1, and extends the start across the previous stop.
            case TillTheEnd:
                if (item == 1 && current != last) {
                    stopTime = last.IsStop ? last.StartTime : last.StopTime;
                    if (previous != null && previous.clientTrackData.IsStop && previous2 != null && previous2.clientTrackData.IsCompany){
                        startTime = previous.clientTrackData.StartTime;
                    }
                }else if (item == 2){
                    stopTime = last.StopTime;
                    if (previous != null && previous.clientTrackData.IsStop){
                        startTime = previous.clientTrackData.StartTime;
                    }
                }
                break;
        }


        // custom conversions and type 1 go through the dialog
        if (item == 2 && mode != TraceConversionModes.Custom) {
            addRide(item, startTime, stopTime, null);
        } else {
            showConversionDialog(item, startTime, stopTime, mode == TraceConversionModes.Custom);
        }
    }

    /**
     * Clears the selection belonging to the top stack entry; Day has none. With a single entry the
     * activity closes. Otherwise the previous entry becomes the mode without being pushed, and
     * setViewMode trims the stack.
     */
    @Override
    public void onBackPressed(){
        ClientDataSource.ViewMode oldMode = viewModeStack.get(viewModeStack.size() - 1);

        switch (oldMode){
            case Rec:
                loadRec(null, null);
                break;
            case Event:
                loadEvent(null, null);
                break;
            case Trace:
                fetchTrackPeriod(null, null);
                break;
        }

        if(viewModeStack.size() == 1){
            super.onBackPressed();
        }else{
            setViewMode(viewModeStack.get(viewModeStack.size() - 2), false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        optionsMenu = menu;

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the toolbar's overflow menu.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                toolbar.showOverflowMenu();
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The agenda replaces this activity: it finishes with a transition and launches the
        // agenda, passing request code 12001 only when conversion is supported.
        if (item.getItemId() == R.id.menu_agenda) {
            NavigationUtils.finishWithTransition(this);
            HistoryAgendaActivity.launch(this, supportsTrackConversion ? Integer.valueOf(12001) : null, objData, startTime);
        }else if(item.getItemId() == R.id.menu_charts){
            ChartActivity.start(this, objData, startTime, stopTime);
        }else if(item.getItemId() == R.id.menu_summary){
            openSummary();
        }else if(item.getItemId() == R.id.menu_report) {
            ObjDataActivity.startWithObjData(this, ReportActivity.class, objData);
        }else if(item.getItemId() == R.id.menu_driving_style) {
            openDrivingStyle();
        }else if(item.getItemId() == R.id.menu_distance_chart) {
            // menu_distance_chart starts sharing through requestSharing.
            requestSharing();
        }

        // Every item is reported as handled, known or not.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed through onBackPressed, so it unwinds the mode stack, and super is still
        // called afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_charts).setVisible(isChartsAvailable());
        menu.findItem(R.id.menu_distance_chart).setVisible(supportsSharing());

        // Charts are enabled only once the current range has loaded with at least one track
        // section.
        menu.findItem(R.id.menu_charts).setEnabled(dataLoaded && historyData != null && historyData.getTrackSections() != null && historyData.getTrackSections().size() > 0);

        // The agenda is offered only when dates can change and summaries are available.
        menu.findItem(R.id.menu_agenda).setVisible(allowDateChange && isSummaryAvailable());

        if (!SessionManager.getInstance().usesGoogleMaps()){
            menu.findItem(R.id.menu_google_maps).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    @CallSuper
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("OBJ_DATA_KEY", objData);
        // The current range is saved so setupContent restores it in place of the intent's range.
        outState.putSerializable("CURRENT_START_KEY", startTime);
        outState.putSerializable("CURRENT_STOP_KEY", stopTime);
    }

    private HistoryTracksFragment getCurrentDayFragment(){
        // Finds the page fragment by the tag FragmentPagerAdapter gives its pages
        // ("android:switcher:" + pager id + ":" + position). It returns null when no fragment is
        // attached under that tag.
        return (HistoryTracksFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.date_pager + ":" + viewPager.getCurrentItem());
    }

    private int getPageOffset(int currentIndex, int position){
        // Signed number of pages between the shown page and the asked position: position 27 with
        // page 28 gives −1.
        return position - currentIndex;
    }

    private void openSummary() {
        SummaryActivity.start(this, objData, startTime, stopTime);
    }


    @Override
    public BravaRaData getBravaRaData() {
        return selectedRec;
    }

    @Override
    public void fetchTrack(ClientTrackDataExtended extendedData, ClientTrackAdapter.TrackViewHolder holder) {
        // Both fetch methods ignore their arguments and dispatch the current historyData again to
        // the listeners whose range matches.
        dispatchHistoryData(historyData);
    }

    @Override
    public void fetchTrackWithCallback(ClientTrackDataExtended extendedData, ClientTrackAdapter.TrackViewHolder holder) {
        dispatchHistoryData(historyData);
    }

    @Override
    public void addRecListener(RecListener listener) {
        recListeners.add(listener);
    }

    protected boolean isStopsChartEnabled(){
        // Reports BaseApplication's crash-reporting flag; loadRange passes this value as the stops
        // chart option, and subclasses can override it.
        return BaseApplication.getInstance().isCrashReportingEnabled();
    }

    protected boolean isDistanceChartEnabled(){
        // Reports the analytics flag; loadRange passes it as the distance chart option.
        return BaseApplication.getInstance().isAnalyticsEnabled();
    }

    @Override
    public ClientSimpleEventData getClientSimpleEventData() {
        return selectedEvent;
    }

    @Override
    public ViewMode getViewMode() {
        return viewMode;
    }

    @Override
    public void addViewModeListener(ViewModeListener listener) {
        viewListeners.add(listener);
    }

    @Override
    public ProgressLayout getProgressLayout() {
        // Looked up on each call rather than cached.
        return (ProgressLayout) findViewById(R.id.progress_container);
    }

    protected boolean isTimeChartEnabled(){
        // Reports the debug-logging flag; loadRange passes it as the time chart option.
        return BaseApplication.getInstance().isDebugLoggingEnabled();
    }

    @Override
    public Pair<HistoryDayData, HistoryExtendedData> getHistory(DateTime start, DateTime stop) {
        // Reads from HistoryCache only and sends no request. The day lookup uses just the start
        // date, with a null id when there is no object.
        return new Pair<>(
                HistoryCache.findDay(objData != null ? objData.ObjId : null, start, true),
                HistoryCache.findExtended(objData, start, stop, true));
    }

    protected boolean isChartsAvailable(){
        return true;
    }

    public boolean isSummaryAvailable(){
        return true;
    }

    @Override
    public void removeViewModeListener(ViewModeListener listener) {
        viewListeners.remove(listener);
    }

    @Override
    public void onDayAction(HistoryDayData day, int action) {
        // Forwards the day action code to loadHistoryDay with no holder.
        loadHistoryDay(day, null, action);
    }

    @Override
    protected boolean supportsSharing() {
        return true;
    }

    @Override
    public void removeRecListener(RecListener listener) {
        recListeners.remove(listener);
    }

    @Override
    public ClientTrackDataExtended getClientTrackData() {
        return selectedTrack;
    }

    @Override
    public void addSimpleEventListener(SimpleEventListener listener) {
        eventListeners.add(listener);
    }

    @Override
    public ClientObjDataExtended getClientObjData() {
        return objData;
    }

    @Override
    public void removeTrackListener(TrackListener listener) {
        trackListeners.remove(listener);
    }

    @Override
    public void addHistoryListener(HistoryListener listener){
        dayListeners.add(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

    }

    @Override
    public void removeHistoryListener(HistoryListener listener) {
        dayListeners.remove(listener);
    }

    @Override
    public void addTrackListener(TrackListener listener) {
        trackListeners.add(listener);
    }

    @Override
    protected void onDestroy() {
        // Resets the selection flags that fetchTrackPeriod, loadEvent and loadRec set on the model
        // objects held in historyData, covering tracks, sub-tracks, the recs of each section and
        // events. Each collection is skipped when null.
        if(historyData != null) {
            // mark data that has been selected as not selected.
            if(historyData.getTracks() != null) {
                for (ClientTrackDataExtended track : historyData.getTracks()) {
                    track.isSelected = false;
                }
            }

            if(historyData.getSubTracks() != null) {
                for (ClientTrackDataExtended track : historyData.getSubTracks()) {
                    track.isSelected = false;
                }
            }

            if(historyData.getTrackSections() != null) {
                for (TrackSection section : historyData.getTrackSections()) {
                    for (BravaRaData rec : section.recs) {
                        rec.IsSelected = false;
                    }
                }
            }

            if(historyData.getEvents() != null) {
                for (ClientSimpleEventData event : historyData.getEvents()) {
                    event.IsSelected = false;
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public void removeSimpleEventListener(SimpleEventListener listener) {
        eventListeners.remove(listener);
    }
}
