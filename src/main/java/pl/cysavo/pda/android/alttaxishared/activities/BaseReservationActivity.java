/*
 * Runs the screen where a user books a reservation for one object, chosen by the id passed to
 * start: the user picks a start and stop, a guest count and a payment option, then picks one of
 * the objects returned for that range. setupContent restores saved state and wires the views.
 * onSelneRiaDataReady loads the object from the session, derives default times, fills the form,
 * then loads payment options or, without them, the object list. Every change of time, guests or
 * payment reloads the list through loadReservableObjects. adjustStartTime and adjustStopTime snap
 * times to the object's step and duration limits and can move each other's value through
 * setStartTime and setStopTime. A pick leads to a reservability check with a slot dialog, or to
 * the description and confirmation screens, whose OK result is handed back to the caller.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.fragments.SlotSelectionFragment;
import app.rental.ui.ReservationTimeActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.beacons.SessionManager;
import app.booking.BookingState;
import app.errors.ClientObjTextHelper;
import app.errors.ErrorHelper;
import app.errors.TooltipHelper;
import app.async.TextListAdapter;
import app.async.ItemAdapter;
import dialogs.DialogHelper;
import display.DensityUtils;
import utils.FragmentUtils;
import callbacks.ResultCallback;
import payment.PaymentOption;
import payment.PaymentTag;
import pl.cysavo.pda.android.easyshare.R;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.AvailableSlotData;
import pl.cysavo.pda.android.alttaxishared.data.BuyerDataTypes;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.GetReservableObjsResponse;
import pl.cysavo.pda.android.alttaxishared.data.ObjsReservabilityData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.fragments.ReservableObjElementHorizontalRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.fragments.ReservableObjElementRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.views.PaymentSelectionView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.LockableScrollView;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.icons.ObjMediaData;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientCostData;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.DateRange;

/**
 * Overrides the start and stop accessors of ReservationTimeActivity, so code that reads times
 * through getStartTime and getStopTime sees the selected object's opening hours whenever that
 * object extends reservations to them. The payment callback only reloads the object list.
 */
