/*
 * Keeps a reservation's start and stop times in step with two sources: a slot picked in
 * SlotSelectionFragment and the result returned by another screen under request code 106.
 * Subclasses store the times and supply the reservation data. When the slot fragment pauses, the
 * activity works out a duration in minutes from the current times and launches
 * ReservationAvailabilityActivity with it.
 */
package app.rental.ui;

import android.app.Activity;
import android.content.Intent;

import app.fragments.SlotSelectionFragment;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

import pl.cysavo.pda.android.alttaxishared.activities.ControllerActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ReservationAvailabilityActivity;
import pl.cysavo.pda.android.alttaxishared.data.AvailableSlotData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;

public abstract class ReservationTimeActivity extends ControllerActivity implements SlotSelectionFragment.SlotSelectionListener {

    @Override
    public void onSlotSelected(SlotSelectionFragment fragment, AvailableSlotData slotData) {

        setStartTime(slotData.StartTime, true);
        setStopTime(slotData.StopTime, true);
    }

    @Override
    public void onFragmentPaused(SlotSelectionFragment fragment) {

        int duration;

        if (fragment.getClientObjData().supportsSharingForDays()) {
            // Rounds up to whole days for day-based sharing. For example, 1530 minutes gives
            // 1530/24/60 = 1.0625, which ceil turns into 2 days, so the duration is 2880 minutes.
            duration = (int)Math.ceil(Minutes.minutesBetween(getStartTime(), getStopTime()).getMinutes() / 24f / 60f) * 24 * 60;
        }
        else if (fragment.getClientObjData().reservationExtendToOpeningHours()) {
            // Zero is sent as the duration when the reservation extends to opening hours.
            duration = 0;
        }
        else {
            duration = Minutes.minutesBetween(getStartTime(), getStopTime()).getMinutes();
        }

        ReservationAvailabilityActivity.launch(this, fragment.getClientObjData(), duration, true, getReservationData());
    }

    protected abstract DateTime getStartTime();

    protected abstract DateTime getStopTime();

    protected abstract void setStartTime(DateTime start, boolean fromUser);

    protected abstract void setStopTime(DateTime stop, boolean fromUser);

    protected abstract ReservationData getReservationData();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result for request 106 carries the chosen start and stop as serializable
        // DateTime extras. Both are applied as user input. Any other result goes to the
        // superclass.
        if (requestCode == 106 && resultCode == Activity.RESULT_OK) {
            DateTime start = (DateTime)data.getSerializableExtra("SELECTED_START_RESULT_KEY");
            DateTime stop = (DateTime)data.getSerializableExtra("SELECTED_STOP_RESULT_KEY");
            setStartTime(start, true);
            setStopTime(stop, true);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
