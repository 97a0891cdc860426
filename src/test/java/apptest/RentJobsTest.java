package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.cysavo.pda.android.alttaxishared.activities.CarSharingReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.activities.StartRentActivity;
import pl.cysavo.pda.android.alttaxishared.activities.FinishRentActivity;
import pl.cysavo.pda.android.alttaxishared.activities.FinishErrorActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RentSummaryActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.easyshare.R;
import app.beacons.SessionManager;

/** The rent jobs (J28–J32) on vehicle 1001 (J31 on 1003), from its reservation made on the reserve screen after the login. */
public class RentJobsTest extends AppTestBase {

    private MainActivity main;
    private android.app.Dialog last;
    /** The vehicle that the test rents. */
    private int car = 1001;

    /** Logs in, taps the vehicle on the map, presses Rent and confirms on the reservation screen. */
    private MainActivity reserved() throws Exception {
        main = mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        waitUntil("the vehicles", 20000, () -> SessionManager.getInstance().getObj(car) != null);
        main.onMarkerClick(SessionManager.getInstance().getObj(car));
        press(main.findViewById(R.id.reserve_button));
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
        press(screen.findViewById(R.id.confirm_button));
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
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * J30, as far as it runs here: after the reservation the rent loop (/rent/getMyCurrentRents) brings the rent to the
     * main screen, which holds it for the reserved vehicle.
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
        assertTrue(onScreen(main.findViewById(R.id.BottomBar)));
    }

    /** The phone's Bluetooth is on, the app may scan and connect, and the phone is online (the system's sticky broadcast). */
    private static void phoneReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The rent the test made, as the stand-in holds it. */
    private JsonObject myRent() {
        List<JsonObject> rents = server.state().rents();
        return rents.get(rents.size() - 1);
    }