public class BaseReservationActivity extends ReservationTimeActivity
        implements View.OnClickListener, PaymentSelectionView.PaymentDataChangedListener {
    private LockableScrollView scrollView;
    private ViewGroup paymentContainer;
    private RadioGroup paymentGroup;
    private ProgressLayout progressLayout;
    private ViewGroup photoContainer;
    private ObjImageView coverImage;
    private TextView paymentLabel;
    private TextView objNameView;
    private TextView addressView;
    private TextView objTypeView;
    private TextView availabilityView;
    private TextView noteView;
    private ImageButton notesToggle;
    private LinearLayout noteContainer;
    private LinearLayout payerFieldsLayout;
    private LinearLayout dateRow;
    private LinearLayout startLayout;
    private LinearLayout stopLayout;
    private TextInputEditText startDateField;
    private TextInputEditText startTimeField;
    private TextInputEditText stopDateField;
    private TextInputEditText stopTimeField;
    private TextInputLayout companyNameLayout;
    private TextInputEditText noteInput;
    private ViewGroup guestsContainer;
    private Spinner guestsSpinner;
    private Switch fullDaySwitch;
    private ImageButton paymentInfoButton;
    /**
     * Both fragments receive every loaded list, but onSelneRiaDataReady shows only one of them:
     * the tile list when the app has a tile planning view for the object and the user is not a
     * serviceman, otherwise the horizontal list.
     */
    private ReservableObjElementRecyclerFragment reservableObjFragment;
    private ReservableObjElementHorizontalRecyclerFragment reservableHorizontalFragment;

    /**
     * Text of the payment radio button last checked. It outlives the button rebuild in
     * loadPaymentData, so after a reload the option with the same label is checked again instead
     * of the first one.
     */
    private String lastPaymentLabel = null;
    /**
     * Last payment list from getPaymentData. canProceed reads it to tell whether a private or
     * virtual non-service card exists; it stays null until the first load succeeds.
     */
    private ClientPaymentDataList paymentDataList;

    /**
     * The object the screen was opened for, looked up in onSelneRiaDataReady. Every adjust method,
     * picker and listener reads it, so none of them may run before that lookup.
     */
    private ClientObjDataExtended objData;
    /**
     * The object picked in one of the lists. It is saved across recreation, and when it extends
     * reservations to opening hours it replaces the stored start and stop in the getters.
     */
    private ClientObjDataExtended selectedObjData;

    /**
     * The user's own start and stop, always with seconds and millis cleared. They can differ from
     * getStartTime and getStopTime while a picked object extends to opening hours.
     */
    private DateTime startTime;
    private DateTime stopTime;
    /**
     * Number of guests taken from the spinner; 0 means none chosen yet, and loadReservableObjects
     * then sends null instead of a count.
     */
    private int guestCount;
    /**
     * Optional code from the caller; it is only passed on to the confirmation screen and kept
     * across recreation.
     */
    private String reservationCode;

    /**
     * Opens the screen with no preset start and no reservation code, so onSelneRiaDataReady picks
     * the defaults.
     */
    public static void start(Activity activity, int requestCode, int clientObjId) {
        start(activity, requestCode, clientObjId, null, null);
    }

    /**
     * The start time travels as a Serializable extra under the same key that setupContent and
     * onSaveInstanceState use; a null dateTime leaves the start to be derived later.
     */
    public static void start(Activity activity, int requestCode, int clientObjId, DateTime dateTime, String reservationCode) {
        Intent activityIntent = new Intent(activity, BaseReservationActivity.class);
        activityIntent.putExtra("BASE_ID_DATA_KEY", clientObjId);
        activityIntent.putExtra("START_TIME_DATA_KEY", dateTime);
        activityIntent.putExtra("CODE_DATA_KEY", reservationCode);
        activity.startActivityForResult(activityIntent, requestCode);
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // Only a recreated screen has a picked object; a fresh start always begins with none.
        selectedObjData = savedInstanceState != null ? (ClientObjDataExtended)savedInstanceState.getSerializable("SELECTED_OBJ_DATA_KEY")
               : null;
        // A saved state wins over the intent, so a rotated screen keeps the user's start instead
        // of the caller's preset one. Seconds and millis are cleared to match the minute-based
        // pickers and the equality checks in setStartTime.
        startTime = (DateTime) (savedInstanceState != null ? savedInstanceState.getSerializable("START_TIME_DATA_KEY") : getIntent().getSerializableExtra("START_TIME_DATA_KEY"));
        if (startTime != null)
            startTime = startTime.withSecondOfMinute(0).withMillisOfSecond(0);

        // The intent carries no stop time, so a fresh screen gets its stop only in
        // onSelneRiaDataReady, derived from the start.
        stopTime = (DateTime) (savedInstanceState != null ? savedInstanceState.getSerializable("STOP_TIME_DATA_KEY") : null);
        if (stopTime != null)
            stopTime = stopTime.withSecondOfMinute(0).withMillisOfSecond(0);

        // A restored count is reused; a fresh screen starts at 0, meaning no guest filter.
        guestCount = savedInstanceState != null ? savedInstanceState.getInt("NUMBER_OF_GUESTS_KEY") : 0;
        reservationCode = savedInstanceState != null ? savedInstanceState.getString("CODE_DATA_KEY") : getIntent().getStringExtra("CODE_DATA_KEY");

        setContentView(R.layout.activity_base_reservation);

        // The toolbar's navigation icon behaves like the back button.
        setupToolbarRes(R.id.toolbar, R.string.new_reservation, -1, null,  getPrimaryIconRes(),
                false, null, new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               onBackPressed();
           }
        });

        scrollView = (LockableScrollView) findViewById(R.id.scroll_view);

        paymentContainer = (ViewGroup) findViewById(R.id.payment_container);
        paymentInfoButton = (ImageButton) findViewById(R.id.payment_info_button);
        paymentInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TooltipHelper.showTooltip(BaseReservationActivity.this, paymentInfoButton, getString(R.string.payment_info_tooltip));
            }
        });
        paymentGroup = (RadioGroup) findViewById(R.id.payment_group);

        progressLayout = (ProgressLayout) findViewById(R.id.progress_layout);

        photoContainer = (ViewGroup) findViewById(R.id.photo_container);
        coverImage = (ObjImageView) findViewById(R.id.cover_image);
        // Reads objData, which is only set in onSelneRiaDataReady; the gallery opens only when the
        // object has at least one cover photo.
        coverImage.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               if (objData.hasAnyCoverPhoto())
                 StaggeredGridActivity.launch(BaseReservationActivity.this, objData.ObjName, objData.ObjId, ObjMediaData.MediaTypes.CoverPhoto, 2);
            }
        });

        paymentLabel = (TextView) findViewById(R.id.payment_label);

        objNameView = (TextView) findViewById(R.id.obj_name);
        addressView = (TextView) findViewById(R.id.address);
        objTypeView = (TextView) findViewById(R.id.obj_type);
        availabilityView = (TextView) findViewById(R.id.no_objects_text);
        noteView = (TextView) findViewById(R.id.note_text);

        notesToggle = (ImageButton) findViewById(R.id.note_toggle);
        notesToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag records the state: "expanded" while the note text is shown,
                // null while it is hidden, and each tap flips both the tag and the icon.
                if (notesToggle.getTag() == "expanded") {
                    notesToggle.setTag(null);
                    notesToggle.setImageResource(R.drawable.ic_expand);
                    noteView.setVisibility(View.GONE);
                } else {
                    notesToggle.setTag("expanded");
                    notesToggle.setImageResource(R.drawable.ic_collapse);
                    noteView.setVisibility(View.VISIBLE);
                }
            }
        });
        noteContainer = (LinearLayout) findViewById(R.id.note_container);

        payerFieldsLayout = (LinearLayout) findViewById(R.id.payer_fields);

        fullDaySwitch = (Switch) findViewById(R.id.full_day_switch);
        // Full-day mode pins the start to now and locks the start fields. Unchecking it runs the
        // current start through adjustStartTime so it snaps back to the object's step and limits.
        fullDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                startDateField.setEnabled(!checked);
                startTimeField.setEnabled(!checked);

                if (checked) {
                    // The start is set without adjustment, so it keeps the current minute even for
                    // stepped objects.
                    setStartTime(DateTime.now(), false);
                    Duration duration = new Duration(getStartTime(), getStopTime());
                    // ReservationMaxDuration is in minutes, so it is turned into millis before
                    // comparing; for example 480 minutes gives 28,800,000 ms, and a longer span
                    // cuts the stop to start plus 480 minutes. A value of 0 means no limit.
                    if (objData.ReservationMaxDuration > 0 && duration.getMillis() > objData.ReservationMaxDuration * 60L * 1000L)
                       setStopTime(getStartTime().plusMinutes(objData.ReservationMaxDuration), true);
                } else
                    setStartTime(adjustStartTime(getStartTime(), objData), false);
            }
        });

        dateRow = (LinearLayout) findViewById(R.id.date_row);
        startLayout = (LinearLayout) findViewById(R.id.start_layout);
        stopLayout = (LinearLayout) findViewById(R.id.stop_layout);

        startDateField = (TextInputEditText) findViewById(R.id.start_date);
        startDateField.setOnClickListener(this);
        startTimeField = (TextInputEditText) findViewById(R.id.start_time);
        startTimeField.setOnClickListener(this);
        stopDateField = (TextInputEditText) findViewById(R.id.stop_date);
        stopDateField.setOnClickListener(this);
        stopTimeField = (TextInputEditText) findViewById(R.id.stop_time);
        stopTimeField.setOnClickListener(this);
        companyNameLayout = (TextInputLayout) findViewById(R.id.company_name_layout);
        noteInput = (TextInputEditText) findViewById(R.id.company_name);

        guestsContainer = (ViewGroup) findViewById(R.id.guests_container);
        guestsSpinner = (Spinner) findViewById(R.id.guests_spinner);
        guestsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
                // The spinner lists only options from MinPersons upward, so position 0 means
                // MinPersons guests, or one guest when MinPersons is 0. Every change reloads the
                // object list with the new count.
                guestCount = Math.max(objData.MinPersons, 1) + position;
                // Reloads with the payment currently checked, so the guest filter and the payment
                // filter always go to the server together.
                loadReservableObjects(getSelectedPayment(), getBuyerType(), canSwitchPrivateCorporate());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        reservableObjFragment = (ReservableObjElementRecyclerFragment) getSupportFragmentManager().findFragmentById(R.id.reservable_objs_fragment);
        reservableObjFragment.setScrollEnabled(false);
        reservableObjFragment.setSelectionListener(new ItemAdapter.ItemListener<ClientObjDataExtended>() {
            @Override
            public void onSelectionChanged(ItemAdapter.ItemViewHolder<ClientObjDataExtended> viewHolder, ClientObjDataExtended newValue, ClientObjDataExtended oldValue) {
                // A null new value carries no pick, so nothing happens.
                if (newValue == null)
                    return;

                // Nothing is recorded or opened while the form has errors; validateInputs marks
                // the fields and scrolls to them.
                if (validateInputs()) {
                    selectedObjData = newValue;
                    // Objects from the reservable part of the response go to confirmation,
                    // possibly through the opening-hours dialog. A negative Priority shows a fixed
                    // error instead, and only the four listed not-available states lead to a
                    // reservability check, which may offer other slots; any other state is
                    // ignored.
                    if (selectedObjData.isSelectable())
                        confirmExtendedReservation(newValue);
                    else if (newValue.Priority < 0)
                        DialogHelper.showDialog(BaseReservationActivity.this, R.string.error, ErrorHelper.getErrorTextId(-162), R.string.ok, null);
                    else if (canProceed() && (newValue.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableTimeRange.getValue() ||
                            newValue.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableOpeningHours.getValue() ||
                            newValue.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableForStart.getValue() ||
                            newValue.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableCurrentlyRented.getValue())) {
                        checkReservability(newValue);
                    }
                }
            }

            @Override
            public void onItemReplaced(ClientObjDataExtended newValue, ClientObjDataExtended oldValue) {

            }

            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended item, int position) {
                // The action opens the cover photo gallery, but only for objects that support
                // several images and have at least one cover photo.
                if (item.supportsMultiImages() && item.hasAnyCoverPhoto()) {
                    StaggeredGridActivity.launch(BaseReservationActivity.this, item.ObjName, item.ObjId, ObjMediaData.MediaTypes.CoverPhoto, 2);
                }
            }

            @Override
            public boolean canUndo() {
                return false;
            }

            @Override
            public void onItemRemoved(ItemAdapter.ItemViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended item, int position) {
            }
        });
        // The horizontal list needs two taps: the first pick enables the book button, and a second
        // tap on the same object opens its price list instead.
        reservableHorizontalFragment = (ReservableObjElementHorizontalRecyclerFragment) getSupportFragmentManager().findFragmentById(R.id.reservable_objs_horizontal_fragment);
        reservableHorizontalFragment.setSelectionListener(new ItemAdapter.ItemListener<ClientObjDataExtended>() {
            @Override
            public void onSelectionChanged(ItemAdapter.ItemViewHolder<ClientObjDataExtended> viewHolder, ClientObjDataExtended newValue, ClientObjDataExtended oldValue) {
                if (newValue == null)
                    return;
                else {
                    selectedObjData = newValue;
                    if (selectedObjData.isSelectable()) {
                        // The identity check finds a repeated tap on the item already picked; the
                        // price list starts with request code 207 and the standard fare kind.
                        if (newValue == oldValue)
                            PriceListActivity.startPriceListForResult(BaseReservationActivity.this, 207, newValue, ReservationData.FareKinds.Standard);
                        else
                            findViewById(R.id.book_button).setEnabled(true);
                    } else {
                        // A non-reservable pick is undone on screen: the earlier item is marked
                        // selected again and the new one cleared, then the whole list is redrawn
                        // before the slot check runs.
                        if (oldValue != null)
                            oldValue.setSelected(true);
                        newValue.setSelected(false);

                        reservableHorizontalFragment.refreshAllItems();

                        if (canProceed())
                            checkReservability(newValue);
                    }
                }
            }

            @Override
            public void onItemReplaced(ClientObjDataExtended newValue, ClientObjDataExtended oldValue) {

            }

            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended item, int position) {

            }

            @Override
            public boolean canUndo() {
                return false;
            }

            @Override
            public void onItemRemoved(ItemAdapter.ItemViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended item, int position) {

            }
        });

        ((Button) findViewById(R.id.book_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Books the first item marked selected in the horizontal list; with none selected
                // the click does nothing.
                for (ClientObjDataExtended item : reservableHorizontalFragment.getItems()) {
                    if (item.isSelected()) {
                        openConfirmation(item);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onSlotSelectionDismissed(SlotSelectionFragment fragment) {
        // Closing the slot dialog without a choice passes null to both lists' updateItem.
        reservableHorizontalFragment.updateItem(null);
        reservableObjFragment.updateItem(null);
    }

    @Override
    public void onSlotSelected(SlotSelectionFragment dialog, AvailableSlotData slot) {
        // After the superclass handles the chosen slot, the list is reloaded and the confirmation
        // opens for the object kept in selectedObjData when the check started.
        super.onSlotSelected(dialog, slot);
        loadReservableObjects(getSelectedPayment(), getBuyerType(), canSwitchPrivateCorporate());
        openConfirmation(selectedObjData);
    }

    /**
     * Asks the server whether the object can be booked for the current range and payment. The
     * progress key ties onFinished's hide to this request, so it can overlap the payment load,
     * which uses its own key.
     */
    private void checkReservability(final ClientObjDataExtended objData) {
        showProgress("checkObjReservability_action");
        SelneRiaEngine.checkObjsReservability(objData.ObjId, getStartTime(), getStopTime(),
                getSelectedPayment() != null ? getSelectedPayment().PaymentId : null, canSwitchPrivateCorporate(), new ResultCallback<ObjsReservabilityData>() {
                    @Override
                    public void onSuccess(ObjsReservabilityData result) {
                        if (isFinishing())
                            return;

                        // Suggested slots open a selection dialog fed with
                        // result.getAvailableSlots(); an empty or missing list only shows a toast.
                        if (result.SuggestedReservationSlots != null && result.SuggestedReservationSlots.size() > 0) {
                            SlotSelectionFragment dialog = new SlotSelectionFragment();
                            dialog.setSlotData(BaseReservationActivity.this, objData, result.getAvailableSlots());
                            dialog.showDialog(getSupportFragmentManager(), "AvailableSlotDialogFragment_addReservation");
                        } else
                            Toast.makeText(BaseReservationActivity.this, R.string.no_available_slots, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(int errorCode) {
                        ErrorHelper.showError(BaseReservationActivity.this, errorCode);
                    }

                    @Override
                    public void onFinished() {
                        hideProgress("checkObjReservability_action");
                    }
                });
    }

    /**
     * Formats the stored start field, not getStartTime, so the text ignores any opening-hours
     * override; dateOnly chooses between the date and the time part.
     */
    protected String getStartText(boolean dateOnly) {
        return dateOnly ? DateHelper.getDateInDefaultFormat(this, startTime) : DateHelper.getTimeInDefaultFormat(this, startTime);
    }

    protected String getStopText(boolean dateOnly) {
        return dateOnly ? DateHelper.getDateInDefaultFormat(this, stopTime) : DateHelper.getTimeInDefaultFormat(this, stopTime);
    }

    /**
     * The note is the text of the company name input, the same field validateInputs checks when
     * the company name layout is visible.
     */
    protected String getNote() {
        return noteInput.getText().toString();
    }

    @Override
    protected ReservationData getReservationData() {
        ReservationData rdata = new ReservationData(getFareKind());
        rdata.ObjId = selectedObjData.ObjId;
        rdata.StartTime = startTime;
        rdata.StopTime = stopTime;
        if (getSelectedPayment() != null) {
            rdata.PaymentId = getSelectedPayment().PaymentId;
            rdata.PaymentType = getSelectedPayment().Type;
        }
        rdata.CanSwitchBetweenPrivateAndCorporate = canSwitchPrivateCorporate();
        return rdata;
    }

    /**
     * All three checks always run, so every invalid field shows its error at once. Each failure
     * scrolls to its field, and the last failing check's scroll is issued last.
     */
    protected boolean validateInputs() {
        boolean valid = true;

        if (startDateField.getText().length() == 0) {
            startDateField.setError(getString(R.string.date_required));
            valid = false;
            scrollView.smoothScrollTo(startDateField.getLeft(), startDateField.getTop());
        } else
            startDateField.setError(null);

        // Equal start and stop pass this check; only a stop strictly before the start is an error.
        if (getStopTime().isBefore(getStartTime())) {
            stopDateField.setError(getString(R.string.stop_before_start));
            stopTimeField.setError(getString(R.string.stop_before_start));
            valid = false;
            scrollView.smoothScrollTo(stopDateField.getLeft(), stopDateField.getTop());
        } else {
            stopDateField.setError(null);
            stopTimeField.setError(null);
        }

        // The company name is required only while its layout is visible, which the payment
        // listener in loadPaymentData allows only for company payments of non-serviceman users.
        if (companyNameLayout.getVisibility() == View.VISIBLE && noteInput.getText().toString().isEmpty()) {
            companyNameLayout.setError(getString(R.string.company_name_required));
            valid = false;
            scrollView.smoothScrollTo(companyNameLayout.getLeft(), companyNameLayout.getTop());
        } else
            companyNameLayout.setError(null);

        return valid;
    }

    /**
     * Fare kind used by getReservationData; this class always uses the standard fare.
     */
    protected ReservationData.FareKinds getFareKind() {
        return ReservationData.FareKinds.Standard;
    }

    /**
     * Returns the start moved onto the object's time grid and into the future, and as a side
     * effect may reset the stop so the range keeps the minimum and maximum length. Sets the stop
     * only through setStopTime without adjustment, so it never calls back into adjustStopTime.
     */
    protected DateTime adjustStartTime(DateTime startTime, ClientObjData dataObj) {
        // Step in minutes: 15 for quarter-hour objects, 60 for whole hours, 1440 for whole days,
        // or 0 when none applies. A step of 0 turns off every rounding below.
        int minutesStep = 0;
        if (dataObj.sharingForQuartersOnly())
            minutesStep = 15;
        else if (dataObj.sharingForMultipleHoursOnly())
            minutesStep = 60;
        else if (dataObj.sharingFor24HoursOnly())
            minutesStep = 1440;

        // Day-sharing objects take their clock fields from GroupCheckIn. onSelneRiaDataReady fills
        // GroupCheckIn for these objects before any start is set.
        if (dataObj.supportsSharingForDays()) {
            // Puts the check-in clock on the start's date, giving the earliest allowed start of
            // that day.
            DateTime startDataTime = dataObj.GroupCheckIn.withYear(startTime.getYear()).withMonthOfYear(startTime.getMonthOfYear()).withDayOfMonth(startTime.getDayOfMonth());
            // Only a start earlier than check-in is moved to the check-in clock; if that moment
            // has already passed today it moves to tomorrow. A later start keeps its clock.
            if (startTime.isBefore(startDataTime)) {
                startTime = startTime.withHourOfDay(startDataTime.getHourOfDay()).withMinuteOfHour(startDataTime.getMinuteOfHour()).withSecondOfMinute(startDataTime.getSecondOfMinute());
                if (startTime.isBefore(DateHelper.DateTimeNowWithoutSeconds()))
                    startTime = startTime.plusDays(1);
            }
        } else if (dataObj.sharingForQuartersOnly()) {
            // Rounds to the nearest quarter. Minute 52 gives 52/15 = 3.47, rounded to 3, so minute
            // 45; minute 53 gives 3.53, rounded to 4, so 60, which becomes minute 0 of the next
            // hour.
            int startMinute = Math.round((float) startTime.getMinuteOfHour() / minutesStep) * minutesStep;
            if (startMinute < 60)
                startTime = startTime.withMinuteOfHour(startMinute);
            else
                startTime = startTime.withMinuteOfHour(0).plusHours(1);

            // Rounding can land on a quarter already past, such as 10:00 when it is 10:05; one
            // step forward gives 10:15.
            if (startTime.isBefore(DateHelper.DateTimeNowWithoutSeconds()))
                startTime = startTime.plusMinutes(minutesStep);
        }

        // Any start still in the past is pulled forward. Minute-based objects start now, and
        // non-minute objects keep their clock time but take today's date.
        if (startTime.isBefore(DateHelper.DateTimeNowWithoutSeconds())) {
            if (dataObj.supportsSharingForMinutes()) {
                startTime = DateHelper.DateTimeNowWithoutSeconds();
                if (dataObj.sharingForQuartersOnly()) {
                    // Steps forward one minute at a time to the next quarter, so 10:07 becomes
                    // 10:15 while 10:30 stays.
                    while (startTime.getMinuteOfHour() % 15 != 0)
                        startTime = startTime.plusMinutes(1);
                }
            } else {
                DateTime nextDayDateTime = new DateTime();
                startTime = startTime.withYear(nextDayDateTime.getYear()).withMonthOfYear(nextDayDateTime.getMonthOfYear()).withDayOfMonth(nextDayDateTime.getDayOfMonth());
            }
        }

        // A stop at or before the new start is pushed to start plus the minimum length.
        if (getStopTime() != null && (getStopTime().isBefore(startTime) || getStopTime().isEqual(startTime))) {
            // Minimum length is the larger of ReservationMinDuration and the unit implied by the
            // sharing mode, then rounded up to a whole step. With a minimum of 50 and quarter
            // steps, 50 % 15 = 5, so it becomes (3 + 1) * 15 = 60 minutes; a 24-hour object with
            // minimum 0 gets 1440.
            int minLength = Math.max(objData.ReservationMinDuration, objData.sharingFor24HoursOnly() ? 1440 : (objData.sharingForMultipleHoursOnly() ? 60 : 1));
            if (minutesStep != 0 && minLength % minutesStep != 0)
                minLength = (minLength / minutesStep + 1) * minutesStep;
            setStopTime(startTime.plusMinutes(minLength), false);
        }

        // Period.getMinutes is the minutes field of the period, not its total length. For hourly
        // objects a start of 10:00 and stop of 13:30 leave 30, so the stop becomes 13:00. For
        // daily objects a range that is not a whole number of days gets the stop rebuilt on its
        // own date with the start's clock.
        if (getStopTime() != null && objData.sharingForMultipleHoursOnly() && new Period(startTime, getStopTime()).getMinutes() % 60 != 0)
            setStopTime(getStopTime().withMinuteOfHour(startTime.getMinuteOfHour()).withSecondOfMinute(startTime.getSecondOfMinute()), false);
        else if (getStopTime() != null && objData.sharingFor24HoursOnly() && (new Period(startTime, getStopTime()).toStandardHours().getHours() % 24 != 0 || new Period(startTime, getStopTime()).getMinutes() % 60 != 0))
            setStopTime(buildDateTime(getStopTime().getYear(), getStopTime().getMonthOfYear(), getStopTime().getDayOfMonth(), startTime.getHourOfDay(), startTime.getMinuteOfHour()), false);

        // Duration limits apply only to base objects. An over-long range is cut to the maximum
        // rounded down to a step (a maximum of 100 with hourly steps gives 60), and a too-short
        // one is stretched to the minimum rounded up to a step.
        if (getStopTime() != null && objData.isBase()) {
            Duration duration = new Duration(startTime, getStopTime());
            if (objData.ReservationMaxDuration > 0 && duration.getMillis() > objData.ReservationMaxDuration * 60L * 1000L) {
                int constrainedLength = objData.ReservationMaxDuration;
                if (minutesStep != 0)
                    constrainedLength = constrainedLength / minutesStep * minutesStep;
                setStopTime(startTime.plusMinutes(constrainedLength), false);
            } else if (duration.getMillis() < objData.ReservationMinDuration * 60 * 1000) {
                int inRangeLength = objData.ReservationMinDuration;
                if (minutesStep != 0 && objData.ReservationMinDuration % minutesStep != 0)
                    inRangeLength = ((inRangeLength / minutesStep) + 1) * minutesStep;
                setStopTime(startTime.plusMinutes(inRangeLength), false);
            }
        }

        return startTime;
    }

    /**
     * Returns the stop snapped to the object's grid and length limits. Where there is room before
     * the stop it prefers moving the start backward through setStartTime with adjustment, which
     * can call setStopTime in turn; setStopTime then overwrites that stop with this method's
     * return value.
     */
    protected DateTime adjustStopTime(DateTime stopTime, ClientObjData dataObj) {
        int minutesStep = 0;
        if (dataObj.sharingForQuartersOnly())
            minutesStep = 15;
        else if (dataObj.sharingForMultipleHoursOnly())
            minutesStep = 60;
        else if (dataObj.sharingFor24HoursOnly())
            minutesStep = 1440;

        // Day-sharing objects always end at the check-out clock on the chosen date; quarter-hour
        // objects round the minute the same way as adjustStartTime.
        if (dataObj.supportsSharingForDays())
            stopTime = stopTime.withHourOfDay(dataObj.GroupCheckOut.getHourOfDay()).withMinuteOfHour(dataObj.GroupCheckOut.getMinuteOfHour()).withSecondOfMinute(dataObj.GroupCheckOut.getSecondOfMinute());
        else if (dataObj.sharingForQuartersOnly()) {
            int endMinute = Math.round((float) stopTime.getMinuteOfHour() / minutesStep) * minutesStep;
            if (endMinute < 60)
                stopTime = stopTime.withMinuteOfHour(endMinute);
            else
                stopTime = stopTime.withMinuteOfHour(0).plusHours(1);
        }

        // The length rules need a start; without one only the grid snapping above applies.
        if (getStartTime() != null) {
            int minLength = Math.max(objData.ReservationMinDuration, objData.sharingFor24HoursOnly() ? 1440 : (objData.sharingForMultipleHoursOnly() ? 60 : 1));
            if (minutesStep != 0 && minLength % minutesStep != 0)
                minLength = (minLength / minutesStep + 1) * minutesStep;

            // A stop at or before the start first tries to move the start back by the minimum
            // length, provided that start would still lie after now; otherwise the stop is pushed
            // to start plus the minimum length. For example, with now at 9:00, a stop of 12:00 and
            // a 60-minute minimum, the start becomes 11:00.
            if (stopTime.isBefore(getStartTime()) || stopTime.isEqual(getStartTime())) {
                if (DateHelper.DateTimeNowWithoutSeconds().isBefore(stopTime.minusMinutes(minLength)))
                    setStartTime(stopTime.minusMinutes(minLength), true);
                else
                    stopTime = getStartTime().plusMinutes(minLength);
            }

            // Base objects are also held to their duration limits, again moving the start back
            // when it stays in the future and moving the stop otherwise.
            if (objData.isBase()) {
                Duration duration = new Duration(getStartTime(), stopTime);
                if (objData.ReservationMaxDuration > 0 && duration.getMillis() > objData.ReservationMaxDuration * 60L * 1000L) {
                    int constrainedLength = objData.ReservationMaxDuration;
                    if (minutesStep != 0)
                        constrainedLength = constrainedLength / minutesStep * minutesStep;

                    // Moving the start back contradicts full-day mode, which pins the start to
                    // now, so the switch is cleared.
                    if (DateHelper.DateTimeNowWithoutSeconds().isBefore(stopTime.minusMinutes(constrainedLength))) {
                        setStartTime(stopTime.minusMinutes(constrainedLength), true);
                        fullDaySwitch.setChecked(false);
                    } else
                        stopTime = getStartTime().plusMinutes(constrainedLength);
                } else if (duration.getMillis() < objData.ReservationMinDuration * 60 * 1000) {
                    int inRangeLength = objData.ReservationMinDuration;
                    if (minutesStep > 0 && objData.ReservationMinDuration % minutesStep != 0)
                        inRangeLength = ((inRangeLength / minutesStep) + 1) * minutesStep;

                    // With full-day mode on the start stays where it is: the stop is either left
                    // alone or placed the minimum length after the adjusted start.
                    if (DateHelper.DateTimeNowWithoutSeconds().isBefore(stopTime.minusMinutes(inRangeLength))) {
                        if (!fullDaySwitch.isChecked())
                            setStartTime(stopTime.minusMinutes(inRangeLength), true);
                    } else
                        if (!fullDaySwitch.isChecked())
                            stopTime = getStartTime().plusMinutes(inRangeLength);
                        else
                            stopTime = adjustStartTime(getStartTime(), dataObj).plusMinutes(inRangeLength);
                }
            }
        }

        return stopTime;
    }

    @Override
    protected DateTime getStartTime() {
        // While the picked object extends reservations to opening hours, its opening time replaces
        // the user's start; the same rule applies to getStopTime below.
        return selectedObjData != null && selectedObjData.reservationExtendToOpeningHours() ? selectedObjData.OpeningHoursFrom : startTime;
    }

    @Override
    protected void setStartTime(DateTime startTime, boolean shouldAdjust) {
        // Setting the same moment again does nothing: no adjustment, no toast and no write to
        // BookingState.
        if (this.startTime != null && startTime.isEqual(this.startTime))
            return;

        // The very first start is set during setup, so its adjustment raises no toast.
        boolean firstStartTime = this.startTime == null;

        this.startTime = shouldAdjust ? adjustStartTime(startTime, objData) : startTime;
        // The toast appears only when adjustment produced a different object from the one passed
        // in, meaning the time was changed.
        if (!firstStartTime && this.startTime != startTime)
            Toast.makeText(this, R.string.time_adjusted, Toast.LENGTH_SHORT).show();

        startDateField.setText(DateHelper.getDateInDefaultFormat(this, this.startTime));
        startTimeField.setText(DateHelper.getTimeInDefaultFormat(this, this.startTime));

        // The value passed in is stored before adjustment. onSelneRiaDataReady reads it back as the
        // default start of the next reservation.
        BookingState.getInstance().setLastSelectedReservationStartTime(startTime);
        BookingState.getInstance().save();
    }

    @Override
    protected DateTime getStopTime() {
        return selectedObjData != null && selectedObjData.reservationExtendToOpeningHours() ? selectedObjData.OpeningHoursTo : stopTime;
    }

    @Override
    protected void setStopTime(DateTime stopTime, boolean shouldAdjust) {
        if (this.stopTime != null && this.stopTime.isEqual(stopTime))
            return;

        boolean firstStopTime = this.stopTime == null;

        // Adjustment is skipped only for base objects booked by a serviceman, who may keep any
        // stop they pick; everyone else gets adjustStopTime.
        this.stopTime = shouldAdjust && (!objData.isBase() || SessionManager.getInstance().getUserData() == null || !SessionManager.getInstance().getUserData().IsSelneRiaServiceman) ? adjustStopTime(stopTime, objData) : stopTime;
        // As with the start, the first stop set raises no toast, and later ones only when
        // adjustment produced a new value.
        if (!firstStopTime && this.stopTime != stopTime)
            Toast.makeText(this, R.string.time_adjusted, Toast.LENGTH_SHORT).show();

        stopDateField.setText(DateHelper.getDateInDefaultFormat(this, this.stopTime));
        stopTimeField.setText(DateHelper.getTimeInDefaultFormat(this, this.stopTime));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 301 is the confirmation screen started by openConfirmation; its OK result is passed
        // to the caller and closes this screen.
        if (requestCode == 301 && resultCode == Activity.RESULT_OK) {
            this.setResult(Activity.RESULT_OK);
            this.finish();
        } else if (requestCode == 303 && resultCode == Activity.RESULT_OK)
            BaseReservationConfirmationActivity.start(this, 301, selectedObjData, objData, getStartTime(), getStopTime(), guestCount, getNote(), getSelectedPayment(), canSwitchPrivateCorporate(), reservationCode);
        else if (requestCode == 106 && resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            confirmExtendedReservation((ClientObjDataExtended)data.getSerializableExtra("OBJ_DATA_REQUEST_KEY"));
        } else if (requestCode == 601) {
            return;
        } else if (requestCode == 203) {
            // Results under 601 are ignored. Under 203 the payment options are reloaded only after
            // an OK result, with user data present and payment selection enabled for the object.
            if (resultCode == Activity.RESULT_OK && SelneRiaEngine.hasUserData() && BaseApplication.getInstance2().hasPaymentTypeSelectionForObj(objData.ObjId))
                loadPaymentData();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void confirmExtendedReservation(final ClientObjDataExtended clientObjData) {
        // Objects that extend to opening hours show a confirm dialog first; only the positive
        // button opens the confirmation, and cancelling leaves the screen as it is.
        if (clientObjData.reservationExtendToOpeningHours())
            DialogHelper.showTwoButtonDialog(this, getString(R.string.extend_to_opening_hours), getString(R.string.ok), getString(R.string.proceed), getString(R.string.cancel), new DialogHelper.DialogCallback() {
                @Override
                public void onPositive() {
                    openConfirmation(clientObjData);
                }

                @Override
                public void onNegative() {

                }
            });
        else
            openConfirmation(clientObjData);
    }

    private void openConfirmation(final ClientObjDataExtended clientObjData) {
        // canProceed shows its own dialog when payment is missing, so a false result needs no
        // further message here.
        if (!canProceed())
            return;

         // A null, empty or blank note goes straight to confirmation with request code 301; any
         // other note opens the description screen with 303, and its OK result leads to the
         // confirmation in onActivityResult.
         if (TextUtils.isEmpty(clientObjData.ObjNote) || TextUtils.isEmpty(clientObjData.ObjNote.trim()))
            BaseReservationConfirmationActivity.start(this, 301, clientObjData, objData, getStartTime(), getStopTime(), guestCount, getNote(), getSelectedPayment(), canSwitchPrivateCorporate(), reservationCode);
         else
            BaseReservationDescriptionActivity.start(this, 303, clientObjData, objData, true);
    }

    @Override
    public void onClick(View v) {
        // Each of the four date and time fields opens a picker seeded from the current times. A
        // choice builds a new DateTime, sets it with adjustment and reloads the object list.
        if (v == startDateField) {
            DatePickerDialog datePicker = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // The picker's month is zero-based, hence the +1 for buildDateTime,
                            // which takes months 1 to 12; the clock part keeps the current start's
                            // hour and minute.
                            setStartTime(buildDateTime(year, monthOfYear + 1, dayOfMonth, getStartTime().getHourOfDay(), getStartTime().getMinuteOfHour()), true);
                            loadReservableObjects(getSelectedPayment(), getBuyerType(), canSwitchPrivateCorporate());
                        }
                    },
                    getStartTime().getYear(),
                    getStartTime().getMonthOfYear() - 1,
                    getStartTime().getDayOfMonth()
            );
            // Today is the earliest date offered; the time of day is still checked by
            // adjustStartTime.
            datePicker.setMinDate(Calendar.getInstance());
            datePicker.show(getSupportFragmentManager(), "DatePickerDialog");
        } else if (v == startTimeField) {
            TimePickerDialog timePicker = TimePickerDialog.newInstance(
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            setStartTime(buildDateTime(getStartTime().getYear(), getStartTime().getMonthOfYear(), getStartTime().getDayOfMonth(), hourOfDay, minute), true);
                            loadReservableObjects(getSelectedPayment(), getBuyerType(), canSwitchPrivateCorporate());
                        }
                    },
                    getStartTime().getHourOfDay(),
                    getStartTime().getMinuteOfHour(),
                    true
            );

            // Quarter-hour objects get a picker limited to minutes in steps of 15.
            if (objData.sharingForQuartersOnly())
                timePicker.setTimeInterval(1, 15);
            timePicker.show(getSupportFragmentManager(), "TimePickerDialog");
        } else if (v == stopDateField) {
            // The stop picker opens on whichever of start and stop is later, so a stop left before
            // the start never opens the picker in the past.
            DateTime stopDateDefault = getStartTime().isAfter(getStopTime()) ? getStartTime() : getStopTime();
            DatePickerDialog datePicker = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            setStopTime(buildDateTime(year, monthOfYear + 1, dayOfMonth, getStopTime().getHourOfDay(), getStopTime().getMinuteOfHour()), true);
                            loadReservableObjects(getSelectedPayment(), getBuyerType(), canSwitchPrivateCorporate());
                        }
                    },
                    stopDateDefault.getYear(),
                    stopDateDefault.getMonthOfYear() - 1,
                    stopDateDefault.getDayOfMonth()
            );
            datePicker.setMinDate(Calendar.getInstance());
            datePicker.show(getSupportFragmentManager(), "DatePickerDialog");
        } else if (v == stopTimeField) {
            DateTime stopTimeDefault = getStartTime().isAfter(getStopTime()) ? getStartTime() : getStopTime();
            TimePickerDialog timePicker = TimePickerDialog.newInstance(
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            setStopTime(buildDateTime(getStopTime().getYear(), getStopTime().getMonthOfYear(), getStopTime().getDayOfMonth(), hourOfDay, minute), true);
                            loadReservableObjects(getSelectedPayment(), getBuyerType(), canSwitchPrivateCorporate());
                        }
                    },
                    stopTimeDefault.getHourOfDay(),
                    (objData.sharingForMultipleHoursOnly() ? getStartTime() : stopTimeDefault).getMinuteOfHour(),
                    true
            );
            if (objData.sharingForQuartersOnly())
                timePicker.setTimeInterval(1, 15);
            // Hourly objects cannot pick minutes; the minute shown comes from the start, so the
            // chosen stop keeps the start's minute, as adjustStartTime also requires.
            if (objData.sharingForMultipleHoursOnly()) {
                timePicker.enableMinutes(false);
                timePicker.setTitle("");
            }
            timePicker.show(getSupportFragmentManager(), "TimePickerDialog");
        }
    }

    private DateTime buildDateTime(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        // Builds a local time in the device's default zone with seconds and millis cleared, then
        // converts it to a DateTime in that zone.
        DateTimeZone zone = DateTimeZone.forID(DateTimeZone.getDefault().getID());
        // monthOfYear runs from 1 to 12 here, unlike the pickers' zero-based months.
        LocalDateTime ldt = new LocalDateTime(zone).withYear(year).withMonthOfYear(monthOfYear).withDayOfMonth(dayOfMonth).withHourOfDay(hourOfDay).withMinuteOfHour(minute).withSecondOfMinute(0).withMillisOfSecond(0);
        // local time falls into a daylight saving gap
        if (zone.isLocalDateTimeGap(ldt))
            ldt = ldt.withHourOfDay(3).withMinuteOfHour(minute);
        return ldt.toDateTime(zone);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The getter values are saved, so an opening-hours range is restored into the plain
        // fields, and setupContent reads them back under the same keys.
        outState.putSerializable("SELECTED_OBJ_DATA_KEY", selectedObjData);

        outState.putSerializable("START_TIME_DATA_KEY", getStartTime());
        outState.putSerializable("STOP_TIME_DATA_KEY", getStopTime());
        outState.putInt("NUMBER_OF_GUESTS_KEY", guestCount);
        outState.putString("CODE_DATA_KEY", reservationCode);

        super.onSaveInstanceState(outState);
    }

    private boolean canProceed() {
        // Blocks booking when no payment is checked although the object needs one and the user is
        // not a serviceman. Personal and company buyers are offered to add a card, corporate
        // buyers get a corporate-payment error, and any other buyer a generic payment-required
        // error.
        if (getSelectedPayment() == null && BaseApplication.getInstance2().hasPaymentTypeSelectionForObj(objData.ObjId) && !SessionManager.getInstance().getUserData().IsSelneRiaServiceman) {
            if (getBuyerType() == BuyerDataTypes.Personal || getBuyerType() == BuyerDataTypes.Company)
                showConfirmDialog(true, R.string.add_payment_card, null);
            else if (getBuyerType() == BuyerDataTypes.Corporate)
                DialogHelper.showAlertDialog(this, getString(R.string.corporate_payment_required), getString(R.string.error), getString(R.string.ok), null);
            else
                DialogHelper.showAlertDialog(this, getString(R.string.payment_required), getString(R.string.error), getString(R.string.ok), null);
            return false;
        }

        // An option that may switch between private and corporate still needs a private card or a
        // virtual non-service card; without either the user is offered to add a card.
        if (isCardSwitchable() && paymentDataList != null && paymentDataList.getPrivateCard() == null && paymentDataList.getVirtualNonServiceCard() == null) {
            showConfirmDialog(true, R.string.add_payment_card, null);
            return false;
        }

        return true;
    }

    /**
     * Scans the radio group in order and returns the first checked button, or null when none is
     * checked.
     */
    private RadioButton getCheckedPaymentButton() {
        for (int i = 0; i < paymentGroup.getChildCount(); i++) {
            RadioButton selectedButton = (RadioButton) paymentGroup.getChildAt(i);
            if (selectedButton.isChecked())
                return selectedButton;
        }
        return null;
    }

    /**
     * Reads the payment held in the checked button's PaymentTag; while the payment area is hidden
     * no option counts and null is returned. The buyer type and switchable helpers below read the
     * same tag.
     */
    private ClientPaymentData getSelectedPayment() {
        ClientPaymentData payment = null;
        if (paymentContainer.getVisibility() == View.VISIBLE) {
            PaymentTag paymentTag = (PaymentTag) getCheckedPaymentButton().getTag();
            payment = (ClientPaymentData) paymentTag.getPayment();
        }
        return payment;
    }

    private BuyerDataTypes getBuyerType() {
        BuyerDataTypes buyerType = null;
        if (paymentContainer.getVisibility() == View.VISIBLE) {
            PaymentTag paymentTag = (PaymentTag) getCheckedPaymentButton().getTag();
            buyerType = (BuyerDataTypes) paymentTag.getBuyerType();
        }
        return buyerType;
    }

    /**
     * Both this check and canSwitchPrivateCorporate return the tag's switchable flag, and false
     * while the payment area is hidden.
     */
    private boolean isCardSwitchable() {
        Boolean switchable = false;
        if (paymentContainer.getVisibility() == View.VISIBLE) {
            PaymentTag paymentTag = (PaymentTag) getCheckedPaymentButton().getTag();
            switchable = (Boolean) paymentTag.isSwitchable();
        }
        return switchable;
    }

    private boolean canSwitchPrivateCorporate() {
        Boolean switchable = false;
        if (paymentContainer.getVisibility() == View.VISIBLE) {
            PaymentTag paymentTag = (PaymentTag) getCheckedPaymentButton().getTag();
            switchable = (Boolean) paymentTag.isSwitchable();
        }
        return switchable;
    }

    private void loadReservableObjects(ClientPaymentData selectedPayment, BuyerDataTypes buyerType, boolean canSwitch) {
        // Nothing loads until both start and stop exist; onSelneRiaDataReady sets them before its
        // own load.
        if (getStartTime() == null || getStopTime() == null)
            return;

        showProgress();
        // The range is built from the stored start and stop fields, not from the getters, so an
        // opening-hours override does not change what is searched.
        DateRange dateRange = new DateRange(startTime, stopTime);
        // The search uses the opened object's base point and sharing type; a guest count of 0 and
        // a missing payment are sent as null.
        SelneRiaEngine.getReservableObjs(dateRange, objData.ObjBasePointId, objData.ObjSharingTypeValue, true, guestCount > 0 ? guestCount : null, selectedPayment != null ? selectedPayment.PaymentId : null, buyerType, canSwitch,
                new ResultCallback<GetReservableObjsResponse>() {
                    @Override
                    public void onSuccess(GetReservableObjsResponse result) {
                        ArrayList<ClientObjDataExtended> clientObjs = new ArrayList<>();
                        // Reservable objects come first and are marked selectable; non-reservable
                        // ones follow marked not selectable, which the list listeners use to
                        // choose between confirmation and a reservability check.
                        for (ClientObjData clientObjData : result.ReservableObjs) {
                            ClientObjDataExtended clientObjDataExtended = new ClientObjDataExtended(clientObjData, false);
                            clientObjDataExtended.setSelectable(true);
                            clientObjs.add(clientObjDataExtended);
                        }
                        for (ClientObjData clientObjData : result.NonReservableObjs) {
                            ClientObjDataExtended clientObjDataExtended = new ClientObjDataExtended(clientObjData, false);
                            clientObjDataExtended.setSelectable(false);
                            clientObjs.add(clientObjDataExtended);
                        }
                        // Both fragments receive the same list, and the empty-list message shows
                        // when the combined list has no entries.
                        reservableObjFragment.setItems(clientObjs);
                        reservableHorizontalFragment.setItems(clientObjs);
                        availabilityView.setVisibility(clientObjs.size() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // A load error shows the error, and its positive button closes the screen
                        // with RESULT_CANCELED.
                        ErrorHelper.showErrorWithCallback(BaseReservationActivity.this, errorCode, new DialogHelper.DialogCallback() {
                            @Override
                            public void onPositive() {
                                BaseReservationActivity.this.setResult(RESULT_CANCELED);
                                BaseReservationActivity.this.supportFinishAfterTransition();
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
                    }

                    @Override
                    public void onFinished() {
                        BaseReservationActivity.this.hideProgress();
                    }
                });
    }

    private void loadPaymentData() {
        // Fetches the user's payment cards and turns them into radio options; labels and tags are
        // kept in two parallel lists, so index i of one always matches index i of the other.
        showProgress("payment_data_action");
        SelneRiaEngine.getPaymentData(new ResultCallback<ClientPaymentDataList>() {
            @Override
            public void onSuccess(ClientPaymentDataList paymentDataList) {
                if (isFinishing())
                    return;

                // Stored before the options are built because canProceed reads it later.
                BaseReservationActivity.this.paymentDataList = paymentDataList;
                ArrayList<String> paymentLabels = new ArrayList<>();
                ArrayList<PaymentOption> paymentCards = new ArrayList<>();

                boolean hasCorporateRental = false;
                // The corporate option is added only when the object allows corporate rent and a
                // virtual corporate card exists; it is the first entry in both lists, so inserting
                // at index 0 keeps them aligned.
                if (BaseApplication.getInstance2().hasCorporateRentForObj(objData.ObjId) && paymentDataList.getVirtualCorporateCard() != null) {
                    hasCorporateRental = true;
                    paymentLabels.add(BaseReservationActivity.this.getString(R.string.corporate_payment));
                    paymentCards.add(0, new PaymentOption(paymentDataList.getVirtualCorporateCard(), BuyerDataTypes.Corporate, Boolean.FALSE));
                }

                boolean hasPrivateRental = false;
                // The private option depends only on the object allowing private rent, so its tag
                // may hold a null card when the user has none.
                if (BaseApplication.getInstance2().hasPrivateRentForObj(objData.ObjId)) {
                    hasPrivateRental = true;
                    paymentLabels.add(BaseReservationActivity.this.getString(R.string.private_payment));
                    paymentCards.add(new PaymentOption(paymentDataList.getPrivateCard(), BuyerDataTypes.Personal, Boolean.FALSE));
                }

                // When both rent kinds are allowed, a third option uses the corporate card with
                // the switchable flag set.
                if (hasPrivateRental && hasCorporateRental) {
                    paymentLabels.add(BaseReservationActivity.this.getString(R.string.corporate_or_private_payment));
                    paymentCards.add(new PaymentOption(paymentDataList.getVirtualCorporateCard(), BuyerDataTypes.Corporate, Boolean.TRUE));
                }

                // A service card, when present, is always offered last, with no buyer type.
                if (paymentDataList.getVirtualServiceCard() != null) {
                    paymentLabels.add(BaseReservationActivity.this.getString(R.string.service_payment));
                    paymentCards.add(new PaymentOption(paymentDataList.getVirtualServiceCard(), BuyerDataTypes.NotApplicable, Boolean.FALSE));
                }

                // No option for an object that needs one ends the screen after an error dialog.
                if (paymentLabels.size() == 0 && BaseApplication.getInstance2().hasPaymentTypeSelectionForObj(objData.ObjId)) {
                    DialogHelper.showDialog(BaseReservationActivity.this, R.string.error, R.string.no_payment_methods, R.string.ok, new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive() {
                            BaseReservationActivity.this.supportFinishAfterTransition();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    return;
                }

                // The buttons are rebuilt from scratch on each load; checking one fires its
                // listener, which reloads the object list, so adding a button with a checked state
                // starts the first search.
                if (paymentLabels.size() > 0) {
                    paymentContainer.setVisibility(View.VISIBLE);
                    paymentGroup.removeAllViews();

                    for (int i = 0; i < paymentLabels.size(); i++) {
                        final RadioButton radioButton = new RadioButton(BaseReservationActivity.this);
                        radioButton.setText(paymentLabels.get(i));
                        radioButton.setTag(paymentCards.get(i));
                        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    lastPaymentLabel = radioButton.getText().toString();
                                    PaymentTag paymentTag = (PaymentTag) ((RadioButton) compoundButton).getTag();

                                    // A company payment shows the company name field to
                                    // non-servicemen only, while servicemen get the payer fields.
                                    // It also unlocks the start fields and clears full-day mode.
                                    if (paymentTag.getPayment() != null && ((ClientPaymentData) paymentTag.getPayment()).isCompany()) {
                                        companyNameLayout.setVisibility(SessionManager.getInstance().getUserData().IsSelneRiaServiceman ? View.GONE : View.VISIBLE);
                                        companyNameLayout.setHint(getString((boolean)paymentTag.isSwitchable() ? R.string.company_name_hint_switchable : R.string.company_name_hint));
                                        payerFieldsLayout.setVisibility(SessionManager.getInstance().getUserData().IsSelneRiaServiceman ? View.VISIBLE : View.GONE);
                                        startDateField.setEnabled(true);
                                        startTimeField.setEnabled(true);
                                        fullDaySwitch.setChecked(false);
                                    } else {
                                        companyNameLayout.setVisibility(View.GONE);
                                        // For other payments, payer fields appear for servicemen,
                                        // or when the object allows private rent and has sharing
                                        // time restrictions.
                                        payerFieldsLayout.setVisibility(SessionManager.getInstance().getUserData().IsSelneRiaServiceman ||
                                                BaseApplication.getInstance2().hasPrivateRentForObj(objData.ObjId) && objData.hasSharingTimeRestrictions() ?
                                                View.VISIBLE : View.GONE);
                                    }

                                    // The new option's own payment, buyer type and switchable flag
                                    // are passed straight from its tag instead of being read back
                                    // through the radio group.
                                    loadReservableObjects((ClientPaymentData) paymentTag.getPayment(), (BuyerDataTypes)paymentTag.getBuyerType(), (boolean)paymentTag.isSwitchable());
                                }
                            }
                        });
                        radioButton.setPadding((int) DensityUtils.dpToPx(8.0F, BaseReservationActivity.this), radioButton.getPaddingTop(), radioButton.getPaddingRight(), radioButton.getPaddingBottom());

                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.topMargin = (int) DensityUtils.dpToPx(6.0F, BaseReservationActivity.this);
                        paymentGroup.addView(radioButton, i, params);
                        // Without a remembered label the first option is checked; otherwise only
                        // the option whose label matches, so if that label is gone no option gets
                        // checked.
                        if (lastPaymentLabel == null) {
                            if (i == 0)
                                radioButton.setChecked(true);
                        } else {
                            if (lastPaymentLabel.equals(paymentLabels.get(i)))
                                radioButton.setChecked(true);
                        }
                    }

                    paymentLabel.setVisibility(View.VISIBLE);
                    // The info button shows only when at least one option button exists.
                    paymentInfoButton.setVisibility(paymentGroup.getChildCount() < 1 ? View.GONE : View.VISIBLE);
                } else {
                    // With no options and no payment selection required, the payment area is still
                    // shown and the list loads with whatever the helpers return.
                    paymentLabel.setVisibility(View.VISIBLE);
                    paymentContainer.setVisibility(View.VISIBLE);

                    loadReservableObjects(getSelectedPayment(), getBuyerType(), canSwitchPrivateCorporate());
                }
            }

            @Override
            public void onError(int errorCode) {
                if (isFinishing())
                    return;

                // Internal and network errors get a connection dialog that closes the screen on
                // OK; any other error closes it from either button.
                if (ErrorHelper.isInternalError(errorCode) || ErrorHelper.isNetworkError(errorCode))
                    DialogHelper.showDialog(BaseReservationActivity.this, R.string.connection_error, R.string.payment_data_load_error, R.string.ok, new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive() {
                            BaseReservationActivity.this.onBackPressed();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                else
                    ErrorHelper.showErrorWithCallback(BaseReservationActivity.this, errorCode, new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive() {
                            BaseReservationActivity.this.onBackPressed();
                        }

                        @Override
                        public void onNegative() {
                            BaseReservationActivity.this.onBackPressed();
                        }
                    });
            }

            @Override
            public void onFinished() {
                BaseReservationActivity.this.hideProgress("payment_data_action");
            }
        });
    }

    @Override
    public void onPaymentDataSelected(ClientPaymentData payment) {
        // Payments from PaymentSelectionView carry no buyer type, so null is sent, with the
        // switchable flag of the checked radio option.
        loadReservableObjects(payment, null, canSwitchPrivateCorporate());
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaData, boolean partial) {
        // A missing id extra looks up -1; a null result ends the screen with RESULT_CANCELED after
        // a dialog. objData must be set first because every setter and adjust method below reads
        // it.
        objData = SessionManager.getInstance().getObj(getIntent().getIntExtra("BASE_ID_DATA_KEY", -1));
        if (objData == null) {
            DialogHelper.showDialog(this, R.string.error, R.string.object_not_found, R.string.ok, new DialogHelper.DialogCallback() {
                @Override
                public void onPositive() {
                    BaseReservationActivity.this.setResult(RESULT_CANCELED);
                    BaseReservationActivity.this.supportFinishAfterTransition();
                }

                @Override
                public void onNegative() {

                }
            });
            return;
        }

        // Chooses which list fragment is shown; the other stays hidden but still receives every
        // loaded list.
        if (BaseApplication.getInstance2().hasTilePlanningView(objData.ObjId) && (SessionManager.getInstance().getUserData() == null || !SessionManager.getInstance().getUserData().IsSelneRiaServiceman)) {
            FragmentUtils.showFragment(getSupportFragmentManager(), reservableObjFragment, false);
            findViewById(R.id.tile_view_header).setVisibility(View.VISIBLE);
        } else
            FragmentUtils.showFragment(getSupportFragmentManager(), reservableHorizontalFragment, false);

        // Day-sharing objects place start and stop side by side with equal widths, and get
        // midnight today as check-in and check-out when none is given, so adjustStartTime and
        // adjustStopTime can read them.
        if (objData.supportsSharingForDays()) {
            dateRow.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams  layoutParams = (LinearLayout.LayoutParams)startLayout.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1;
            startLayout.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams)stopLayout.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1;
            layoutParams.leftMargin = (int) DensityUtils.dpToPx(8.0F, this);
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.stop_layout_top_margin);
            stopLayout.setLayoutParams(layoutParams);

            DateTime dayTime = new DateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
            if (objData.GroupCheckIn == null)
                objData.GroupCheckIn = dayTime;
            if (objData.GroupCheckOut == null)
                objData.GroupCheckOut = dayTime;
        }

        // Only a fresh screen needs a default start; a restored one keeps its saved value.
        if (startTime == null) {
            // The default start is the one last stored in BookingState by setStartTime, or now
            // when none was stored.
            DateTime dateTime = BookingState.getInstance().getLastSelectedReservationStartTime() != null ? BookingState.getInstance().getLastSelectedReservationStartTime().withSecondOfMinute(0).withMillisOfSecond(0) : DateHelper.DateTimeNowWithoutSeconds();
            // Day-sharing objects take their start clock from check-in.
            if (objData.supportsSharingForDays() && objData.GroupCheckIn != null)
                dateTime = dateTime.withHourOfDay(objData.GroupCheckIn.getHourOfDay()).withMinuteOfHour(objData.GroupCheckIn.getMinuteOfHour()).withSecondOfMinute(objData.GroupCheckIn.getSecondOfMinute());
            // ReservationMinStartDate is a minimum lead in minutes: with 30, any default earlier
            // than now plus 30 minutes is replaced by now plus 30 before adjustment.
            setStartTime(dateTime.isBefore(DateHelper.DateTimeNowWithoutSeconds().plusMinutes(objData.ReservationMinStartDate)) ? DateHelper.DateTimeNowWithoutSeconds().plusMinutes(objData.ReservationMinStartDate) : dateTime,true); // auto adjust
        }
        if (stopTime == null) {
            // Minute-based objects default to a one-hour stay, or 24 hours for day-only objects;
            // others end the next day at the check-out clock.
            if (objData.supportsSharingForMinutes())
                setStopTime(getStartTime().plusHours(objData.sharingFor24HoursOnly() ? 24 : 1), true); // auto adjust
            else {
                DateTime dateTime = startTime.plusDays(1);
                if (objData.GroupCheckOut != null)
                    dateTime = dateTime.withHourOfDay(objData.GroupCheckOut.getHourOfDay()).withMinuteOfHour(objData.GroupCheckOut.getMinuteOfHour()).withSecondOfMinute(objData.GroupCheckOut.getSecondOfMinute());
                setStopTime(dateTime, true); // auto adjust
            }
         }

        // For minute-based objects booked only by whole days the stop time is fixed by the start,
        // so its field is locked.
        if (objData.supportsSharingForMinutes() && objData.sharingFor24HoursOnly())
            stopTimeField.setEnabled(false);

        startDateField.setText(getStartText(true));
        startTimeField.setText(getStartText(false));

        stopDateField.setText(getStopText(true));
        stopTimeField.setText(getStopText(false));

        ((View)startTimeField.getParent().getParent()).setVisibility(objData.supportsSharingForMinutes() ? View.VISIBLE : View.GONE);
        ((View)stopTimeField.getParent().getParent()).setVisibility(objData.supportsSharingForMinutes() ? View.VISIBLE : View.GONE);

        // Keeps option i of the resource list only when MinPersons - 1 <= i < MaxPersons. With
        // MinPersons 2 and MaxPersons 4, indices 1, 2 and 3 stay, so spinner position 0 means 2
        // guests, matching the listener's formula.
        ArrayList<String> options = new ArrayList<>();
        String[] allOptions = getResources().getStringArray(R.array.guestNumbers);
        for (int i = 0; i < allOptions.length; i++) {
            if (i >= objData.MinPersons - 1 && i < objData.MaxPersons)
                options.add(allOptions[i]);
        }
        guestsSpinner.setAdapter(new TextListAdapter(this, options, null, R.layout.spinner_item, R.layout.dropdown_menu));

        // The guest row is shown when either limit is set above 0.
        guestsContainer.setVisibility(objData.MinPersons > 0 || objData.MaxPersons > 0 ? View.VISIBLE : View.GONE);

        coverImage.setData(objData);
        objNameView.setText(objData.ObjName);
        addressView.setText(objData.LastSampleRec.getShortAddress());

        noteView.setText(objData.ObjNote);
        noteContainer.setVisibility(!TextUtils.isEmpty(objData.ObjNote) ? View.VISIBLE : View.GONE);

        if (objData.isBase())
            objTypeView.setText(R.string.type_base);
        else if (objData.isOffice())
            objTypeView.setText(R.string.type_office);
        else if (objData.isHotel())
            objTypeView.setText(R.string.type_hotel);

        availabilityView.setText(getString(R.string.no_reservable_objects, ClientObjTextHelper.getClientObjLabel(this, objData, 1, true, true)));

        // Payer fields start visible only for a logged-in serviceman; the payment listener may
        // change this later.
        payerFieldsLayout.setVisibility(SessionManager.getInstance().getUserData() != null && SessionManager.getInstance().getUserData().IsSelneRiaServiceman ? View.VISIBLE : View.GONE);

        // Objects with payment selection load payments first, and checking the first option then
        // loads the list; others load the list directly.
        if (BaseApplication.getInstance2().hasPaymentTypeSelectionForObj(objData.ObjId))
            loadPaymentData();
        else
            loadReservableObjects(getSelectedPayment(), getBuyerType(), canSwitchPrivateCorporate());

        // One selection log per object type, for base, hotel or office objects; other types log
        // nothing.
        if (objData.isBase()) {
            logBaseSelected(objData);
        } else if (objData.isHotel()) {
            logHotelSelected(objData);
        } else if (objData.isOffice()) {
            logOfficeSelected(objData);
        }
    }
}
