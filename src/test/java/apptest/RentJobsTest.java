package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pl.cysavo.pda.android.alttaxishared.activities.CarSharingReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.easyshare.R;
import app.beacons.SessionManager;

/** The rent jobs (J28–J34, J54) on vehicle 1001, from its reservation made on the reserve screen after the login. */
public class RentJobsTest extends AppTestBase {

    private MainActivity main;
    private android.app.Dialog last;

    /** Logs in, taps vehicle 1001 on the map, presses Rent and confirms on the reservation screen. */
    private MainActivity reserved() throws Exception {
        Intent next = logIn(openLogin(), "jan.kowalski@example.com", "Kierowca123");
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        runStartedServices();
        waitUntil("the vehicles", 20000, () -> markerTitles().size() > 0 && SessionManager.getInstance().getObj(1001) != null);
        main.onMarkerClick(SessionManager.getInstance().getObj(1001));
        main.findViewById(R.id.reserve_button).performClick();
        Intent reserve = null;
        for (Intent[] i = new Intent[1]; reserve == null; ) {
            waitUntil("the reservation screen", 20000, () -> (i[0] = nextStartedActivity()) != null);
            if (i[0].getComponent() != null && i[0].getComponent().getClassName().equals(CarSharingReservationActivity.class.getName()))
                reserve = i[0];
        }
        Activity screen = Robolectric.buildActivity(CarSharingReservationActivity.class, reserve).setup().get();
        // The stand-in lacks /payment/getInvoicePayers (the reserve flow's part): its error dialog is closed first.
        waitUntil("the payment", 20000, () -> !server.state().requests("/payment/getInvoicePayers").isEmpty());
        if (server.state().requests("/payment/getInvoicePayers").get(0).status != 200)
            pressOk("the invoice payers' error");
        screen.findViewById(R.id.confirm_button).performClick();
        waitUntil("/rent/startReservation", 20000, () -> !server.state().requests("/rent/startReservation").isEmpty());
        pressOk("the reservation's message");
        waitUntil("the screen to close", 20000, screen::isFinishing);
        shadowOf(main).receiveResult(reserve, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return main;
    }

    /** Waits for a dialog and presses its positive button. */
    private void pressOk(String what) {
        waitUntil(what, 20000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != last
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) (last = ShadowDialog.getLatestDialog());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * J30, as far as it runs here: after the reservation the rent loop (/rent/getMyCurrentRents) brings the rent to the
     * main screen, which holds it for the reserved vehicle. (Starting the rent from here, J28, does not run yet: the
     * rent button stays disabled for a reservation that is not consumed, see the report.)
     */
    @Test
    public void j30ReservedVehicleFollowedFromCurrentRents() throws Exception {
        reserved();
        int shipment = server.state().rents().get(server.state().rents().size() - 1).get("ShipmentId").getAsInt();
        java.lang.reflect.Field rent = BaseTaxiActivity.class.getDeclaredField("rentData");
        rent.setAccessible(true);
        waitUntil("the rent on the main screen", 30000, () -> {
            try {
                return rent.get(main) != null && ((RentData) rent.get(main)).ShipmentId == shipment;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(1001, ((RentData) rent.get(main)).ObjId);
        assertTrue(server.state().requests("/rent/getMyCurrentRents").size() >= 2);
    }
}
