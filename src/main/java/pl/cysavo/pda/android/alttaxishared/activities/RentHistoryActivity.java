package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import app.async.ItemAdapter;
import callbacks.ResultCallback;
import app.rental.ui2.RentStateController;
import app.api.SelneRiaEngine;
import app.errors.ErrorHelper;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentHistory;
import pl.cysavo.pda.android.alttaxishared.views.RentListView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.ui.ProgressLayout;

public class RentHistoryActivity extends BaseTaxiActivity {
    private LinearLayout historyContainer = null;
    private HashMap<Integer, ClientObjDataExtended> clientObjCache = new HashMap<>();

    /**
     * The requested id is returned with RESULT_OK to the caller when a rent summary opened from
     * this screen finishes with OK.
     */
    public static void startForResult(Activity activity, int requestedStartID)
    {
        Intent i = new Intent(activity, RentHistoryActivity.class);
        activity.startActivityForResult(i, requestedStartID, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
    }

    @Override
    protected boolean requiresLocation() { return false; }

    @Override
    protected RentStateController createRentController() {
        return null;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(LayoutIds.activityRentHistory);
        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.rentHistoryTitle), getString(StringIds.rentHistorySubtitle), getPrimaryIconRes(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RentHistoryActivity.this.supportFinishAfterTransition();
            }
        });

        historyContainer = (LinearLayout)findViewById(ViewIds.historyContainer);
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout)findViewById(ViewIds.progressLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 is the one passed to RentSummaryActivity when a rent is selected below;
        // only an OK result from it closes this screen too and passes RESULT_OK up to the caller.
        // Other results go to the base class.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) { // we are interested only in responses from RentSummaryActivity
            setResult(RESULT_OK); // pass result to the parent
            supportFinishAfterTransition();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean isRefresh) {
        // The spinner stays up for the whole request and is hidden in onFinished.
        showProgress(); // start spinner

        // download rents from the last six months up to the reservation limit and show the finished or cancelled ones here
        SelneRiaEngine.getRentHistory(DateHelper.addMonths(DateHelper.NowDate(), -6), DateHelper.AddMinutes(DateHelper.Now(), SelneRiaEngine.getUserData().MaxReservationStopDate), new ResultCallback<RentHistory>() {
            @Override
            public void onSuccess(RentHistory result) {
                // A response that arrives after the screen started finishing builds no views.
                if (RentHistoryActivity.this.isFinishing())
                    return;

                // keep only finished usages and cancelled reservations
                RentHistory filtered = new RentHistory();
                // Every rent fills the cache, including active ones the filter drops, and a later
                // rent with the same object id replaces the earlier entry.
                for (RentData rd : result) {
                    if (rd.isFinishedUsage() || rd.isCancelledReservation()) // filter out active rents
                        filtered.add(rd);

                    // cache objects for future use as we have them now
                    if (rd.ClientObjData != null)
                        clientObjCache.put(rd.ObjId, new ClientObjDataExtended(rd.ClientObjData, false));
                    if (rd.MasterClientObjData != null)
                        clientObjCache.put(rd.MasterObjId, new ClientObjDataExtended(rd.MasterClientObjData, false));

                    // attach references to already cached object
                    rd.ClientObjData = RentHistoryActivity.this.getObject(rd.ObjId);
                    // These lookups must follow the cache fill above, so a rent finds the objects
                    // it brought itself; ids not cached fall back to the base class lookup. Both
                    // references are replaced even when the rent carried its own data.
                    rd.MasterClientObjData = RentHistoryActivity.this.getObject(rd.MasterObjId);
                }

                populateHistory(filtered);
            }

            @Override
            public void onError(int err) {
                ErrorHelper.showError(RentHistoryActivity.this, err);
            }

            @Override
            public void onFinished() {
                RentHistoryActivity.this.hideProgress(); // end of spinner
            }
        });
    }

    /**
     * An empty history shows a single centred message instead of any lists.
     */
    private void populateHistory(RentHistory history) {
        historyContainer.removeAllViews();
        if (history.size() > 0) {
            // group rents by day: HashMap<Date, ArrayList<RentData>>
            HashMap<Date, ArrayList<RentData>> tasks = new HashMap<>();
            for (RentData data : history) {
                // Rents are grouped by the date part of UserStartTime, so all rents started on one
                // day share one list. Date keys match only when getDateOnly yields the same
                // instant for that day.
                Date d = DateHelper.getDateOnly(data.UserStartTime.toDate());
                if (!tasks.containsKey(d)) {
                    // create empty ArrayList
                    tasks.put(d, new ArrayList<RentData>());
                }

                // add data to ArrayList
                tasks.get(d).add(data);
            }

            // create sorted summary list - a ArrayList containing dates, sorted chronologically descending
            ArrayList<Date> summary = new ArrayList<>(tasks.keySet());
            // HashMap keys come in no fixed order, so the days are sorted newest first here.
            Collections.sort(summary, new Comparator<Date>() {
                @Override
                public int compare(Date d1, Date d2) {
                    return d2.compareTo(d1);
                }
            });

            // allocate dynamically required data views (stacked vertically)
            for (Date d : summary) {
                // sort in reverse order (latest first)
                ArrayList<RentData> data = tasks.get(d);
                // Within a day, rents are also ordered newest first by their start time.
                Collections.sort(data, new Comparator<RentData>() {
                    @Override
                    public int compare(RentData s1, RentData s2) {
                        // return reverse to force latest rent first
                        return s2.UserStartTime.compareTo(s1.UserStartTime);
                    }
                });

                // One list view is created per day and stacked in the container in the sorted day
                // order; every item callback except selection does nothing.
                RentListView lst = new RentListView(this, new ItemAdapter.ItemListener<RentData>() {
                    @Override
                    public void onItemRemoved(ItemAdapter.ItemViewHolder holder, RentData item, int position) {

                    }

                    @Override
                    public void onItemAction(ItemAdapter.ItemViewHolder holder, RentData item, int position) {

                    }

                    @Override
                    public void onItemReplaced(RentData oldItem, RentData newItem) {

                    }

                    @Override
                    public boolean canUndo() {
                        // Returning false keeps the list from offering undo, since nothing is
                        // removed or changed here.
                        return false; // at this view we do not modify data set - only present it to users
                    }

                    @Override
                    public void onSelectionChanged(ItemAdapter.ItemViewHolder holder, final RentData val, RentData oldVal) {
                        // user have selected this entry for closer sight - let's show details
                        // launch RentSummaryActivity as a read only preview
                        RentSummaryActivity.start(RentHistoryActivity.this, 5, val,
                                RentHistoryActivity.this.getObject(val.ObjId) != null ? RentHistoryActivity.this.getObject(val.ObjId) : new ClientObjDataExtended(val.ClientObjData, false),
                                val.MasterClientObjData != null ? new ClientObjDataExtended(val.MasterClientObjData, false) : null,
                                val.isCancelledReservation() ? RentHistoryActivity.this.getString(StringIds.cancelledReservation) : null,
                                null,
                                false,
                                false,
                                true,
                                true // read only preview
                                );
                    }
                });

                // layout parameters for the list view
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each day list takes an equal share of any spare height in the vertical
                // container.
                lp.weight = 1.0f;
                lp.gravity = Gravity.TOP;

                // set params
                lst.setLayoutParams(lp);

                // attach created view to our container
                historyContainer.addView(lst);

                // at the end send DataSet to adapter
                lst.setRents(data);
            }
        } else {
            // show friendly message that there weren't any records
            TextView text = new TextView(this);
            text.setText(StringIds.noRentHistory);

            // center the element horizontally and use some margins around it
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The dimension is read in pixels and truncated to a whole number for the margins.
            int margin = (int)getResources().getDimension(DimenIds.defaultMargin);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.topMargin = margin;
            lp.bottomMargin = margin;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            text.setLayoutParams(lp);

            // attach created view to our container
            historyContainer.addView(text);
        }
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return getProgressLayout();
    }

    @Override
    protected ClientObjDataExtended getObject(int objID) {
        // Objects cached from the history response take precedence over the base class lookup.
        return clientObjCache.containsKey(objID) ? clientObjCache.get(objID) : super.getObject(objID);
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }
}
