/*
 * Base screen for picking a reservation slot on a seven-day calendar, with filters for a location
 * (baseData) and an object. setupContent reads both filters from the intent and wires the views
 * and click handlers. Subclasses supply the slot length, the permission check and how a
 * reservation is built and saved. setDate turns a chosen start time into a tentative reservation
 * and merges it with the stored reservations into events, which onMonthChange filters for the
 * calendar. Picker results come back through onActivityResult, and onSelneRiaDataReady limits how
 * far ahead the calendar can be browsed.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alamkanak.weekview.WeekView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.api.SelneRiaEngine;
import app.base3.NavigationUtils;
import app.beacons.SessionManager;
import app.rental.ui2.RentStateController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.BaseData;
import pl.cysavo.pda.android.shared.activities.ObjListActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.DateRange;

import com.alamkanak.weekview.WeekViewDisplayable;
import com.alamkanak.weekview.OnEmptyViewClickListener;
import com.alamkanak.weekview.WeekViewEvent;
import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.OnEventClickListener;
import com.alamkanak.weekview.OnMonthChangeListener;

public abstract class WeekReservationActivity extends BaseTaxiActivity
        implements OnMonthChangeListener, OnEventClickListener, OnEmptyViewClickListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {

    private LinearLayout listLayout;
    private EditText professionEdit,
            objectEdit;
    private Button professionClearButton,
            objectClearButton,
            actionButton;
    protected BaseData baseData;
    /**
     * Null means no object is chosen; -1 from an intent or picker is turned into null or ignored.
     */
    protected Integer objectId;
    protected WeekView weekView;
    private FloatingActionButton addButton;
    /**
     * Start and end of the chosen slot; both are null when no slot is chosen or after the user
     * cancels.
     */
    private DateTime startDate, endDate;
    private TextView messageView;
    /**
     * Reservations as given by setReservations, kept apart from the tentative slot.
     */
    private List<? extends WeekViewDisplayable> reservations;
    /**
     * What the calendar actually shows: the stored reservations plus the tentative one, rebuilt by
     * setReservations.
     */
    private List<WeekViewDisplayable> events = new ArrayList<>();
    private WeekViewDisplayable reservation;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        baseData = (BaseData) getIntent().getSerializableExtra("BASE_REQUEST_KEY");
        // -1 is the marker for no object, and in that case objectId stays null.
        int objectIdTemp = getIntent().getIntExtra("OBJ_ID_REQUEST_KEY", -1);
        if (objectIdTemp != -1)
            objectId = objectIdTemp;

        setContentView(LayoutIds.activity_week_reservation);

        setupToolbarNoDrawer(ViewIds.toolbar, getTitleText(), getSubtitle(), getPrimaryIconRes(), false, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                NavigationUtils.finishWithTransition(WeekReservationActivity.this);
            }
        });

        listLayout = findViewById(ViewIds.list_layout);

        professionEdit = findViewById(ViewIds.profession_edit);
        professionEdit.setOnClickListener(this);
        // With no base data the location field starts empty.
        professionEdit.setText(baseData != null ? baseData.Name : null);

        objectEdit = findViewById(ViewIds.object_edit);
        objectEdit.setOnClickListener(this);

        actionButton = findViewById(ViewIds.action_button);
        actionButton.setOnClickListener(this);

        professionClearButton = findViewById(ViewIds.profession_clear_button);
        professionClearButton.setOnClickListener(this);

        objectClearButton = findViewById(ViewIds.object_clear_button);
        objectClearButton.setOnClickListener(this);

        addButton = findViewById(ViewIds.add_button);
        addButton.setOnClickListener(this);

        weekView = findViewById(ViewIds.week_view);
        weekView.setEventCornerRadius(4);
        weekView.setHourHeight(8.0F);
        weekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                return DateHelper.getDateWithoutYear(WeekReservationActivity.this, date.getTime());
            }

            @Override
            public void onSetNumberOfDays(int weekday) {

            }

            @Override
            public String interpretTime(int hour) {
                // Hour labels are not zero-padded, so hour 9 shows as "9:00".
                return Integer.toString(hour) + ":00";
            }
        });
        weekView.setNumberOfVisibleDays(7);
        weekView.setOnEventClickListener(this);
        weekView.setOnEmptyViewClickListener(this);
        weekView.setOnMonthChangeListener(this);

        messageView = findViewById(ViewIds.message_text);
        // A result of zero or less means the subclass has no message, so the view is hidden.
        if (getMessageResId() > 0)
            messageView.setText(getMessageResId());
        else
            messageView.setVisibility(View.GONE);
    }

    // Returns only the events that lie completely inside the requested range
    @Override
    public List<WeekViewDisplayable> onMonthChange(Calendar startDate, Calendar endDate) {
        List<WeekViewDisplayable> result = new ArrayList<>();
        for (WeekViewDisplayable event : events) {
            WeekViewEvent wEv = event.toWeekViewEvent();
            // Both bounds are inclusive, compared in milliseconds: an event ending exactly at
            // endDate is kept.
            if (wEv.getStartTime().getTime().getTime() >= startDate.getTime().getTime()
                    && wEv.getEndTime().getTime().getTime() <= endDate.getTime().getTime())
                result.add(event);
        }
        return result;
    }

    public List<? extends WeekViewDisplayable> getReservations() {
        return reservations;
    }

    public void setReservations(List<? extends WeekViewDisplayable> reservations) {
        this.reservations = reservations;
        // The list is copied, so adding the tentative slot below never changes the caller's list;
        // null gives an empty calendar.
        this.events = reservations != null ? new ArrayList<>(reservations) : new ArrayList<>();
        if (getReservation() != null) {
            events.add(getReservation());
        }
        // weekView is created in setupContent, so this must not run before setupContent.
        weekView.notifyDataSetChanged();
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate(){return endDate;}

    protected void setDate(DateTime date){
        this.startDate = date;
        // For example, a start of 10:00 with a 90-minute duration gives an end of 11:30.
        this.endDate = date.plusMinutes(getDurationMinutes());

        // Passing the stored list back rebuilds events, so any earlier tentative slot is dropped
        // and only this new one is added.
        this.reservation = createReservation(new DateRange(date, endDate));
        setReservations(reservations);

        // The tentative slot stays on the calendar even when adding is not allowed, until the user
        // taps cancel in the snackbar.
        if(canAddReservation())
            addButton.setVisibility(View.VISIBLE);
        else {
            addButton.setVisibility(View.GONE);
            showSnackbar(StringIds.reservation_not_allowed, StringIds.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel clears the chosen slot and removes it from the calendar; the add
                    // button stays hidden.
                    startDate = endDate = null;
                    if (reservation != null)
                        events.remove(reservation);
                    reservation = null;
                    weekView.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(ViewIds.progress_layout);
    }

    protected String getSubtitle(){
        return null;
    }

    /**
     * The remaining abstract methods are the subclass's part: canAddReservation gates the add
     * button, getDurationMinutes sets the slot length, createReservation builds the tentative
     * event, addReservation receives the chosen start and onActionClicked handles the action
     * button.
     */
    protected abstract String getTitleText();

    protected int getMessageResId() {
        return 0;
    }

    protected abstract boolean canAddReservation();

    protected abstract int getDurationMinutes();

    protected abstract WeekViewDisplayable createReservation(DateRange range);

    protected abstract void addReservation(DateTime startDate);

    protected abstract void onActionClicked();

    @Override
    protected RentStateController createRentController() {
        return null;
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    protected void setWeekViewVisible(boolean visible){
        weekView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setListVisible(boolean visible){
        listLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void showSnackbar(int titleId, int buttonTitleId, View.OnClickListener buttonClickListener) {
        // An indefinite snackbar stays until its action is tapped; the action dismisses it first,
        // then runs the caller's listener if there is one.
        final Snackbar snackbar = Snackbar.make(getProgressLayout(), titleId, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(buttonTitleId, new View.OnClickListener() {
            public void onClick(View v) {
                snackbar.dismiss();
                if (buttonClickListener != null)
                    buttonClickListener.onClick(v);
            }
        });

        // Raises the line limit so long messages are not cut short; if the layout has no such text
        // view, the default limit stays.
        TextView tvDetails = snackbar.getView().findViewById(ViewIds.snackbar_text);
        if (tvDetails != null)
            tvDetails.setMaxLines(5);

        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 105 matches the request code that onClick passes to the object list, and 103 the one
            // passed to the location picker.
            if (requestCode == 105) {
                int objIdTemp = data.getIntExtra("PICKED_OBJ_ID_KEY", -1);
                // -1 means nothing was picked, and then the previous object and text are kept.
                if (objIdTemp != -1) {
                    objectId = objIdTemp;
                    objectEdit.setText(SessionManager.getInstance().getObj(objIdTemp).getName(this));
                }
            } else if (requestCode == 103) {
                // The stored base data and the shown name come from separate extras of the same
                // result.
                baseData = (BaseData) data.getSerializableExtra("BASE_RESULT_KEY");
                professionEdit.setText(data.getStringExtra("LOCATION_NAME_RESULT_KEY"));
            } else
                super.onActivityResult(requestCode, resultCode, data);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The current selections are passed to the object list, with -1 when no object or base is
        // set, so it can preselect and filter.
        if (view == objectEdit)
            ObjListActivity.startObjList(this, 105, null, objectId != null ? objectId : -1, null, baseData != null ? baseData.Id : -1);
        else if (view == professionEdit)
            SelectLocationActivity.startForResult(this, 103, 0);
        else if (view == actionButton) {
            // The action is left to the subclass.
            onActionClicked();
        } else if (view == professionClearButton) {
            // Clearing resets both the stored filter and its text, so later requests see no
            // location.
            baseData = null;
            professionEdit.setText(null);
        } else if (view == objectClearButton) {
            objectId = null;
            objectEdit.setText(null);
        } else if (view == addButton) {
            // The add button is made visible only by setDate when canAddReservation is true, so
            // startDate is normally set here.
            addReservation(startDate);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_week_reservation, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the list item is handled: it shows the list and hides the calendar. Every item is
        // reported as handled.
        if (item.getItemId() == ViewIds.show_list){
            listLayout.setVisibility(View.VISIBLE);
            weekView.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaExtendedData, boolean loadingStartedManually) {
        // The object's name is filled in only when it is found in the session.
        ClientObjDataExtended obj = objectId != null ? SessionManager.getInstance().getObj(objectId) : null;
        if (obj != null)
            objectEdit.setText(obj.getName(this));

        // The calendar cannot go earlier than the moment this runs.
        weekView.setMinDate(Calendar.getInstance());

        // When an object is chosen, its limit is used even if the user limit is larger. The user
        // limit applies when there is no object or the object has no limit. The value is passed to
        // DateHelper.AddMinutes, so 1440 puts the limit one day ahead.
        if(((obj != null && obj.ReservationMaxStopDate > 0) || SelneRiaEngine.getUserData().MaxReservationStopDate > 0)) {
            // The limit is counted from the current time, not from the start of the shown week.
            Date maxReservationDate = DateHelper.AddMinutes(Calendar.getInstance().getTime(), obj != null && obj.ReservationMaxStopDate > 0 ? obj.ReservationMaxStopDate : SelneRiaEngine.getUserData().MaxReservationStopDate);
            Calendar maxDate = Calendar.getInstance();
            maxDate.setTime(maxReservationDate);
            weekView.setMaxDate(maxDate);
        }
    }

    @Override
    public void onEventClick(Object o, RectF rectF) {

    }

    /**
     * Used by setReservations to append the tentative slot after the stored ones.
     */
    private WeekViewDisplayable getReservation(){
        return reservation;
    }

}