    private static <T> T field(Class<?> cls, Object owner, String name) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        @SuppressWarnings("unchecked") T value = (T) f.get(owner);
        return value;
    }

    /**
     * From the reservation at the car: the car's lock is among the phone's Bluetooth services and the car reports its
     * ignition off, so the car-control button is enabled; the user presses it, the reservation is taken up, the car is
     * opened through the server, and the start-rent questionnaire is confirmed.
     */
    private MainActivity rentStarted() throws Exception {
        phoneReady();
        reserved();
        waitUntil("the car-control button", 30000, () -> {
            try {
                return field(MainActivity.class, main, "objControlFabEnabled");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        press(main.findViewById(R.id.BtnControl));
        Intent start = started(StartRentActivity.class);
        StartRentActivity screen = Robolectric.buildActivity(StartRentActivity.class, start).setup().get();
        waitUntil("the questionnaire", 20000, () -> !server.state().requests("/rent/getQuestionnaire").isEmpty());
        settle();
        tickAnswers(screen.findViewById(R.id.obj_state_view));
        press(screen.findViewById(R.id.confirm_button));
        screenshot(screen, "j28-questionnaire");
        // The rent starts and the car's starter lock is switched off through the server; the user confirms the car's message.
        waitUntil("the starter lock", 20000, () -> !server.state().requests("/client/isStarterLockOff").isEmpty());
        // The user confirms the messages shown (the car's start message among them) until the screen closes.
        waitUntil("the start", 30000, () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d != last && d.isShowing()) {
                last = d;
                // No error follows the calls that succeeded (the stand-in's Void answers among them).
                assertFalse(((android.widget.TextView) d.findViewById(R.id.alertTitle)).getText().toString().equals(main.getString(R.string.error_dialog_title)));
                press(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
            }
            return screen.isFinishing();
        });
        shadowOf(main).receiveResult(start, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return main;
    }

    /** Lets the answers that have arrived reach the screen. */
    private void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitUntil("a moment", 5000, () -> System.currentTimeMillis() > end);
    }

    /** Closes the car command's pop-up when it waits for OK. */
    private void okIfShown() {
        settle();
        android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (w != null && w.isShowing() && w.getContentView().findViewById(R.id.ok_button).getVisibility() == android.view.View.VISIBLE)
            press(w.getContentView().findViewById(R.id.ok_button));
    }

    /** Waits for the car command's result in its pop-up and presses OK. */
    private void pressPopupOk() {
        waitUntil("the command's result", 20000, () -> {
            android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return w != null && w.isShowing() && w.getContentView().findViewById(R.id.ok_button).getVisibility() == android.view.View.VISIBLE;
        });
        press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_button));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void j28RentStartedAtTheReservedCarOpensIt() throws Exception {
        rentStarted();
        assertEquals("Started", myRent().get("_state").getAsString());
        assertEquals(1001, myRent().get("ObjId").getAsInt());
        assertTrue(myRent().get("IsReservationConsumed").getAsBoolean());
        // The car was opened by the server's command, and the opening reported.
        assertEquals(200, server.state().requests("/client/isObjOpened").get(0).status);
        assertTrue(server.state().requests("/client/isObjOpened").get(0).response.contains("true"));
        assertTrue(server.state().vehicle(1001).getAsJsonObject("LastSampleRec").getAsJsonArray("ActiveInputs").contains(new JsonPrimitive(74)));
        assertEquals(1, server.state().requests("/rent/startUsage").size());
    }

    /** Waits until the main screen holds the started rent. */
    private void rentActive() {
        waitUntil("the active rent", 30000, () -> {
            try {
                RentData r = field(BaseTaxiActivity.class, main, "rentData");
                return r != null && r.isActiveUsage();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private boolean carOpen() {
        return server.state().vehicle(1001).getAsJsonObject("LastSampleRec").getAsJsonArray("ActiveInputs").contains(new JsonPrimitive(74));
    }

    /** J29: during the rent the toolbar menu closes and opens the car and sounds the horn, each through the server. */
    @Test
    public void j29CarControlledFromTheMenuDuringTheRent() throws Exception {
        rentStarted();
        rentActive();
        Menu menu = shadowOf(main).getOptionsMenu();
        main.onOptionsItemSelected(menu.findItem(R.id.closeDoorsMenuItem));
        waitUntil("the car closed", 20000, () -> !server.state().requests("/client/isObjClosed").isEmpty());
        assertFalse(carOpen());
        okIfShown();
        main.onOptionsItemSelected(menu.findItem(R.id.openDoorsMenuItem));
        waitUntil("the car opened", 20000, () -> server.state().requests("/client/getOpenObjGuid").size() == 1
                && server.state().requests("/client/isObjOpened").size() == 2);
        assertTrue(carOpen());
        okIfShown();
        main.onOptionsItemSelected(menu.findItem(R.id.hornMenuItem));
        waitUntil("the horn", 20000, () -> !server.state().requests("/client/getObjCommandGuid").isEmpty());
        assertEquals("BeepOn", server.state().requests("/client/getObjCommandGuid").get(0).json().getAsJsonObject().get("Command").getAsString());
        assertEquals(200, server.state().requests("/client/getObjCommandGuid").get(0).status);
    }

    /**
     * From the started rent: the user presses Finish on the rent panel; the parking place is checked, the finish is
     * confirmed, the end-rent questionnaire answered and the stop confirmed.
     */
    private FinishRentActivity finishPressed(Runnable meanwhile) throws Exception {
        rentStarted();
        rentActive();
        meanwhile.run();
        int polled = server.state().requests("/client/getMyObjInputState").size();
        waitUntil("the car's state polled", 30000, () -> server.state().requests("/client/getMyObjInputState").size() > polled + 1);
        press(main.findViewById(R.id.finish_rent_button));
        waitUntil("the parking check", 20000, () -> server.state().requests("/rent/getCurrentParking").stream().anyMatch(r -> r.body.contains("\"RentParkingMode\":1")));
        pressOk("the finish confirmation");
        FinishRentActivity screen = Robolectric.buildActivity(FinishRentActivity.class, started(FinishRentActivity.class)).setup().get();
        waitUntil("the questionnaire", 20000, () -> server.state().requests("/rent/getQuestionnaire").size() == 2);
        settle();
        tickAnswers(screen.findViewById(R.id.obj_state_view));
        press(screen.findViewById(R.id.confirm_button));
        pressOk("the stop question");
        return screen;
    }

    /** J32: after a drive of 12.4 km, the car closed through the server, the rent ends there, is paid from the money box and summed up. */
    @Test
    public void j32RentFinishedFromTheRentPanel() throws Exception {
        double balance = server.state().moneyBox("jan.kowalski@example.com").get("Balance").getAsDouble();
        finishPressed(() -> server.state().vehicleReports(1001, 12400, null));
        runUntil("/rent/stopUsage", () -> !server.state().requests("/rent/stopUsage").isEmpty());
        assertEquals(1, server.state().requests("/client/isObjClosed").size());
        assertEquals("Finished", myRent().get("_state").getAsString());
        long cost = myRent().get("UsageCost").getAsLong();
        assertTrue(cost > 0);
        assertEquals(balance - cost / 100.0, server.state().moneyBox("jan.kowalski@example.com").get("Balance").getAsDouble(), 0.001);
        Intent summary = started(RentSummaryActivity.class);
        RentData summed = (RentData) summary.getSerializableExtra("RENT_DATA_KEY");
        assertEquals(cost, summed.UsageCost, 0.001);
        assertEquals(12, summed.UserDistanceInKm);
        RentSummaryActivity shown = Robolectric.buildActivity(RentSummaryActivity.class, summary).setup().get();
        screenshot(shown, "j32-summary");
        // The rent has no driving-style note (-1): its note and stars are not shown.
        assertTrue(summed.getDrivingStyleNote() < 0);
        assertFalse(shown.findViewById(R.id.driving_style_note_text).isShown());
        assertFalse(shown.findViewById(R.id.driving_style_rating).isShown());
        assertTrue(server.state().vehicle(1001).getAsJsonObject("LastSampleRec").get("IsAvailable").getAsBoolean());
    }

    /**
     * J31: the Skoda 1003 may be switched between private and business use (seed), so Finish on its rent panel offers
     * the business finish, a stop-start: its questionnaire confirmed, /rent/stopStartUsage parks the rent, which goes on;
     * the same steps start it again.
     */
    @Test
    public void j31RentParkedAndStartedAgainByStopStart() throws Exception {
        car = 1003;
        rentStarted();
        rentActive();
        for (String state : new String[]{"Parked", "Started"}) {
            waitUntil("the switchable rent on the main screen", 30000, () -> {
                try {
                    return field(BaseTaxiActivity.class, main, "rentData") != null && ((RentData) field(BaseTaxiActivity.class, main, "rentData")).isPrivateCorporateMixed();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            int asked = server.state().requests("/rent/getQuestionnaire").size();
            press(main.findViewById(R.id.finish_rent_button));
            pressOk("the business finish");
            Intent stop = started(FinishRentActivity.class);
            FinishRentActivity screen = Robolectric.buildActivity(FinishRentActivity.class, stop).setup().get();
            waitUntil("the questionnaire", 20000, () -> server.state().requests("/rent/getQuestionnaire").size() > asked);
            settle();
            tickAnswers(screen.findViewById(R.id.obj_state_view));
            press(screen.findViewById(R.id.confirm_button));
            runUntil("the rent " + state, () -> state.equals(myRent().get("_state").getAsString()) && screen.isFinishing());
            shadowOf(main).receiveResult(stop, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            rentActive();
            if (state.equals("Parked"))
                stopOverShown();
        }
        assertTrue(server.state().requests("/rent/stopUsage").isEmpty());
    }

    /**
     * The rent panel of J31's stop-over (not from a future reservation, no fuel used, no fuel price, no driving time yet)
     * shows the usage time, distance and cost, and none of the texts of the rows that the rent hides.
     */
    private void stopOverShown() throws Exception {
        android.view.View panel = main.findViewById(R.id.RentParamsView);
        screenshot(main, "j31-stop-over");
        assertTrue(onScreen(panel.findViewById(R.id.rent_params_usage_time)));
        assertTrue(onScreen(panel.findViewById(R.id.rent_params_distance)));
        assertTrue(onScreen(panel.findViewById(R.id.rent_params_cost_view).findViewById(R.id.rent_cost_text))
                || onScreen(panel.findViewById(R.id.rent_params_cost_view_money_box).findViewById(R.id.rent_cost_text)));
        for (int hidden : new int[]{R.id.rent_params_reservation_stop_label, R.id.rent_params_reservation_time,
                R.id.rent_params_fuel, R.id.rent_params_fuel_cost, R.id.rent_params_driving_time})
            assertFalse(panel.getResources().getResourceEntryName(hidden), panel.findViewById(hidden).isShown());
    }

    /** J32's error path: a door left open, the finish ends on the finish-error screen and the rent goes on. */
    @Test
    public void j32FinishWithADoorOpenShowsTheFinishError() throws Exception {
        // A door (input 75) left open.
        finishPressed(() -> server.state().vehicleReports(1001, 0, 75));
        Intent[] error = new Intent[1];
        runUntil("the finish error", () -> (error[0] = nextStartedActivity()) != null && error[0].getComponent() != null && error[0].getComponent().getClassName().equals(FinishErrorActivity.class.getName()));
        FinishErrorActivity screen = Robolectric.buildActivity(FinishErrorActivity.class, error[0]).setup().get();
        android.view.ViewGroup problems = screen.findViewById(R.id.problems_container);
        waitUntil("the open door shown", 20000, () -> {
            for (int i = 0; i < problems.getChildCount(); i++)
                if (((android.widget.TextView) ((android.view.ViewGroup) problems.getChildAt(i)).getChildAt(1)).getText().toString().equals(screen.getString(R.string.doors_not_closed)))
                    return onScreen(problems.getChildAt(i));
            return false;
        });
        screenshot(screen, "j32-finish-error");
        // The user presses OK: the screen closes without a finish and the rent goes on.
        press(screen.findViewById(R.id.primary_button));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(server.state().requests("/rent/stopUsage").isEmpty());
        assertEquals("Started", myRent().get("_state").getAsString());
    }
}
