/*
 * Shows one object's history as a monthly agenda, where a spinner lists the current month and the
 * eleven before it. onSharingReady sets baseDate and the spinner, and the spinner's selection goes
 * through onDateSelected to loadPeriod. loadPeriod sends a days request and a summary request to
 * the fragment's panels and counts them in pendingDays and pendingSummaries, hiding progress only
 * when both reach zero. requestedDate marks the newest request so late results of older ones are
 * not added as items. Tapping a day opens HistoryActivity, and RESULT_OK back from request code
 * 12001 makes onResume reload the selected month.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import calendar.DayMarker;
import app.async.TextListAdapter;
import app.beacon.scan.ScreenshotSharer;
import app.beacons.SessionManager;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;

import org.joda.time.DateTime;

import base.BaseApplication;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.HistoryAgendaFragment;
import pl.cysavo.pda.android.shared.fragments.PeriodPagerFragment;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;

public class HistoryAgendaActivity extends ObjDataActivity implements Toolbar.OnMenuItemClickListener, PeriodPagerFragment.Callbacks<HistoryDayData> {

    private boolean refreshOnResume = false;
    private Spinner monthSpinner;
    private TextView titleView;
    private Toolbar toolbar;
    private DateTime baseDate;
    private ProgressLayout progressLayout;
    private HistoryAgendaFragment agendaFragment;
    private ArrayList<HistoryDayData> days;
    /**
     * Days requests still awaiting onComplete; loadPeriod increments it and the days listener
     * decrements it.
     */
    int pendingDays = 0;
    int pendingSummaries = 0;
    /**
     * Start passed to the most recent loadPeriod call. Listeners compare their own start to it by
     * reference, so any later call, even one with an equal instant in a new object, makes earlier
     * results count as stale.
     */
    DateTime requestedDate = null;
    /**
     * Bounds of the last requested period, which onSharingPermitted uses to build the share title.
     */
    private DateTime startDate;
    private DateTime endDate;
    private ArrayList<DateTime> monthStarts;
    private ScreenshotSharer task;

    /**
     * Returns a new list holding the same HistoryDayData objects, so the list given to the
     * fragment is separate from daysList while its elements stay shared.
     */
    private ArrayList<HistoryDayData> copyDays(ArrayList<HistoryDayData> daysToCopy) {
        ArrayList<HistoryDayData> list = new ArrayList<>();
        for(HistoryDayData day : daysToCopy) {
            list.add(day);
        }
        return list;
    }

    /**
     * Hides both fragment panels, counts one pending days request and one pending summary request,
     * then sends both. Each panel is shown again when its data arrives.
     */
    private void loadPeriod(final DateTime start, DateTime end) {
        showProgress();
        startDate = start;
        endDate = end;
        agendaFragment.hideLeftPanel();
        agendaFragment.hideRightPanel();
        pendingDays++;
        pendingSummaries++;
        requestedDate = start;
        SessionManager.getInstance().loadHistoryDays(objData != null ? objData.ObjId : null, start, end, false, new SessionManager.HistoryDaysListener() {
            @Override
            public void onRange(DateTime startDate, DateTime endDate) {
                // NOP
            }

            @Override
            public void onComplete() {
                --pendingDays;
                if(pendingDays == 0 && pendingSummaries == 0) {
                    hideProgress();
                }
            }

            @Override
            public void onDays(final ArrayList<HistoryDayData> daysList) {
                // Results arriving while the activity is finishing are ignored.
                if(isFinishing()) {
                    return;
                }
                // Sorts newest first, because rhs is compared to lhs.
                Collections.sort(daysList, new Comparator<HistoryDayData>() {
                    @Override
                    public int compare(HistoryDayData lhs, HistoryDayData rhs) {
                        return rhs.Date.compareTo(lhs.Date);
                    }
                });
                // Every batch goes into days and is marked in the fragment, even for a superseded
                // request; only the items added below are filtered.
                days.addAll(daysList);
                agendaFragment.markItems(daysList);
                ArrayList<HistoryDayData> copiedList = copyDays(daysList);
                // Skip results of a request that has been superseded
                if(start == requestedDate) {
                    agendaFragment.addItems(copiedList);
                }
                agendaFragment.showLeftPanel();
                // Each batch of days also requests history from baseDate to one day later, with no
                // listener.
                SessionManager.getInstance().loadHistory(HistoryAgendaActivity.this, objData, baseDate, baseDate.plusDays(1), false,
                        showDetailedInfo(), showShortInfo(), showTrips(), null);
            }

            @Override
            public void onError(int code, Exception ex) {
                showErrorToast(code, ex);
            }
        });
        SessionManager.getInstance().loadSummary(objData != null ? objData.ObjId : null, start, end, false,
                showDetailedInfo(), showShortInfo(), showTrips(), new SessionManager.SummaryListener() {
            @Override
            public void onComplete() {
                --pendingSummaries;
                if(pendingDays == 0 && pendingSummaries == 0) {
                    hideProgress();
                }
            }

            @Override
            public void onSummary(SummaryRow summary) {
                // Also skips when the fragment is not currently added to the activity.
                if(isFinishing() || !agendaFragment.isAdded()) {
                    return;
                }
                if(start == requestedDate) {
                    agendaFragment.updateSummary(summary, objData);
                }
                agendaFragment.showRightPanel();
            }

            @Override
            public void onError(int code, Exception ex) {
                showErrorToast(code, ex);
            }
        });

        // Requests the month before start's day up to that day with a null listener. Nothing here
        // handles its results, and it does not touch the pending counters.
        SessionManager.getInstance().loadHistoryDays(objData != null ? objData.ObjId : null, start.withTimeAtStartOfDay().minusMonths(1), start.withTimeAtStartOfDay(), false, null);
    }

    /**
     * Clears the first selected day found in days and calls removeItem on it. It then marks day as
     * selected and calls removeItem on it as well. At most one previously selected day is cleared.
     */
    private void selectDay(HistoryDayData day) {
        for(HistoryDayData selectedDay : days) {
            if(selectedDay.isSelected()) {
                selectedDay.setIsSelected(false);
                agendaFragment.removeItem(selectedDay);
                break;
            }
        }
        day.setIsSelected(true);
        agendaFragment.removeItem(day);
    }

    private void setupMonthSpinner(DateTime date) {
        monthSpinner = findViewById(ViewIds.monthSpinner);
        String[] monthNames = getResources().getString(StringIds.monthNames).split(";");
        ArrayList<String> data = new ArrayList<>();
        // First instant of the current month; monthStarts descends from it by one month per entry.
        DateTime now = DateTime.now().withTimeAtStartOfDay().withDayOfMonth(1);
        monthStarts = new ArrayList<>();
        // Twelve entries are built, with index 0 derived from now.minusMonths(0).
        for(int i = 0; i < 12; i++) {
            DateTime month = now.minusMonths(i);
            monthStarts.add(month);
            data.add(monthNames[DateHelper.getMonth(month.toDate())] + " " + DateHelper.getYear(month.toDate()));
        }
        TextListAdapter adapter = new TextListAdapter(this, data, null, LayoutIds.spinnerItem, LayoutIds.spinnerDropdownItem);
        monthSpinner.setAdapter(adapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                DateTime date = monthStarts.get(i);
                onDateSelected(date);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Picks the first month start that date is not before, which is the month containing date,
        // because the list runs newest to oldest. For a date two months before the current one,
        // i=0 and i=1 fail and i=2 is chosen. A date older than all twelve falls back to index 0,
        // and a date after the current month matches index 0 at once.
        if(date != null) {
            for(int i = 0; i < monthStarts.size(); i++) {
                if(!date.isBefore(monthStarts.get(i))) {
                    monthSpinner.setSelection(i);
                    break;
                } else if(i == monthStarts.size() - 1) {
                    monthSpinner.setSelection(0);
                }
            }
        } else {
            // Without a date the current month is chosen; it is monthStarts.get(0), so indexOf
            // returns 0.
            monthSpinner.setSelection(monthStarts.indexOf(now));
        }
    }

    /**
     * The three flags passed to the history and summary requests come from the application's
     * crash-reporting, analytics and debug-logging settings, and subclasses may override them.
     */
    protected boolean showDetailedInfo() {
        return BaseApplication.getInstance().isCrashReportingEnabled();
    }

    protected boolean showShortInfo() {
        return BaseApplication.getInstance().isAnalyticsEnabled();
    }

    protected boolean showTrips() {
        return BaseApplication.getInstance().isDebugLoggingEnabled();
    }

    /**
     * Passed on to HistoryActivity.startHistory; subclasses may override it.
     */
    protected boolean isMultiSelect() {
        return false;
    }

    public static void launch(Activity activity, Integer requestCode, ClientObjDataExtended objData, DateTime date) {
        launchWithClass(activity, requestCode, objData, date, HistoryAgendaActivity.class);
    }

    /**
     * A null date becomes now, and the extra always holds the first day of that month at the same
     * time of day. With a requestCode, the caller receives a result, which stays RESULT_CANCELED
     * unless onResume refreshed. Without a requestCode, the activity starts with a scene
     * transition.
     */
    public static void launchWithClass(Activity activity, Integer requestCode, ClientObjDataExtended objData, DateTime date, Class<? extends HistoryAgendaActivity> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("OBJ_DATA_KEY", objData);
        if(date == null) {
            date = DateTime.now();
        }
        intent.putExtra("START_DATE_BUNDLE_KEY", date.withDayOfMonth(1));
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(LayoutIds.activityHistoryAgenda);
        agendaFragment = (HistoryAgendaFragment) getSupportFragmentManager().findFragmentById(ViewIds.agendaFragment);
        agendaFragment.setCallbacks(this);
        agendaFragment.setSelectable(false);
        toolbar = findViewById(ViewIds.toolbar);
        titleView = findViewById(ViewIds.toolbarTitle);
        progressLayout = findViewById(ViewIds.progressLayout);
        // Cancelled by default; onResume switches to RESULT_OK after a refresh.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onSharingReady(boolean isPremium) {
        super.onSharingReady(isPremium);
        // This local startDate is the intent extra and is separate from the field that loadPeriod
        // sets.
        DateTime startDate = (DateTime) getIntent().getSerializableExtra("START_DATE_BUNDLE_KEY");
        // baseDate is the object's own date, or now, at the start of the day; onDays requests
        // history for the day that begins there.
        baseDate = (objData == null || objData.getDate() == null ? DateTime.now() : objData.getDate()).withTimeAtStartOfDay();
        setupToolbar(ViewIds.toolbar, objData != null ? objData.ObjName : null, objData != null ? objData.ObjName : null, DrawableIds.backArrow, true, null, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if(objData != null) {
            titleView.setText(objData.ObjName);
        }
        // days must exist before setupMonthSpinner, since the spinner's selection leads to
        // loadPeriod, whose onDays appends to it.
        days = new ArrayList<>();
        setupMonthSpinner(startDate);
    }

    @Override
    protected void onSharingPermitted() {
        // Uses the startDate and endDate fields from the last loadPeriod, so a period must have
        // been loaded first. The range ends one second before endDate because that end is
        // exclusive; for the current month this is the end of today.
        task = new ScreenshotSharer(this, null, progressLayout, (objData != null ? objData.getName(this) + " " : "")
                + DateHelper.getDateString(startDate.toDate(), endDate.minusSeconds(1).toDate()), null, true);
        task.share();
    }

    @Override
    public void onDateSelected(DateTime date) {
        // firstDate only decides the end; loadPeriod receives the original date as its start.
        DateTime firstDate = date.withTimeAtStartOfDay().withDayOfMonth(1);
        DateTime endDate;
        // The current month ends tomorrow, other months at the start of the next month
        if(firstDate.getMonthOfYear() == DateTime.now().getMonthOfYear() && firstDate.getYear() == DateTime.now().getYear()) {
            endDate = DateTime.now().plusDays(1).withTimeAtStartOfDay();
        } else{
            // A past month picked from the spinner starts on its first day, so the range covers
            // exactly one calendar month.
            endDate = firstDate.plusMonths(1);
        }
        loadPeriod(date, endDate);
    }

    @Override
    public DayMarker getStatistics(HistoryDayData day) {
        // Days with positive distance get a green marker and other days a transparent one; the
        // marker time is the day's epoch milliseconds.
        if(day.Distance > 0) {
            return new DayMarker(Color.GREEN, day.Date.toDate().getTime(), day);
        } else {
            return new DayMarker(Color.TRANSPARENT, day.Date.toDate().getTime(), day);
        }
    }

    @Override
    public void onItemChanged(HistoryDayData day, HistoryDayData year) {
        selectDay(day);
        HistoryActivity.startHistory(this, getDetailActivityClass(), objData, day.Date.getYear(), day.Date.getMonthOfYear(),
                day.Date.getDayOfMonth(), null, -1L, 2, true, true,
                true, true, true, true, false, isMultiSelect());
    }

    protected Class<? extends HistoryActivity> getDetailActivityClass() {
        return HistoryActivity.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 12001 is consumed here, and it defers a reload to
        // onResume; anything else goes to the superclass.
        if(requestCode == 12001 && resultCode == Activity.RESULT_OK) {
            refreshOnResume = true;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.historyAgendaMenu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == ViewIds.actionShare) {
            requestSharing();
        }
        // Every item click is reported as handled, including items other than share.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshOnResume = false;
            setResult(Activity.RESULT_OK);

            // Reloads the month at the spinner's current position. That start is the month's first
            // day, so loadPeriod covers the whole month, or up to tomorrow for the current one.
            onDateSelected(monthStarts.get(monthSpinner.getSelectedItemPosition()));
        }
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
    }

    /**
     * Expand and collapse callbacks from the fragment need no action here.
     */
    @Override
    public void onExpand() {

    }

    @Override
    public void onCollapse() {

    }

    @Override
    protected boolean supportsSharing() {
        return true;
    }
}
