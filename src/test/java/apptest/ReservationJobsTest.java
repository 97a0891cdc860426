/*
 * Drives the app's reservation flows end to end under Robolectric against a stub server. Each test
 * starts from a logged-in main screen and follows the app from screen to screen: it catches the
 * intent the app starts, checks its target class, and builds that activity from the intent.
 * Because every screen is built by hand, a finished screen's result reaches its caller only
 * through an explicit receiveResult. Each outcome is checked twice: on screen, and in the stub
 * server's recorded requests and its rent and reservation state. The helpers lean on waitUntil
 * polling a condition until a deadline, and on recursive searches that find views by id, text or
 * type.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;

import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.cysavo.pda.android.alttaxishared.activities.BaseReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseReservationConfirmationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseReservationDescriptionActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CancelReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CarSharingReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.PriceListActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ReservationDetailsActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ReservationListActivity;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.views.PaymentSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.ReservationCostView;
import pl.cysavo.pda.android.easyshare.R;
import app.beacons.SessionManager;
import stubmaps.ShadowSupportMapFragment;
import stubserver.ServerState;

/** J23 reserve now, J24 book ahead, J25 my reservations, J26 cancel, J27 extend, J20 price list, J35 additional services. */
public class ReservationJobsTest extends AppTestBase {

