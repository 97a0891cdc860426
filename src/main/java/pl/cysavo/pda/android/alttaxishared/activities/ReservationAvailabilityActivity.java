/*
 * Shows a week calendar of when one object can be reserved and returns the start the user picks to
 * the calling activity. launch packs the object, a duration in minutes, an auto-search flag and
 * reservation data into the intent, and setupContent unpacks them. A search runs when the action
 * button is pressed, or once onSelneRiaDataReady fires if auto-search is set. The search callback
 * turns the returned ranges into their gaps, draws the gaps as Reserved blocks with Unavailable
 * strips before each one, and keeps the gaps in availableRanges. canAddReservation and the pickers
 * in onEmptyViewClicked test the user's choice against availableRanges, and addReservation ends
 * the activity with the chosen start and a stop forMinutes later.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import static pl.cysavo.pda.android.alttaxishared.data.ReservationAvailabilityElement.AvailabilityType.Added;
import static pl.cysavo.pda.android.alttaxishared.data.ReservationAvailabilityElement.AvailabilityType.Reserved;
import static pl.cysavo.pda.android.alttaxishared.data.ReservationAvailabilityElement.AvailabilityType.Unavailable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.rental.ui2.RentStateController;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationAvailabilityElement;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.date.DateHelper;
import pl.garbevio.m.comboclientmobile.model.DateRange;
import pl.garbevio.m.comboclientmobile.model.DateRangeList;

import dialogs.DialogHelper;
import app.res.ColorIds;
import app.res.StringIds;
import callbacks.ResultCallback;
import app.api.SelneRiaEngine;
import app.errors.ErrorHelper;
import app.res.StringIds;
import formatting.NumberFormats;

import com.alamkanak.weekview.WeekViewDisplayable;

public class ReservationAvailabilityActivity extends WeekReservationActivity {

    /**
     * Intent extra keys; OBJ_DATA_REQUEST_KEY is also reused as a key in the result intent built
     * by addReservation.
     */
    private static final String OBJ_DATA_REQUEST_KEY = "OBJ_DATA_REQUEST_KEY";
    private static final String FOR_MINUTES_REQUEST_KEY = "FOR_MINUTES_REQUEST_KEY";
    private static final String AUTO_SEARCH_REQUEST_KEY = "AUTO_SEARCH_REQUEST_KEY";
    private static final String RESERVATION_DATA_KEY = "RESERVATION_DATA_KEY";

    /**
     * Length of one reservation in minutes; it is -1 when the launching intent carries no value.
     */
    private int forMinutes;
    /**
     * When true, the search starts by itself as soon as the base data is ready, and the list is
     * hidden from setup onwards.
     */
    private boolean autoSearch;

    private ClientObjDataExtended objData;
    /**
     * Gaps between the ranges returned by the last search; they are drawn as Reserved and block
     * selection. Only the search's success callback assigns this field.
     */
    private DateRangeList availableRanges;

    private ReservationData reservationData;

    /**
     * The caller receives the picked start and stop in its result handler for request code 106.
     */
    public static void launch(final Activity activity, final ClientObjDataExtended objData, final int forMinutes, final boolean autoSearch, final ReservationData reservationData) {
        Bundle options = new Bundle();
        Intent intent = new Intent(activity, ReservationAvailabilityActivity.class);

        intent.putExtra(OBJ_DATA_REQUEST_KEY, objData);
        intent.putExtra(FOR_MINUTES_REQUEST_KEY, forMinutes);
        intent.putExtra(AUTO_SEARCH_REQUEST_KEY, autoSearch);
        intent.putExtra(RESERVATION_DATA_KEY, reservationData);

        activity.startActivityForResult(intent, 106, options);
    }

    /**
     * Splits Unavailable elements around selected date range
     *
     * @param list        Collection to modify
     * @param aroundRange date range around which Unavailable elements will be splitted
     */
    private void splitUnavailableAround(ArrayList<ReservationAvailabilityElement> list, final ReservationAvailabilityElement aroundRange) {
        // Removals and additions are collected and applied after the loop, because changing the
        // list while iterating over it with for-each would throw ConcurrentModificationException.
        ArrayList<ReservationAvailabilityElement> toRemove = new ArrayList<>();
        ArrayList<ReservationAvailabilityElement> toAdd = new ArrayList<>();
        for (final ReservationAvailabilityElement e : list) {
            if (e.getType() == Unavailable) {
                // The part of the Unavailable element before the new range's start is kept. An
                // element that holds both ends of the range is added to toRemove twice, which
                // removeAll handles, and it yields two pieces: one before the range and one after
                // it.
                if (e.getDateRange().contains(aroundRange.getDateRange().StartTime)) {
                    toRemove.add(e);
                    toAdd.add(new ReservationAvailabilityElement(Unavailable, new DateRange(e.getDateRange().StartTime, aroundRange.getDateRange().StartTime), ColorIds.availabilityUnavailable, ColorIds.availabilityUnavailable));
                }
                if (e.getDateRange().contains(aroundRange.getDateRange().StopTime)) {
                    toRemove.add(e);
                    toAdd.add(new ReservationAvailabilityElement(Unavailable, new DateRange(aroundRange.getDateRange().StopTime, e.getDateRange().StopTime), ColorIds.availabilityUnavailable, ColorIds.availabilityUnavailable));
                }
            }
        }

        list.removeAll(toRemove);
        list.addAll(toAdd);
    }

    /**
     * Sorts elements and merges each one with the following element that starts inside it
     *
     * @param list list of elements to merge
     */
    private void mergeAdjacentElements(ArrayList<ReservationAvailabilityElement> list) {
        // Elements are ordered by start time, and by stop time when starts are equal, so that
        // overlapping elements sit next to each other.
        Collections.sort(list, new Comparator<ReservationAvailabilityElement>() {
            @Override
            public int compare(ReservationAvailabilityElement lhs, ReservationAvailabilityElement rhs) {
                int res = lhs.getDateRange().StartTime.compareTo(rhs.getDateRange().StartTime);
                if (res != 0) {
                    return res;
                } else {
                    return lhs.getDateRange().StopTime.compareTo(rhs.getDateRange().StopTime);
                }
            }
        });
        for (int i = 0; i < list.size() - 1; ++i) {
            ReservationAvailabilityElement current = list.get(i);
            ReservationAvailabilityElement next = list.get(i + 1);
            // When next starts inside current, both are replaced by one element that runs from
            // current's start to next's stop and keeps current's type and colours. The merged
            // element is appended at the end of the list. i-- cancels the loop's ++i, so the same
            // index is checked again against the elements that moved into its place.
            if (current.getDateRange().contains(next.getDateRange().StartTime)) {
                list.remove(current);
                list.remove(next);
                list.add(new ReservationAvailabilityElement(current.getType(), new DateRange(current.getDateRange().StartTime, next.getDateRange().StopTime), current.getBackgroundColorResource(), current.getBorderColorResource()));
                i--;
            }
        }
    }

    /**
     * Returns the gaps between consecutive ranges of the list, including the gaps at both ends of the given range
     */
    private DateRangeList findGapRanges(DateRangeList list, DateRange range) {
        DateRangeList res = new DateRangeList();
        // An empty list means nothing was returned, so the whole requested range is one gap.
        if (list.size() == 0) {
            res.add(range);
        } else {
            for (int i = 0; i < list.size(); ++i) {
                if (i == 0) {
                    if (list.get(i).StartTime.isAfter(range.StartTime)) {
                        // The leading gap begins at midnight of the range's start day, not at the
                        // range's exact start time.
                        res.add(new DateRange(range.StartTime.withTimeAtStartOfDay(), list.get(i).StartTime));
                    }
                }
                // With a single element, i is both 0 and size-1, so the leading gap and the
                // trailing gap are both checked in the same pass.
                if (i == list.size() - 1) {
                    if (list.get(i).StopTime.isBefore(range.StopTime)) {
                        res.add(new DateRange(list.get(i).StopTime, range.StopTime));
                    }
                }
                if (i < list.size() - 1) {
                    // Gaps between neighbours are taken in list order, so the result is only
                    // meaningful when the input ranges are sorted and do not overlap.
                    res.add(new DateRange(list.get(i).StopTime, list.get(i + 1).StartTime));
                }
            }
        }
        return res;
    }

    @Override
    protected int getDurationMinutes() {
        // When reservations extend to opening hours, the duration is the full opening span. For
        // example, opening hours from 08:00 to 18:00 give 600 minutes; otherwise forMinutes is
        // used.
        return objData.reservationExtendToOpeningHours() ? (int) (new Duration(objData.OpeningHoursFrom, objData.OpeningHoursTo).getStandardMinutes()) : forMinutes;
    }

    @Override
    protected RentStateController createRentController() {
        return null;
    }

    @Override
    protected void setupContent(final Bundle savedInstanceState) {
        // The extras are read before super.setupContent, so objData, forMinutes and
        // reservationData are already set when the base setup runs.
        forMinutes = getIntent().getIntExtra(FOR_MINUTES_REQUEST_KEY, -1);
        autoSearch = getIntent().getBooleanExtra(AUTO_SEARCH_REQUEST_KEY, false);
        objData = (ClientObjDataExtended) getIntent().getSerializableExtra(OBJ_DATA_REQUEST_KEY);
        reservationData = (ReservationData) getIntent().getSerializableExtra(RESERVATION_DATA_KEY);

        super.setupContent(savedInstanceState);

        objectId = objData.ObjId;

        if (autoSearch)
            setListVisible(false);
    }

    @Override
    protected WeekViewDisplayable createReservation(final DateRange dateRange) {
        // The new Added element is not put into the list here. Only the existing Unavailable
        // strips are cut back around it, and the element itself is returned to the caller.
        ReservationAvailabilityElement e = new ReservationAvailabilityElement(Added, dateRange, getBackgroundColorForUser(), getBorderColorForUser());
        // The cast assumes that getReservations returns an ArrayList; any other List type would
        // throw ClassCastException.
        ArrayList<ReservationAvailabilityElement> list = (ArrayList<ReservationAvailabilityElement>) getReservations();
        splitUnavailableAround(list, e);
        setReservations(list);
        return e;
    }

    protected int getBackgroundColorForUser() {
        // Company and private reservations get different colours. The border uses the same colour
        // as the background.
        return reservationData.isCompany() ? ColorIds.reservationCompany : ColorIds.reservationPrivate;
    }

    protected int getBorderColorForUser() {
        return getBackgroundColorForUser();
    }

    @Override
    protected int getMessageResId() {
        return StringIds.availabilityMessage;
    }

    @Override
    protected String getTitleText() {
        return getString(StringIds.availabilityTitle);
    }

    @Override
    protected String getSubtitle() {
        // There are three subtitle forms: check-in and check-out times for day sharing, none for
        // opening-hours reservations, and otherwise the duration. For the duration, 120 minutes
        // passes 120 % 60 == 0 and is shown as 120/60.0 = 2.0 in hours, while 90 minutes fails the
        // test and is shown in minutes.
        if (objData.supportsSharingForDays())
            return getString(StringIds.checkInCheckOut) + ": " + DateHelper.getTimeInDefaultFormat(this, objData.GroupCheckIn)
                    + " - " + DateHelper.getTimeInDefaultFormat(this, objData.GroupCheckOut);
        else if (objData.reservationExtendToOpeningHours())
            return null;
        else
            return getString(StringIds.reservationDurationFormat, ((forMinutes % 60) == 0)
                    ? (NumberFormats.numberFormat.format(forMinutes / 60.0) + " " + getString(StringIds.hoursUnit) + StringIds.hoursEnding((long) (forMinutes / 60.0)))
                    : (NumberFormats.numberFormat.format(forMinutes) + " " + getString(StringIds.minutesUnit) + StringIds.minutesEnding(forMinutes)));
    }

    @Override
    protected void addReservation(final DateTime startTime) {
        Intent data = new Intent();

        data.putExtra("SELECTED_START_RESULT_KEY", startTime);
        // The stop time is always start plus forMinutes, even for objects whose calendar duration
        // comes from opening hours.
        data.putExtra("SELECTED_STOP_RESULT_KEY", startTime.plusMinutes(forMinutes));
        data.putExtra(OBJ_DATA_REQUEST_KEY, objData);

        setResult(RESULT_OK, data);
        supportFinishAfterTransition();
    }

    @Override
    protected void onActionClicked() {
        showProgress();
        // The search window runs from now for ReservationMaxStopDate minutes. When that value is
        // not positive, it falls back to 60*24*31 = 44640 minutes, which is 31 days.
        final DateRange range = new DateRange(new DateTime(), new DateTime().plusMinutes(objData.ReservationMaxStopDate > 0 ? objData.ReservationMaxStopDate : (60 * 24 * 31)));
        SelneRiaEngine.getAvailability(range, -1, objData.ObjId, forMinutes, reservationData.PaymentId, reservationData.CanSwitchBetweenPrivateAndCorporate, new ResultCallback<DateRangeList>() {
            @Override
            public void onSuccess(final DateRangeList result) {
                setWeekViewVisible(true);
                setListVisible(false);

                // Each gap becomes a Reserved block. In front of each gap goes an Unavailable
                // strip forMinutes long, covering starts whose reservation would run into that
                // gap.
                availableRanges = findGapRanges(result, range);
                ArrayList<ReservationAvailabilityElement> reservedElements = new ArrayList<>();
                ArrayList<ReservationAvailabilityElement> unavailableElements = new ArrayList<>();
                for (final DateRange range : availableRanges) {
                    reservedElements.add(new ReservationAvailabilityElement(Reserved, range, ColorIds.availabilityReserved, ColorIds.availabilityReserved));
                    unavailableElements.add(new ReservationAvailabilityElement(Unavailable, new DateRange(range.StartTime.minusMinutes(forMinutes), range.StartTime), ColorIds.availabilityUnavailable, ColorIds.availabilityUnavailable));
                }
                // The strips are cut back wherever they overlap a Reserved block and then merged.
                // For example, with forMinutes 60 and gaps 10:00–11:00 and 11:30–12:00, the strips
                // are 09:00–10:00 and 10:30–11:30, and the second strip is cut to 11:00–11:30.
                for (final ReservationAvailabilityElement r : reservedElements)
                    splitUnavailableAround(unavailableElements, r);
                mergeAdjacentElements(unavailableElements);

                List<ReservationAvailabilityElement> finalList = new ArrayList<>();
                finalList.addAll(reservedElements);
                finalList.addAll(unavailableElements);
                setReservations(finalList);
            }

            @Override
            public void onError2(final int errorCode) {
                ErrorHelper.showError(ReservationAvailabilityActivity.this, errorCode);

            }

            @Override
            public void onFinished() {
                // Runs after either outcome, so the progress shown at the start of the search is
                // hidden whether the call succeeds or fails.
                hideProgress();
            }
        });
    }

    @Override
    protected void onSelneRiaDataReady(final SelneRiaExtendedData data, final boolean reloadedArgs) {
        super.onSelneRiaDataReady(data, reloadedArgs);

        // The base handling runs first, so the automatic search starts only after the base data is
        // applied.
        if (autoSearch)
            onActionClicked();
    }

    @Override
    protected boolean canAddReservation() {
        final DateRange dateRange = new DateRange(getStartDate(), getEndDate());
        // A selection is refused if it touches any range in availableRanges. This relies on a
        // search having completed, because only the search sets that field.
        for (DateRange range : availableRanges) {
            if (range.intersects(dateRange)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onEmptyViewClicked(final Calendar calendar) {
        // For day sharing, the tapped day is used at the check-in hour and minute straight away,
        // with no picker and no check against the blocked ranges.
        if (objData.supportsSharingForDays()) {
            setDate(new DateTime(calendar).withHourOfDay(objData.GroupCheckIn.getHourOfDay()).withMinuteOfHour(objData.GroupCheckIn.getMinuteOfHour()));
        } else if (objData.reservationExtendToOpeningHours()) {
            DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(final DatePickerDialog view, final int year, final int month, final int day) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    // Only the hour of OpeningHoursFrom is used, and the minute is set to 0, so
                    // the day's start is always on a whole hour.
                    calendar.set(Calendar.HOUR_OF_DAY, objData.OpeningHoursFrom.getHourOfDay());
                    calendar.set(Calendar.MINUTE, 0);
                    DateTime date = new DateTime(calendar.getTime());
                    boolean intersects = false;
                    for (DateRange range : availableRanges) {
                        // The same blocked-range test is used in both picker branches. A matching
                        // start shows an unavailability dialog instead of moving the calendar.
                        if (range.containsEndExclusive(date)) {
                            intersects = true;
                            break;
                        }
                    }

                    if (intersects) {
                        DialogHelper.showDialog(ReservationAvailabilityActivity.this, StringIds.timeUnavailableTitle, StringIds.timeUnavailableMessage, StringIds.dialogConfirm, null);
                    } else {
                        setDate(date);
                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show(getSupportFragmentManager(), "DatePickerDialog");
        } else {
            TimePickerDialog dialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(final TimePickerDialog view, final int hourOfDay, final int minute, final int second) {
                    // The tapped day is kept and only the hour and minute change. The picker runs
                    // in 24-hour mode because of the final argument, true.
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    DateTime date = new DateTime(calendar.getTime());
                    boolean intersects = false;
                    for (DateRange range : availableRanges) {
                        if (range.containsEndExclusive(date)) {
                            intersects = true;
                            break;
                        }
                    }

                    if (intersects) {
                        DialogHelper.showDialog(ReservationAvailabilityActivity.this, StringIds.timeUnavailableTitle, StringIds.timeUnavailableMessage, StringIds.dialogConfirm, null);
                    } else {
                        setDate(date);
                    }
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            // The selectable time steps depend on the object's sharing mode. With neither mode
            // set, the picker's defaults apply.
            if (objData.sharingForQuartersOnly())
                dialog.setTimeInterval(1, 15);
            else if (objData.sharingForMultipleHoursOnly())
                dialog.setTimeInterval(1);
            dialog.show(getSupportFragmentManager(), "TimePickerDialog");
        }
    }

    @Override
    public void onEventClick(final Object event, final RectF eventRect) {
        ReservationAvailabilityElement e = (ReservationAvailabilityElement) event;
        // Added elements and any other types get no message. Only Reserved and Unavailable blocks
        // show an explanatory snackbar.
        if (e.getType() == Reserved) {
            showSnackbar(StringIds.reservedEventInfo, StringIds.snackbarDismiss, null);
        } else if (e.getType() == Unavailable) {
            showSnackbar(StringIds.unavailableEventInfo, StringIds.snackbarDismiss, null);
        }
    }
}
