package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import app.beacons.SessionManager;
import pl.cysavo.pda.android.alttaxishared.activities.DescribeActivity;
import pl.cysavo.pda.android.alttaxishared.activities.FinishServiceOrderActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import androidx.appcompat.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.navigation.NavigationView;

import pl.cysavo.pda.android.alttaxishared.activities.BaseReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.DrivingStyleActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ReservationAvailabilityActivity;
import pl.cysavo.pda.android.shared.activities.ObjListActivity;
import pl.cysavo.pda.android.shared.view.ObjShipmentView;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RentHistoryActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RentSummaryActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SelneRiaHistoryActivity;
import pl.cysavo.pda.android.alttaxishared.views.RentListView;
import pl.cysavo.pda.android.alttaxishared.activities.ServiceOrderListActivity;
import pl.cysavo.pda.android.alttaxishared.activities.StartServiceOrderActivity;
import pl.cysavo.pda.android.alttaxishared.activities.UpdateServiceOrderActivity;
import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.pda.android.shared.activities.ChartActivity;
import pl.cysavo.pda.android.shared.activities.HistoryAgendaActivity;
import pl.cysavo.pda.android.shared.activities.SummaryActivity;
import pl.cysavo.pda.android.shared.activities.StreetViewActivity;
import app.carcontrol.markers.EventMarker;
import app.carcontrol.ui.HistoryMapFragment;
import app.map.GoogleMapHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import stubmaps.ShadowStreetViewPanoramaFragment;

/** The serviceman's jobs (J43 service orders, J44 beacon key, J45 object option), history and reports (J33, J36, J48, J49). */
public class ServiceJobsTest extends AppTestBase {


    /** Presses an item of the main screen's toolbar menu. */
    private static void pressMenu(Activity activity, int id) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    /** Lets the given time pass on the main looper's clock, so the polling posted for later runs. */
    private static void passTime(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The menu of the screen's toolbar, once the screen has filled it. */
    private Menu toolbarMenu(Activity activity) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        waitUntil("the toolbar menu", 10000, () -> menu.size() > 0);
        return menu;
    }

