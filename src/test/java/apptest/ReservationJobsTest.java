package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pl.cysavo.pda.android.alttaxishared.activities.CarSharingReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.views.PaymentSelectionView;
import pl.cysavo.pda.android.easyshare.R;

/** J23 reserve now, J24 book ahead, J25 my reservations, J26 cancel, J27 extend, J20 price list, J35 additional services. */
public class ReservationJobsTest extends AppTestBase {

    /** The next screen the app started, past the system's permission requests. */
    private Intent nextScreen() {
        Intent[] next = new Intent[1];
        waitUntil("the next screen", 20000, () -> (next[0] = nextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Jan's main screen, the device standing next to the Toyota WX 1002B (1002). */
    private MainActivity mainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent next = logIn(openLogin(), "jan.kowalski@example.com", "Kierowca123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create();
        Location here = new Location("gps");
        here.setLatitude(52.2198);
        here.setLongitude(21.0184);
        controller.get().onLocationChanged(here);
        return controller.start().postCreate(null).resume().visible().get();
    }

    private static void pressDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
    }

    /** Presses Reserve on the selected car and opens the reservation screen it starts, its payment loaded. */
    private CarSharingReservationActivity openReservation(MainActivity main) {
        waitUntil("the reserve button", 20000, () -> main.findViewById(R.id.reserve_button).isShown());
        main.findViewById(R.id.reserve_button).performClick();
        Intent next = nextScreen();
        assertEquals(CarSharingReservationActivity.class.getName(), next.getComponent().getClassName());
        CarSharingReservationActivity reservation = Robolectric.buildActivity(CarSharingReservationActivity.class, next).setup().get();
        PaymentSelectionView payment = reservation.findViewById(R.id.payment_selection);
        waitUntil("the payment", 20000, () -> payment.getSelectedPaymentData() != null);
        return reservation;
    }

    @Test
    public void j23ReserveTheNearestCarNow() throws Exception {
        MainActivity main = mainScreen();
        CarSharingReservationActivity reservation = openReservation(main);
        screenshot(reservation, "j23-reservation");
        reservation.findViewById(R.id.confirm_button).performClick();
        waitUntil("the reservation", 20000, () -> !server.state().requests("/rent/startReservation").isEmpty() && ShadowDialog.getLatestDialog() != null);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the screen to close", 10000, reservation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reservation).getResultCode());
        JsonObject rent = server.state().rents().get(0);
        assertEquals(1002, rent.get("ObjId").getAsInt());
        assertEquals("Reserved", rent.get("_state").getAsString());
        assertEquals(301, rent.get("PaymentId").getAsInt());
    }
}