    /** The next screen the app started, past the system's permission requests. */
    private Intent nextScreen() {
        // A one-element array lets the lambda store the intent it polled, because a lambda cannot
        // assign a local. The intent that satisfied the condition is the one returned. Intents
        // without a component fail the condition, so polling moves on past them.
        Intent[] next = new Intent[1];
        waitUntil("the next screen", 20000, () -> (next[0] = nextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Jan's main screen, the device standing next to the Toyota WX 1002B (1002). */
    private MainActivity mainScreen() throws Exception {
        return mainScreen(52.2198, 21.0184);
    }

    /** Jan's main screen, the device at the given place (the nearest car gets selected). */
    private MainActivity mainScreen(double latitude, double longitude) throws Exception {
        // The permissions are granted on the application's shadow before the main screen is built,
        // so the activity finds them already held and can use the given position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", at(latitude, longitude));
        // The reserve button showing is the sign the tests wait on before going further.
        waitUntil("the reserve button", 20000, () -> main.findViewById(R.id.reserve_button).isShown());
        return main;
    }

    /**
     * which is one of the DialogInterface button constants. The latest dialog must be an androidx
     * AlertDialog or the cast throws, so callers first wait for a dialog to exist.
     */
    private static void pressDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        press(dialog.getButton(which));
    }

    /** Presses Reserve on the selected car and opens the reservation screen it starts, its payment loaded. */
    private CarSharingReservationActivity openReservation(MainActivity main) {
        // Waiting again matters when the caller has just picked another car with onMarkerClick,
        // since the panel may not have updated yet.
        waitUntil("the reserve button", 20000, () -> main.findViewById(R.id.reserve_button).isShown());
        press(main.findViewById(R.id.reserve_button));
        Intent next = nextScreen();
        // Checking the target class before building it makes a wrong route fail here, rather than
        // later inside the wrong activity.
        assertEquals(CarSharingReservationActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the activity through create, start and resume with the caught intent, so
        // the screen receives the extras the main screen put in.
        CarSharingReservationActivity reservation = Robolectric.buildActivity(CarSharingReservationActivity.class, next).setup().get();
        PaymentSelectionView payment = reservation.findViewById(R.id.payment_selection);
        // The payment loads asynchronously, and confirming needs one selected; j23 later expects
        // the rent to carry payment 301.
        waitUntil("the payment", 20000, () -> payment.getSelectedPaymentData() != null);
        // The screen as the user sees it: a car for sale gets its tooltip under the car's image 300 ms after the screen opens.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return reservation;
    }

    /** J23's steps: reserves the selected car with the card and hands the screen's result back to the main screen. */
    private JsonObject reserve(MainActivity main) throws Exception {
        CarSharingReservationActivity reservation = openReservation(main);
        screenshot(reservation, "j23-reservation");
        press(reservation.findViewById(R.id.confirm_button));
        // The server request alone is not enough; the wait also needs the dialog the screen shows
        // after the reply, because the next step presses its positive button.
        waitUntil("the reservation", 20000, () -> !server.state().requests("/rent/startReservation").isEmpty() && ShadowDialog.getLatestDialog() != null);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the screen to close", 10000, reservation::isFinishing);
        // Only RESULT_OK is accepted; a cancelled or failed reservation stops the test here.
        assertEquals(Activity.RESULT_OK, shadowOf(reservation).getResultCode());
        // Robolectric does not route the result of a hand-built activity back to its caller, so
        // the main screen is fed the reservation screen's own intent, code and result data.
        shadowOf(main).receiveResult(reservation.getIntent(), Activity.RESULT_OK, shadowOf(reservation).getResultIntent());
        // The server's record is returned, not the screen's result, so callers assert on what was
        // actually stored.
        return newestRent();
    }

    /** The rent made last (the seed holds a finished one). */
    private JsonObject newestRent() {
        // Relies on rents being listed in creation order. The seeded rent keeps the list
        // non-empty, so size() - 1 is at least 0 even before a reservation.
        return server.state().rents().get(server.state().rents().size() - 1);
    }

    @Test
    public void j23ReserveTheNearestCarNow() throws Exception {
        MainActivity main = mainScreen();
        screenshot(main, "j23-main");
        // Reserve: the theme's primary colour on the white tint the panel gives it, paler while disabled.
        com.google.android.material.button.MaterialButton button = main.findViewById(R.id.reserve_button);
        // Makes sure the button's background tint and its shown text colour differ, so the label
        // stands out from its background.
        assertTrue(button.getBackgroundTintList().getDefaultColor() != button.getCurrentTextColor());
        // An empty state set carries no enabled flag, so it picks the colour the list gives
        // outside the enabled state; the assert requires the shown colour to differ from it.
        assertTrue(button.getTextColors().getColorForState(new int[0], 0) != button.getCurrentTextColor());
        JsonObject rent = reserve(main);
        // The rent is for car 1002, the one next to the default position, and uses payment 301,
        // the one loaded on the reservation screen.
        assertEquals(1002, rent.get("ObjId").getAsInt());
        assertEquals("Reserved", rent.get("_state").getAsString());
        assertEquals(301, rent.get("PaymentId").getAsInt());
        // The main screen shows the reserved car with its cancel button.
        waitUntil("the cancel button", 20000, () -> main.findViewById(R.id.cancel_button).isShown());
    }

    /** J15: with the car reserved, the walking route from the device to it comes from the server and is drawn. */
    @Test
    public void j15WalkingRouteToTheReservedCar() throws Exception {
        MainActivity main = mainScreen();
        // The reserved car's last position sample, as stored by the stub server; its Lon and Lat
        // are whole numbers.
        JsonObject car = server.state().vehicle(reserve(main).get("ObjId").getAsInt()).getAsJsonObject("LastSampleRec");
        waitUntil("the route drawn", 20000, () -> !ShadowSupportMapFragment.polylines().isEmpty());
        // The first route request, which reserve() triggers once the main screen has the reserved
        // car.
        ServerState.Recorded asked = server.state().requests("/client/computeMapPointRoute").get(0);
        assertTrue(asked.query.contains("mode=walking"));
        // From the device to the car, each point as longitude;latitude in millionths of a degree.
        assertEquals("\"21018400;52219800;" + car.get("Lon") + ";" + car.get("Lat") + ";\"", asked.body);
        List<LatLng> line = ShadowSupportMapFragment.polylines().get(0).getPoints();
        // The drawn line starts at the device, so its first latitude is the device's, within 1e-6.
        assertEquals(52.2198, line.get(0).latitude, 1e-6);
        // The last point is the car: its stored Lon divided by 1e6 gives degrees, as 21018400
        // would give 21.0184.
        assertEquals(car.get("Lon").getAsInt() / 1e6, line.get(line.size() - 1).longitude, 1e-6);
    }

    @Test
    public void j26CancelTheReservation() throws Exception {
        MainActivity main = mainScreen();
        JsonObject rent = reserve(main);
        waitUntil("the cancel button", 20000, () -> main.findViewById(R.id.cancel_button).isShown());
        press(main.findViewById(R.id.cancel_button));
        Intent next = nextScreen();
        assertEquals(CancelReservationActivity.class.getName(), next.getComponent().getClassName());
        CancelReservationActivity cancel = Robolectric.buildActivity(CancelReservationActivity.class, next).setup().get();
        // Waits for the cancellation cost to be fetched, so the screenshot and the press below
        // happen on a loaded screen.
        waitUntil("the cost", 20000, () -> !server.state().requests("/rent/getCostOfCancelingReservation").isEmpty());
        screenshot(cancel, "j26-cancel");
        press(cancel.findViewById(R.id.primaryButton));
        waitUntil("the screen to close", 20000, cancel::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        // The newest rent is the one reserve() created, so its state shows whether the
        // cancellation reached the server.
        assertEquals("Cancelled", newestRent().get("_state").getAsString());
        // The cancel request's JSON body must name the same ShipmentId as the rent that was
        // reserved.
        assertEquals(rent.get("ShipmentId").getAsInt(), com.google.gson.JsonParser.parseString(server.state().requests("/rent/cancelReservation").get(0).body).getAsJsonObject().get("ShipmentId").getAsInt());
    }

    @Test
    public void j27ExtendTheReservationInItsLastMinutes() throws Exception {
        MainActivity main = mainScreen();
        JsonObject rent = reserve(main);
        // The stop time is kept as text and compared as text below, so a later time sorts later
        // only while both strings share the same fixed-width layout.
        String stop = rent.get("ReservationStopDateTime").getAsString();
        // Moves the stub server's clock 16 minutes (16 × 60 000 = 960 000 ms) ahead, into the
        // reservation's last minutes.
        server.state().advanceClock(16 * 60_000L);
        Menu menu = shadowOf(main).getOptionsMenu();
        // The refresh item makes the main screen fetch the rent again at the advanced server time;
        // the extend item is then expected to appear.
        main.onOptionsItemSelected(menu.findItem(R.id.refreshMenuItem));
        waitUntil("the extend item", 20000, () -> menu.findItem(R.id.extend_rent).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.extend_rent));
        waitUntil("/rent/extendReservation", 20000, () -> !server.state().requests("/rent/extendReservation").isEmpty());
        // The first extend request must be answered with HTTP 200, and the stored stop time must
        // then be later than before.
        assertEquals(200, server.state().requests("/rent/extendReservation").get(0).status);
        assertTrue(newestRent().get("ReservationStopDateTime").getAsString().compareTo(stop) > 0);
    }

    /** The first view under root with the given id that is shown, found depth-first. */
    private static View shownView(View root, int id) {
        // isShown() is true only when the view and all of its ancestors are visible and attached.
        // The search is pre-order, so a matching parent is returned before its children, and null
        // means no shown match. It exists because list rows repeat ids, and findViewById could
        // return a hidden copy.
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownView(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the services that the screens start (300 ms on, with the app in front) until my reservations are polled. */
    private void reservationsPolled() {
        // Each poll moves the main looper 300 ms ahead so delayed service starts are posted, then
        // runs the services the screens started, and stops once getReservations has been
        // requested.
        waitUntil("my reservations polled", 20000, () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            try {
                runStartedServices();
            } catch (ClassNotFoundException e) {
                // Wrapping the checked exception lets the lambda throw it; it fails the test with
                // the cause attached.
                throw new AssertionError(e);
            }
            return !server.state().requests("/rent/getReservations").isEmpty();
        });
    }

    @Test
    public void j25OpenMyReservationFromTheDrawerAndRemoveIt() throws Exception {
        // A second booking, the day after the seeded one, made in an earlier session.
        long inTwoDays = System.currentTimeMillis() + 48 * 3600_000L;
        // The booking is made straight on the server with a token issued to the seeded user: car
        // 1004, payment 301, starting two days (172 800 000 ms) from now and ending 7 200 000 ms,
        // two hours, later. Instant.toString writes both times as ISO-8601 in UTC.
        call(server.state().issueToken("jan.kowalski@example.com"), "/rent/addReservation", "{\"ObjId\":1004,\"PaymentId\":301,\"StartTime\":\""
                + java.time.Instant.ofEpochMilli(inTwoDays) + "\",\"StopTime\":\"" + java.time.Instant.ofEpochMilli(inTwoDays + 7200_000L) + "\"}");
        MainActivity main = mainScreen();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_reservations, 0);
        Intent next = nextScreen();
        assertEquals(ReservationListActivity.class.getName(), next.getComponent().getClassName());
        ReservationListActivity list = Robolectric.buildActivity(ReservationListActivity.class, next).setup().get();
        reservationsPolled();
        ViewGroup days = list.findViewById(R.id.listLayout);
        // Two rows, one per day: the seeded booking and the one added above. The wait also needs
        // the second row's action button shown, because it is pressed below.
        waitUntil("both days listed", 20000, () -> days.getChildCount() == 2 && shownView(days.getChildAt(1), R.id.actionButton) != null);
        screenshot(list, "j25-reservations");
        // The add button beside its text, covering none of it; the days one under another.
        assertTrue(onScreen(list.findViewById(R.id.fab)) && onScreen(list.findViewById(R.id.infoText)));
        assertTrue(list.findViewById(R.id.fab).getTop() >= list.findViewById(R.id.infoText).getBottom()
                || list.findViewById(R.id.fab).getLeft() >= list.findViewById(R.id.infoText).getRight());
        assertTrue(days.getChildAt(1).getTop() >= days.getChildAt(0).getBottom());
        // The second day's row is the reservation added above for car 1004, so its details screen
        // should show that car.
        press(shownView(days.getChildAt(1), R.id.actionButton));
        next = nextScreen();
        assertEquals(ReservationDetailsActivity.class.getName(), next.getComponent().getClassName());
        ReservationDetailsActivity details = Robolectric.buildActivity(ReservationDetailsActivity.class, next).setup().get();
        TextView name = details.findViewById(R.id.objName);
        // The name arrives asynchronously, so the wait polls the text until it matches.
        waitUntil("the booked car's name", 20000, () -> "Kia Ceed WX 2004D".equals(name.getText().toString()));
        screenshot(details, "j25-details");
        press(details.findViewById(R.id.cancelReservationButton));
        // Removing asks the server for the removal cost first, then shows a dialog whose positive
        // button confirms.
        waitUntil("the cost", 20000, () -> !server.state().requests("/rent/getCostOfRemovingReservation").isEmpty() && ShadowDialog.getLatestDialog() != null);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the removal", 20000, () -> !server.state().requests("/rent/removeReservation").isEmpty());
        // The reservations are read by position, in the order they were added: the seeded booking
        // keeps its state, and only the second one is removed.
        assertEquals("Booked", server.state().reservations().get(0).get("_state").getAsString());
        assertEquals("Removed", server.state().reservations().get(1).get("_state").getAsString());
        // After the removal a further dialog must be showing, separate from the confirmation that
        // was just pressed.
        waitUntil("the confirmation", 20000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j20ViewThePriceListFromTheReservationScreen() throws Exception {
        MainActivity main = mainScreen();
        CarSharingReservationActivity reservation = openReservation(main);
        press(reservation.findViewById(R.id.price_list_button));
        Intent next = nextScreen();
        assertEquals(PriceListActivity.class.getName(), next.getComponent().getClassName());
        PriceListActivity prices = Robolectric.buildActivity(PriceListActivity.class, next).setup().get();
        ViewGroup cards = prices.findViewById(R.id.fare_container);
        // Counts only fare cards that are VISIBLE; at least one must be.
        int shown = 0;
        for (int i = 0; i < cards.getChildCount(); i++) if (cards.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        assertTrue(shown > 0);
        // The first card is expected to be selected already, before the user touches anything.
        assertTrue(cards.getChildAt(0).isSelected());
        screenshot(prices, "j20-price-list");
    }

    @Test
    public void j35ChooseAnAdditionalServiceForTheDailyFare() throws Exception {
        // Next to the Renault Master WX 3005E (1005), whose group also has a daily fare.
        MainActivity main = mainScreen(52.2598, 21.0352);
        // The Kia (1004) has one fare, without cards to choose: its services come with the screen, by name.
        main.onMarkerClick(SessionManager.getInstance().getObj(1004));
        // openReservation waits for the reserve button again, so the panel can catch up with the
        // marker just clicked.
        CarSharingReservationActivity kia = openReservation(main);
        ViewGroup kiaServices = kia.findViewById(R.id.servicesContainer);
        // This car is expected to list exactly one service.
        waitUntil("the Kia's services", 20000, () -> kiaServices.getChildCount() == 1);
        // Each service row is a ViewGroup whose first child is the CheckBox carrying the service's
        // name.
        assertEquals("Child seat", ((CheckBox) ((ViewGroup) kiaServices.getChildAt(0)).getChildAt(0)).getText().toString());
        // The first reservation screen is finished before the next car is picked, so only one
        // reservation screen stays open.
        kia.finish();
        main.onMarkerClick(SessionManager.getInstance().getObj(1005));
        CarSharingReservationActivity reservation = openReservation(main);
        ViewGroup fares = reservation.findViewById(R.id.fare_kind_container);
        assertTrue(fares.isShown());
        View daily = null;
        // Picks the card whose fare kind is DailyWithFuelFee. If none matches, daily stays null
        // and the press below fails.
        for (int i = 0; i < fares.getChildCount(); i++)
            if (((ReservationCostView) fares.getChildAt(i)).getFareKind() == ReservationData.FareKinds.DailyWithFuelFee) daily = fares.getChildAt(i);
        press(daily);
        // A card shows only its fare's rows: the daily card's price stands in its time row, the minimum cost in its cancel row, hidden on a compact card.
        TextView minimum = daily.findViewById(R.id.cancel_policy);
        assertTrue(daily.findViewById(R.id.usage_hour).isShown() && minimum.length() > 0 && !minimum.isShown());
        ViewGroup services = reservation.findViewById(R.id.servicesContainer);
        // Choosing the daily fare loads a different list of services, and two are expected.
        waitUntil("the daily fare's services", 20000, () -> services.getChildCount() == 2);
        screenshot(reservation, "j35-services");
        List<stubserver.ServerState.Recorded> asks = server.state().requests("/rent/getClientShipmentAdditionalServices");
        // The last request is used because an earlier one was made for the first car; it must be
        // for car 1005.
        JsonObject asked = com.google.gson.JsonParser.parseString(asks.get(asks.size() - 1).body).getAsJsonObject();
        assertEquals(1005, asked.get("ObjId").getAsInt());
        // The second row holds the service checked here.
        CheckBox blankets = (CheckBox) ((ViewGroup) services.getChildAt(1)).getChildAt(0);
        assertEquals("Moving blankets", blankets.getText().toString());
        press(blankets);
        press(reservation.findViewById(R.id.confirm_button));
        waitUntil("the reservation", 20000, () -> !server.state().requests("/rent/startReservation").isEmpty());
        JsonObject sent = com.google.gson.JsonParser.parseString(server.state().requests("/rent/startReservation").get(0).body).getAsJsonObject();
        // The checked service reaches startReservation as the first entry of AdditionalServices,
        // with ServiceCostId 802.
        assertEquals(802, sent.getAsJsonArray("AdditionalServices").get(0).getAsJsonObject().get("ServiceCostId").getAsInt());
        assertEquals(1005, newestRent().get("ObjId").getAsInt());
    }

    @Test
    public void j24BookACarAtTheBaseForLater() throws Exception {
        MainActivity main = mainScreen();
        // Car 1201 is a base; pressing reserve for it opens the base booking screen, not the one
        // for an immediate reservation.
        main.onMarkerClick(SessionManager.getInstance().getObj(1201));
        waitUntil("the base's reserve button", 20000, () -> main.findViewById(R.id.reserve_button).isShown());
        press(main.findViewById(R.id.reserve_button));
        Intent next = nextScreen();
        assertEquals(BaseReservationActivity.class.getName(), next.getComponent().getClassName());
        BaseReservationActivity booking = Robolectric.buildActivity(BaseReservationActivity.class, next).setup().get();
        // The base's cars for the next day, from the base's own query.
        pl.cysavo.pda.android.alttaxishared.fragments.ReservableObjElementHorizontalRecyclerFragment cars =
                (pl.cysavo.pda.android.alttaxishared.fragments.ReservableObjElementHorizontalRecyclerFragment) booking.getSupportFragmentManager().findFragmentById(R.id.reservable_objs_horizontal_fragment);
        // The fragment's items arrive asynchronously, and can be null or empty until they do.
        waitUntil("the base's cars", 20000, () -> cars.getItems() != null && !cars.getItems().isEmpty());
        // The base's cars are fetched with its id in the query string.
        assertTrue(server.state().requests("/rent/getReservableObjs").get(0).query.contains("baseId=1201"));
        assertEquals(1202, cars.getItems().get(0).ObjId);
        assertTrue(cars.getItems().get(0).isSelectable());
        // The car comes with its note (seed): Book shows the car's description first.
        screenshot(booking, "j24-booking");
        androidx.recyclerview.widget.RecyclerView list = findRecycler(cars.getView());
        waitUntil("the base's cars shown", 20000, () -> list.getChildCount() > 0);
        // Book stays disabled until a car row has been tapped.
        assertFalse(booking.findViewById(R.id.book_button).isEnabled());
        // The row hands the tap on after 100 ms.
        press(list.getChildAt(0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        waitUntil("the book button", 20000, () -> booking.findViewById(R.id.book_button).isEnabled());
        // The media requests made so far are counted, so the wait below can require at least two
        // new ones from the description screen.
        int media = server.state().requests("/client/getObjMediaData").size();
        press(booking.findViewById(R.id.book_button));
        next = nextScreen();
        assertEquals(BaseReservationDescriptionActivity.class.getName(), next.getComponent().getClassName());
        BaseReservationDescriptionActivity description = Robolectric.buildActivity(BaseReservationDescriptionActivity.class, next).setup().get();
        // Waits until both new media requests were made and the progress indicator is hidden, so
        // the pictures have loaded.
        waitUntil("the car's pictures", 20000, () -> server.state().requests("/client/getObjMediaData").size() >= media + 2 && !description.isProgressShowing());
        screenshot(description, "j24-description");
        press(description.findViewById(R.id.reserveButton));
        // Pressing reserve sets RESULT_OK at once, without waiting on the server.
        assertEquals(Activity.RESULT_OK, shadowOf(description).getResultCode());
        // The result is handed back to the booking screen by hand, with the description screen's
        // intent; the booking screen then starts the confirmation screen.
        shadowOf(booking).receiveResult(next, Activity.RESULT_OK, null);
        next = nextScreen();
        assertEquals(BaseReservationConfirmationActivity.class.getName(), next.getComponent().getClassName());
        BaseReservationConfirmationActivity confirm = Robolectric.buildActivity(BaseReservationConfirmationActivity.class, next).setup().get();
        // The confirmation screen fetches the cost before it can be confirmed.
        waitUntil("the cost", 20000, () -> !server.state().requests("/rent/getReservationCost").isEmpty());
        screenshot(confirm, "j24-confirm");
        press(confirm.findViewById(R.id.confirm_button));
        // The wait needs both the addReservation request and the dialog that follows it, because
        // the dialog's positive button is pressed next.
        waitUntil("the booking's message", 20000, () -> !server.state().requests("/rent/addReservation").isEmpty() && ShadowDialog.getLatestDialog() != null);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the screen to close", 20000, confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The reservation added last on the server is for car 1202, the first car the base listed.
        assertEquals(1202, server.state().reservations().get(server.state().reservations().size() - 1).get("ObjId").getAsInt());
        // It shows in my reservations.
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_reservations, 0);
        next = nextScreen();
        assertEquals(ReservationListActivity.class.getName(), next.getComponent().getClassName());
        ReservationListActivity list2 = Robolectric.buildActivity(ReservationListActivity.class, next).setup().get();
        // The list screen fetches reservations from a service, so that service is run until the
        // poll happens.
        reservationsPolled();
        // The booked car's name has to show in the list.
        waitUntil("the booked Skoda Fabia listed", 20000, () -> shownText(list2.findViewById(R.id.listLayout), "Skoda Fabia WX 5202H"));
        screenshot(list2, "j24-my-reservations");
    }

    /** Whether a text view under root shows the text. */
    private static boolean shownText(View root, String text) {
        // Depth-first search for a shown TextView whose text equals the given text exactly. Button
        // subclasses TextView, so button labels match too.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shownText(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    private static androidx.recyclerview.widget.RecyclerView findRecycler(View root) {
        // Returns the first RecyclerView met depth-first, root included, or null when the tree has
        // none.
        if (root instanceof androidx.recyclerview.widget.RecyclerView) return (androidx.recyclerview.widget.RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = findRecycler(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