    /** The texts of the text views under the view. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Class<T> cls) {
        Intent intent = nextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void j43ServiceOrderFromTheMenuWorkedToItsEnd() throws Exception {
        // Runs in a JVM of its own only (see ALONE).
        MainActivity main = mainScreen("serwis@example.com", "Serwis123", null);
        pressMenu(main, R.id.serviceOrdersMenuItem);
        Intent listIntent = nextStartedActivity();
        ServiceOrderListActivity list = Robolectric.buildActivity(ServiceOrderListActivity.class, listIntent).setup().get();
        runStartedServices();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitUntil("the order in the list", 20000, () -> rows.getChildCount() == 1);
        screenshot(list, "j43-list");
        press(rows.getChildAt(0));
        waitUntil("the list to close", 5000, list::isFinishing);
        shadowOf(main).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // The chosen order is shown on the main screen; its button starts it.
        waitUntil("the order view", 10000, () -> main.findViewById(R.id.SelectedOrderView).isShown());
        passTime(1);
        screenshot(main, "j43-order");
        press(main.findViewById(R.id.SelectedOrderView).findViewById(R.id.action_button));
        Intent startIntent = nextStartedActivity();
        StartServiceOrderActivity start = Robolectric.buildActivity(StartServiceOrderActivity.class, startIntent).setup().get();
        waitUntil("the known damages", 10000, () -> !server.state().requests("/proxy/service/v1/knownDamages").isEmpty());
        screenshot(start, "j43-start");
        // Start waits for the labelled confirmation box; both stand on the screen, the title at the top.
        assertFalse(start.findViewById(R.id.actionButton).isEnabled());
        assertTrue(onScreen(start.findViewById(R.id.actionButton)) && onScreen(start.findViewById(R.id.confirmCheckBox)) && onScreen(start.findViewById(R.id.toolbar)));
        assertTrue(((CheckBox) start.findViewById(R.id.confirmCheckBox)).getText().length() > 0);
        ((CheckBox) start.findViewById(R.id.confirmCheckBox)).setChecked(true);
        press(start.findViewById(R.id.actionButton));
        waitUntil("the start", 20000, start::isFinishing);
        assertEquals(1, server.state().requests("/rent/startReservation").size());
        shadowOf(main).receiveResult(startIntent, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        assertEquals(1, JsonParser.parseString(server.state().requests("/proxy/service/v1/serviceOrders/9001").get(0).body).getAsJsonObject().get("status").getAsInt());
        JsonObject rent = lastRent();
        assertEquals(9001, rent.get("ServiceOrderId").getAsInt());
        assertEquals(1006, rent.get("ObjId").getAsInt());

        // The rent of the order starts at the car (the J28 path; a serviceman has no questionnaire): the car is opened.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the car-control button", 30000, () -> main.findViewById(R.id.BtnControl).isShown());
        press(main.findViewById(R.id.BtnControl));
        waitUntil("the rent started", 30000, () -> {
            pressOkIfShown();
            return !server.state().requests("/client/isStarterLockOff").isEmpty();
        });
        assertEquals("Started", lastRent().get("_state").getAsString());

        // The order's problem: given a note, then marked solved.
        View orderButton = main.findViewById(R.id.service_order_button);
        waitUntil("the order button", 30000, () -> { passTime(1); return orderButton.isShown() && orderButton.isEnabled(); });
        screenshot(main, "j43-rent");
        press(orderButton);
        UpdateServiceOrderActivity update = Robolectric.buildActivity(UpdateServiceOrderActivity.class, started(UpdateServiceOrderActivity.class)).setup().get();
        RecyclerView problems = update.findViewById(R.id.recycler_view);
        waitUntil("the problems", 10000, () -> problems.getChildCount() == 2);
        screenshot(update, "j43-problems");
        String problemPath = "/proxy/service/v1/serviceOrders/9001/serviceProblems/9101";
        press(problems.getChildAt(0).findViewById(R.id.actionButton));
        Intent noteIntent = started(DescribeActivity.class);
        DescribeActivity note = Robolectric.buildActivity(DescribeActivity.class, noteIntent).setup().get();
        ((TextView) note.findViewById(R.id.comment_input)).setText("Zatankowano do pełna");
        assertTrue(note.findViewById(R.id.confirm_button).isEnabled());
        press(note.findViewById(R.id.confirm_button));
        shadowOf(update).receiveResult(noteIntent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        waitUntil("the note", 10000, () -> !server.state().requests(problemPath).isEmpty());
        press(problems.getChildAt(0).findViewById(R.id.checkBox));
        waitUntil("the status", 10000, () -> server.state().requests(problemPath).size() == 2);
        JsonObject problem = JsonParser.parseString(server.state().requests(problemPath).get(1).response).getAsJsonObject();
        assertEquals(2, problem.get("status").getAsInt());
        assertEquals("Zatankowano do pełna", problem.get("description").getAsString());
        update.finish();

        // The order is finished with the vehicle put back into use; the rent ends.
        press(main.findViewById(R.id.finish_rent_button));
        FinishServiceOrderActivity finish = Robolectric.buildActivity(FinishServiceOrderActivity.class, started(FinishServiceOrderActivity.class)).setup().get();
        ((CheckBox) finish.findViewById(R.id.activate_object)).setChecked(true);
        ((CheckBox) finish.findViewById(R.id.confirmCheckBox)).setChecked(true);
        screenshot(finish, "j43-finish");
        press(finish.findViewById(R.id.actionButton));
        waitUntil("the order finished", 30000, () -> {
            pressOkIfShown();
            return finish.isFinishing();
        });
        started(RentSummaryActivity.class);
        assertEquals("Finished", lastRent().get("_state").getAsString());
        List<stubserver.ServerState.Recorded> patches = server.state().requests("/proxy/service/v1/serviceOrders/9001");
        JsonObject order = JsonParser.parseString(patches.get(patches.size() - 1).response).getAsJsonObject();
        assertEquals(2, order.get("status").getAsInt());
        assertTrue(order.get("activate").getAsBoolean());
        assertFalse(server.state().vehicle(1006).has("_serviceOnly"));
        waitUntil("the vehicle in use", 30000, () -> { passTime(10); return SessionManager.getInstance().getObj(1006).isAvailable(); });
        assertTrue(markerTitles().contains("Toyota Yaris WX 1006F"));
    }

    @Test
    public void j49ServicemanResetsTheShipmentOfARentedCarFromTheBookingsObjectList() throws Exception {
        MainActivity main = mainScreen("serwis@example.com", "Serwis123", null);
        main.onMarkerClick(SessionManager.getInstance().getObj(1201));
        waitUntil("the base's reserve button", 20000, () -> main.findViewById(R.id.reserve_button).isShown());
        press(main.findViewById(R.id.reserve_button));
        BaseReservationActivity booking = Robolectric.buildActivity(BaseReservationActivity.class, started(BaseReservationActivity.class)).setup().get();
        // The base's Skoda 1203 is rented now: the server suggests slots after its planned return; the dialog's
        // availability button opens the calendar, whose object field opens the object list.
        RecyclerView cars = booking.findViewById(R.id.reservable_objs_horizontal_fragment).findViewById(R.id.recycler_view);
        waitUntil("the base's two cars", 20000, () -> cars.getAdapter() != null && cars.getAdapter().getItemCount() == 2);
        cars.scrollToPosition(1);
        waitUntil("the rented car shown", 5000, () -> cars.findViewHolderForAdapterPosition(1) != null);
        press(cars.findViewHolderForAdapterPosition(1).itemView);
        DialogFragment[] slots = new DialogFragment[1];
        runUntil("the slots", () -> (slots[0] = (DialogFragment) booking.getSupportFragmentManager().findFragmentByTag("AvailableSlotDialogFragment_addReservation")) != null
                && slots[0].getView() != null);
        assertTrue(server.state().requests("/rent/checkObjsReservability").get(0).query.contains("objId=1203"));
        press(slots[0].getView().findViewById(R.id.neutral_button));
        ReservationAvailabilityActivity calendar = Robolectric.buildActivity(ReservationAvailabilityActivity.class, started(ReservationAvailabilityActivity.class)).setup().get();
        waitUntil("the availability", 20000, () -> !server.state().requests("/rent/getAvailability").isEmpty());
        toolbarMenu(calendar).performIdentifierAction(R.id.show_list, 0);
        // The app learns the rent's shipment with its record poll (every 20 s); the list holds the objects that it
        // is opened with, so it is opened once the app knows the shipment.
        waitUntil("the rented car's shipment known", 60000, () -> { passTime(1); return SessionManager.getInstance().getObj(1203).getShipmentItem() != null; });
        press(calendar.findViewById(R.id.object_edit));
        ObjListActivity objects = Robolectric.buildActivity(ObjListActivity.class, started(ObjListActivity.class)).setup().get();
        // The toolbar, then the search beside the group spinner, then the rows; the search button opens the field
        // and closes it again.
        View search = objects.findViewById(R.id.searchButton), field = objects.findViewById(R.id.searchField);
        assertTrue(standsBelow(objects.findViewById(R.id.toolbarId), search) && standsBelow(search, objects.findViewById(R.id.recyclerView)));
        assertFalse(field.isShown());
        press(search);
        assertTrue(onScreen(field));
        press(search);
        assertFalse(field.isShown());
        // The rent's shipment, in progress, on the rented car's row.
        ObjShipmentView[] shipment = new ObjShipmentView[1];
        waitUntil("the rented car's shipment", 10000, () -> {
            passTime(1);
            shipment[0] = shipmentShown(objects.findViewById(android.R.id.content));
            return shipment[0] != null && texts(shipment[0]).contains("Skoda Fabia WX 5203J");
        });
        screenshot(objects, "j49-objects");
        ImageButton reset = shipment[0].findViewById(R.id.imageButton1);
        assertTrue(reset.getDrawable() != null);
        press(reset);
        assertEquals("Take the current shipment off this vehicle?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        pressOkIfShown();
        waitUntil("the reset", 10000, () -> !server.state().requests("/shipments/removeShipment/4002").isEmpty());
        assertEquals("true", server.state().requests("/shipments/removeShipment/4002").get(0).response);
        // The car's next record names no shipment: the list, opened again once the app has it, shows the car without it.
        int polled = server.state().requests("/client/GetLastObjRecData").size();
        waitUntil("the next record", 60000, () -> { passTime(1); return server.state().requests("/client/GetLastObjRecData").stream().skip(polled)
                .anyMatch(r -> r.response.contains("\"ObjId\":1203")); });
        passTime(2);
        objects.finish();
        press(calendar.findViewById(R.id.object_edit));
        ObjListActivity again = Robolectric.buildActivity(ObjListActivity.class, started(ObjListActivity.class)).setup().get();
        waitUntil("the car without its shipment", 30000, () -> {
            passTime(1);
            return texts(again.findViewById(android.R.id.content)).contains("Skoda Fabia WX 5203J") && shipmentShown(again.findViewById(android.R.id.content)) == null;
        });
        assertEquals(0, server.state().vehicle(1203).getAsJsonObject("LastSampleRec").get("ShipmentItemId").getAsInt());
    }

    /** The shipment view shown in a row under the view, or null. */
    private static ObjShipmentView shipmentShown(View view) {
        if (view instanceof ObjShipmentView) return view.isShown() ? (ObjShipmentView) view : null;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ObjShipmentView shown = shipmentShown(((ViewGroup) view).getChildAt(i));
                if (shown != null) return shown;
            }
        return null;
    }

    private JsonObject lastRent() {
        return server.state().rents().get(server.state().rents().size() - 1);
    }

    /** Confirms the message shown last, if one waits. */
    private static void pressOkIfShown() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) press(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void j45ServicemanTakesTheSelectedVehicleOutOfUse() throws Exception {
        // Runs in a JVM of its own only (see ALONE).
        MainActivity main = mainScreen("serwis@example.com", "Serwis123", at(52.23190, 21.00610));
        View primary = main.findViewById(R.id.primary_button);
        waitUntil("the serviceman's button on the selected vehicle", 20000, primary::isShown);
        press(primary);
        waitUntil("the note dialog", 5000, () -> main.getSupportFragmentManager().findFragmentByTag("InactivityEditTextFragment") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("InactivityEditTextFragment");
        ((TextView) dialog.getDialog().findViewById(R.id.inputEdit)).setText("Wymiana opon");
        press(dialog.getDialog().findViewById(R.id.positive_button));
        waitUntil("/user/setObjOptionData", 10000, () -> !server.state().requests("/user/setObjOptionData").isEmpty());
        JsonObject sent = JsonParser.parseString(server.state().requests("/user/setObjOptionData").get(0).body).getAsJsonObject();
        assertEquals(1001, sent.get("ObjId").getAsInt());
        assertTrue(sent.get("Value").getAsBoolean());
        assertEquals("Wymiana opon", server.state().vehicle(1001).getAsJsonObject("LastSampleRec").getAsJsonObject("ATRec").get("ObjInactivityNote").getAsString());
    }

    /**
     * Drawer's rent history, the finished rent 4001 in it (three days ago) under a rent of the Skoda 1003 finished today,
     * its summary, then the summary menu's history: the driven track.
     */
    private SelneRiaHistoryActivity trackOfTheFinishedRent() throws Exception {
        String token = server.state().issueToken("jan.kowalski@example.com");
        int shipment = call(token, "/rent/startReservation", "{\"ObjId\":1003,\"PaymentId\":301}").getAsJsonObject().get("ShipmentId").getAsInt();
        call(token, "/rent/startUsage", "{\"ShipmentId\":" + shipment + "}");
        call(token, "/rent/stopUsage", "{\"ShipmentId\":" + shipment + "}");
        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_rent_history, 0);
        RentHistoryActivity history = open(RentHistoryActivity.class);
        ViewGroup days = history.findViewById(R.id.historyContainer);
        waitUntil("the finished rents in the history", 20000, () -> days.getChildCount() == 2 && days.getChildAt(1) instanceof RentListView
                && ((ViewGroup) ((ViewGroup) days.getChildAt(1)).getChildAt(0)).getChildCount() == 1);
        screenshot(history, "j33-history");
        String query = server.state().requests("/history/getRentHistory").get(0).query;
        assertTrue(query, query.startsWith("startDate=") && query.contains("&stopDate="));
        // The days one under another, latest first, each the screen's width.
        assertTrue(days.getChildAt(1).getTop() >= days.getChildAt(0).getBottom());
        assertEquals(days.getWidth(), days.getChildAt(1).getWidth());
        press(((ViewGroup) ((ViewGroup) days.getChildAt(1)).getChildAt(0)).getChildAt(0));
        Intent summaryIntent = started(RentSummaryActivity.class);
        RentSummaryActivity summary = Robolectric.buildActivity(RentSummaryActivity.class, summaryIntent).setup().get();
        waitUntil("the summary row", 20000, () -> !server.state().requests("/client/getSummaryRow").isEmpty());
        screenshot(summary, "j33-summary");
        Menu menu = toolbarMenu(summary);
        assertTrue(menu.findItem(R.id.action_history).isVisible());
        menu.performIdentifierAction(R.id.action_history, 0);
        SelneRiaHistoryActivity track = Robolectric.buildActivity(SelneRiaHistoryActivity.class, started(SelneRiaHistoryActivity.class)).setup().get();
        // The drive of rent 4001 (12.4 km in 42 min) on the screen.
        waitUntil("the drive on the track screen", 20000, () -> {
            passTime(1);
            return texts(track.getWindow().getDecorView()).stream().anyMatch(s -> s.matches("12[,.]4 km \\(42 min\\)"));
        });
        return track;
    }

    @Test
    public void j33RentSummaryShowsTheDrivenTrack() throws Exception {
        SelneRiaHistoryActivity track = trackOfTheFinishedRent();
        // The user drags the panel up (its slide runs as the screen is drawn): the day's page shows the drive's row.
        ((SlidingUpPanelLayout) track.findViewById(R.id.sliding_panel)).setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        passTime(1);
        screenshot(track, "j33-track");
        View row = ((RecyclerView) track.findViewById(R.id.date_pager).findViewById(R.id.recyclerViewId)).getChildAt(0);
        assertTrue(texts(row).stream().anyMatch(s -> s.matches("12[,.]4 km \\(42 min\\)")));
        for (String path : new String[] {"/client/GetTrackDataObj", "/client/GetTrackSectionsObj", "/client/getSimpleEventsObj", "/rules/rulesbyids"})
            assertTrue(path, !server.state().requests(path).isEmpty());
        assertEquals("Toyota Yaris WX 1002B", track.getSupportActionBar().getTitle());
        // The drive's line on the map, from Marszałkowska to Puławska.
        waitUntil("the track line", 10000, () -> stubmaps.ShadowSupportMapFragment.polylines().stream().anyMatch(l ->
                l.getPoints().get(0).equals(new LatLng(52.2305, 21.0118)) && l.getPoints().get(l.getPoints().size() - 1).equals(new LatLng(52.2085, 21.018))));
        // Pressing the row chooses the drive: its details take the day's page's place in the panel.
        press(row);
        passTime(1);
        assertTrue(track.findViewById(R.id.track_details_fragment).isShown() && !track.findViewById(R.id.date_pager).isShown());
        // The user drags the panel up: the drive's page shows its texts and buttons on the screen (no line or connector takes the page).
        ((SlidingUpPanelLayout) track.findViewById(R.id.sliding_panel)).setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        passTime(1);
        screenshot(track, "j33-details");
        ArrayList<View> found = new ArrayList<>();
        track.findViewById(R.id.track_details_fragment).findViewsWithText(found, "42 min", View.FIND_VIEWS_WITH_TEXT);
        View page = found.stream().filter(View::isShown).findFirst().get();
        assertTrue(onScreen(page));
        while (!(page.getParent() instanceof androidx.viewpager.widget.ViewPager)) page = (View) page.getParent();
        for (String text : texts(page)) {
            found.clear();
            page.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) assertTrue(text, !view.isShown() || onScreen(view));
        }
    }

    @Test
    public void j48TrackScreenMenuOpensChartsSummaryAndAgenda() throws Exception {
        SelneRiaHistoryActivity track = trackOfTheFinishedRent();
        // The user taps the drive's line on the map, then its event's marker (rule 501, 72 km/h, 20 minutes in), drags
        // up the panel (in event mode it stops at its anchor) and presses the event's Street View button: the Street
        // View screen opens at the event's place.
        LatLng place = new LatLng(52.220024, 21.014752);
        HistoryMapFragment map = (HistoryMapFragment) track.getSupportFragmentManager().findFragmentById(R.id.content_container);
        GoogleMapHelper helper = (GoogleMapHelper) map.getMapView();
        helper.onMapClick(place);
        runUntil("the event's marker", () -> helper.getMarkerItems().stream().anyMatch(m -> m instanceof EventMarker));
        map.onMarkerClick(helper.getMarkerItems().stream().filter(m -> m instanceof EventMarker).findFirst().get());
        ((SlidingUpPanelLayout) track.findViewById(R.id.sliding_panel)).setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        View event = track.findViewById(R.id.alarm_details_fragment);
        assertTrue(texts(event).containsAll(List.of("Przekroczenie prędkości 50 km/h", "72 km/h")));
        passTime(1);
        screenshot(track, "j48-event");
        press(event.findViewById(R.id.thirdButton));
        Activity street = Robolectric.buildActivity(StreetViewActivity.class, started(StreetViewActivity.class)).setup().visible().get();
        android.app.Fragment panorama = street.getFragmentManager().findFragmentById(R.id.street_view_panorama);
        runUntil("the panorama's position", () -> ShadowStreetViewPanoramaFragment.position(panorama) != null);
        assertEquals(place, ShadowStreetViewPanoramaFragment.position(panorama));

        Menu menu = toolbarMenu(track);
        // Opening the menu prepares it: the charts item is enabled once the track sections are in.
        track.invalidateOptionsMenu();
        waitUntil("the charts item", 5000, () -> menu.findItem(R.id.menu_charts).isEnabled());
        menu.performIdentifierAction(R.id.menu_charts, 0);
        ChartActivity charts = Robolectric.buildActivity(ChartActivity.class, started(ChartActivity.class)).setup().get();
        // The screen fills once its session is ready, on a background thread.
        waitUntil("the speed chart", 20000, () -> texts(charts.getWindow().getDecorView()).contains("Speed"));
        screenshot(charts, "j48-charts");
        // The distance chart draws its line in the theme's accent colour.
        android.widget.Spinner series = charts.findViewById(R.id.chart_spinner);
        for (int i = 0; i < series.getCount(); i++) if ("Distance".equals(series.getItemAtPosition(i))) series.setSelection(i);
        passTime(1);
        screenshot(charts, "j48-distance");
        com.github.mikephil.charting.charts.LineChart line = charts.findViewById(R.id.chart);
        assertEquals(charts.getColor(R.color.colorAccent), line.getData().getDataSets().get(0).getColor(0));

        menu.performIdentifierAction(R.id.menu_summary, 0);
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, started(SummaryActivity.class)).setup().get();
        waitUntil("the summary's distance", 20000, () -> texts(summary.getWindow().getDecorView()).stream().anyMatch(s -> s.matches("12[,.]4 km")));
        screenshot(summary, "j48-summary");
        // The drive's 42 minutes with the engine on (the summary row's engine input time).
        assertTrue(texts(summary.getWindow().getDecorView()).contains("42 min"));

        // The agenda item shows only on a history that may change its date, which the rent summary's is not;
        // its handler is what the item runs.
        assertFalse(menu.findItem(R.id.menu_agenda).isVisible());
        int daysAsked = server.state().requests("/client/getDaysWithDistance").size();
        track.onMenuItemClick(menu.findItem(R.id.menu_agenda));
        HistoryAgendaActivity agenda = Robolectric.buildActivity(HistoryAgendaActivity.class, started(HistoryAgendaActivity.class)).setup().get();
        // The month of the rent, its day with the rent's 12.4 km.
        waitUntil("the month's days", 10000, () -> server.state().requests("/client/getDaysWithDistance").stream().skip(daysAsked)
                .anyMatch(r -> r.query.contains("startDate=2") && r.response.contains("\"Distance\":12.4")));
        passTime(1);
        screenshot(agenda, "j48-agenda");
    }

    @Test
    public void j36DrivingStyleFromTheDrawerShowsTheScoreOfTheFinishedRents() throws Exception {
        // Runs in a JVM of its own only (see ALONE).
        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_driving_style, 0);
        DrivingStyleActivity style = Robolectric.buildActivity(DrivingStyleActivity.class, started(DrivingStyleActivity.class)).setup().get();
        TextView distance = style.findViewById(R.id.distance_text);
        waitUntil("the summary", 20000, () -> distance.getText().length() > 0);
        screenshot(style, "j36-driving-style");
        assertTrue(distance.getText().toString(), distance.getText().toString().startsWith("12 "));
        String score = ((TextView) style.findViewById(R.id.average_score_text)).getText().toString();
        assertTrue(score, score.matches("4[.,]2\\d*"));
        assertTrue(style.findViewById(R.id.gained_amount_container).isShown());
        // The score is drawn out of 5 stars: the bar is as wide as a bar of 5 stars (at the screen's width it drew 9).
        android.widget.RatingBar stars = style.findViewById(R.id.rating_bar), five = new android.widget.RatingBar(style);
        five.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(5, stars.getNumStars());
        assertEquals(five.getMeasuredWidth(), stars.getWidth());
        assertTrue(onScreen(stars));
    }

    /** J48: the track screen's menu opens the driving style of the drive shown, which lists its one row. */
    @Test
    public void j48TrackScreenMenuOpensTheDrivingStyleOfTheDrive() throws Exception {
        SelneRiaHistoryActivity track = trackOfTheFinishedRent();
        int rowsAsked = server.state().requests("/client/getSummaryRow").size();
        toolbarMenu(track).performIdentifierAction(R.id.menu_driving_style, 0);
        Activity style = Robolectric.buildActivity(pl.cysavo.pda.android.shared.activities.DrivingStyleActivity.class,
                started(pl.cysavo.pda.android.shared.activities.DrivingStyleActivity.class)).setup().get();
        RecyclerView rows = style.findViewById(R.id.scrollableview);
        waitUntil("the drive's driving style", 20000, () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        assertEquals(rowsAsked + 1, server.state().requests("/client/getSummaryRow").size());
    }
}
