/*
 * Tests the main screen's map after a login at a fixed position. The tests cover marker taps that
 * fill the selected-object panel, the map-type panel, the type and for-sale filters, a selected
 * vehicle's zones and parkings, a trip's cost to a chosen place, the drawer's About item, the buy,
 * contact and known-damages screens of a vehicle for sale, and Street View. mainScreen logs in and
 * waits for the five cars before a test acts, and objToBuy is shared by the two buy tests. Started
 * screens are built with Robolectric from the next started intent, and results go back to the main
 * screen through receiveResult. The main looper is idled so that posted UI work runs before a
 * check.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.BasicPlaceAutocompleteActivity;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.cysavo.map.views.MapControlButtonView;
import pl.cysavo.pda.android.alttaxishared.activities.AboutActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ContactPleaseActivity;
import pl.cysavo.pda.android.alttaxishared.activities.KnownDamagesActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ObjToBuyActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ObjTypeSelectionActivity;
import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.pda.android.shared.activities.StreetViewActivity;
import stubmaps.ShadowStreetViewPanoramaFragment;
import stubmaps.ShadowSupportMapFragment;

/** J12–J22: the map, its objects and layers, the object's details and the information screens. */
public class MapJobsTest extends AppTestBase {

    private MainActivity mainScreen() throws Exception {
        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", at(52.2297, 21.0122));
        // The cars; the coffee machine's chip may be off (the type choice of an earlier test's screen is stored).
        waitUntil("the vehicles on the map", 20000, () -> shownTitles(main).containsAll(java.util.Arrays.asList("Toyota Yaris WX 1001A",
                "Toyota Yaris WX 1002B", "Skoda Octavia WX 2003C", "Kia Ceed WX 2004D", "Renault Master WX 3005E")));
        return main;
    }

    /**
     * Looking up the id inside the selected-object panel keeps a view with the same id elsewhere
     * from matching; a non-TextView view throws ClassCastException.
     */
    private static String panelText(MainActivity main, int id) {
        return ((TextView) main.findViewById(R.id.SelectedObjView).findViewById(id)).getText().toString();
    }

    @Test
    public void j12TapAVehicleOnTheMapShowsItInTheSelectedObjectPanel() throws Exception {
        MainActivity main = mainScreen();
        tapMarker(main, "Kia Ceed WX 2004D");
        // Idling runs the panel's posted updates before the checks read it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(onScreen(main.findViewById(R.id.BottomBar)));
        assertEquals("Kia Ceed WX 2004D", panelText(main, R.id.nameText));
        assertFalse(panelText(main, R.id.addressText).isEmpty());
        assertTrue(main.findViewById(R.id.reserve_button).isShown());
    }

    /**
     * J12: the map-type button opens the map's type panel whole, under the type chips: a tap at Satellite's place on the
     * screen reaches it, and the choice is stored. Unchecked labels take the app's label colour; the Bluetooth snackbar
     * stands under the toolbar.
     */
    @Test
    public void j12MapTypePanelTakesATapAtItsPlace() throws Exception {
        MainActivity main = mainScreen();
        // The snackbar that asks for nearby devices stands under the toolbar; the user presses its Allow.
        View allow = main.findViewById(android.R.id.content).findViewById(R.id.snackbar_action);
        // The Allow button is on screen only after the snackbar appears, so it is awaited before
        // it is pressed.
        waitUntil("the Bluetooth snackbar", 10000, () -> onScreen(allow));
        // Here standsBelow takes the upper view first: the snackbar's text must lie under the
        // toolbar.
        assertTrue(standsBelow(main.findViewById(R.id.toolbar), main.findViewById(R.id.snackbar_text)));
        press(allow);
        waitUntil("the snackbar to go", 5000, () -> !allow.isShown());
        // This button opens the type panel, which the next line requires to be on screen.
        press(main.findViewById(R.id.BtnLocation2));
        assertTrue(onScreen(main.findViewById(R.id.panelId)));
        View satellite = main.findViewById(R.id.satelliteButtonId).findViewById(R.id.buttonImage);
        int[] at = new int[2];
        satellite.getLocationInWindow(at);
        // The tap point is the image's centre in window coordinates; an image at (100, 200) sized
        // 80×60 gives (140, 230).
        float x = at[0] + satellite.getWidth() / 2f, y = at[1] + satellite.getHeight() / 2f;
        View window = main.getWindow().getDecorView();
        // The down and up events at one point, 10 ms apart, go through the decor view, so
        // whichever view lies at that point receives them; a view drawn over Satellite would take
        // the tap instead.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handling posted by the up event before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((MapControlButtonView) main.findViewById(R.id.satelliteButtonId)).isChecked());
        // The choice is stored under googleMapTypeKey in settings.xml; 0 is returned when nothing
        // is stored.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, main.getSharedPreferences("settings.xml", 0).getInt("googleMapTypeKey", 0));
        TextView traffic = main.findViewById(R.id.trafficButtonId).findViewById(R.id.buttonLabel);
        assertEquals(main.getColor(R.color.MapControlButtonViewLabelColor), traffic.getCurrentTextColor());
        screenshot(main, "j12-map-type");
    }

    @Test
    public void j13ChoosingCarSharingInTheTypeScreenLeavesOnlyVehiclesOnTheMap() throws Exception {
        MainActivity main = mainScreen();
        // The coffee machine is shown at first, so its later absence follows from the type choice.
        assertTrue(shownTitles(main).contains("Ekspres do kawy - biuro"));
        press(main.findViewById(R.id.obj_types_settings_button));
        Intent started = nextStartedActivity();
        assertEquals(ObjTypeSelectionActivity.class.getName(), started.getComponent().getClassName());
        Activity types = Robolectric.buildActivity(ObjTypeSelectionActivity.class, started).setup().get();
        press(types.findViewById(R.id.carSharingButton));
        // The type screen's result code and intent are handed back to the main screen as if that
        // screen had returned.
        shadowOf(main).receiveResult(started, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        waitUntil("the coffee machine to leave the map", 10000, () -> !shownTitles(main).contains("Ekspres do kawy - biuro"));
        assertTrue(shownTitles(main).contains("Kia Ceed WX 2004D"));
    }

    @Test
    public void j17SelectingAVehicleDrawsItsGroupsZonesAndTheParkingsGetTheirIcon() throws Exception {
        MainActivity main = mainScreen();
        tapMarker(main, "Kia Ceed WX 2004D");
        // areaObjects is private and read by reflection; renaming it makes this throw
        // NoSuchFieldException.
        Field areas = MainActivity.class.getDeclaredField("areaObjects");
        areas.setAccessible(true);
        waitUntil("the zone layers", 10000, () -> {
            try {
                // The wait ends when exactly two zone layers exist.
                return ((List<?>) areas.get(main)).size() == 2;
            } catch (IllegalAccessException e) {
                // setAccessible was called, so this cannot occur, but the lambda cannot throw a
                // checked exception, so it is rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        });
        // Areas must have been asked for with groupId=11 and answered with 200.
        assertTrue(server.state().requests("/rent/getAreas").stream().anyMatch(r -> r.query.contains("groupId=11") && r.status == 200));
        waitUntil("the parking icon", 10000, () -> !server.state().requests("/client/getDynamicParkingIcon").isEmpty());
        assertEquals(200, server.state().requests("/client/getDynamicParkingIcon").get(0).status);
        // The parkings are drawn.
        waitUntil("the parkings on the map", 10000, () -> markerTitles().contains("Parking Złote Tarasy"));
    }

    /**
     * J16: Estimated cost on a vehicle's panel opens the destination panel, whose place field opens Google's place search;
     * it returns the chosen place in its result intent, as Places' activity does. The route from the car to the place
     * is drawn and the panel shows the trip's cost that the stand-in computed from the car's price list.
     */
    @Test
    public void j16CostOfATripToAChosenPlace() throws Exception {
        MainActivity main = mainScreen();
        tapMarker(main, "Kia Ceed WX 2004D");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View estimate = main.findViewById(R.id.SelectedObjView).findViewById(R.id.estimated_cost_button);
        assertTrue(estimate.isShown());
        press(estimate);
        press(main.findViewById(R.id.pickLocationLayout));
        Intent search = nextStartedActivity();
        assertEquals(BasicPlaceAutocompleteActivity.class.getName(), search.getComponent().getClassName());
        Place place = Place.builder().setDisplayName("Pałac Kultury i Nauki").setLocation(new LatLng(52.2318, 21.0060))
                .setAddressComponents(AddressComponents.newInstance(java.util.Arrays.asList(AddressComponent.builder("Polska",
                        java.util.Arrays.asList("country", "political")).setShortName("PL").build()))).build();
        // The place is handed back with RESULT_OK under the extra key that the main screen reads.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("places/selected_place", place));
        TextView cost = main.findViewById(R.id.costText);
        String zl = main.getString(R.string.zl);
        // The cost text ends with the currency string only once the predicted rent has been shown.
        waitUntil("the cost", 20000, () -> cost.getText().toString().endsWith(zl));
        // The route ends at the place.
        List<LatLng> route = ShadowSupportMapFragment.polylines().get(ShadowSupportMapFragment.polylines().size() - 1).getPoints();
        // The last point of the newest polyline must match the place's longitude to within 1e-6.
        assertEquals(21.0060, route.get(route.size() - 1).longitude, 1e-6);
        // The trip's cost is taken from the recorded response of the first predicted-rent request.
        com.google.gson.JsonObject trip = com.google.gson.JsonParser.parseString(server.state().requests("/rent/getPredictedRent").get(0).response).getAsJsonObject();
        assertTrue(trip.get("UsageCost").getAsLong() > 0);
        // The displayed figure is UsageCost divided by 100 and rounded: for example 2345 gives
        // 23.45, which rounds to 23, and the text ends "= 23 " followed by the currency string.
        assertTrue(cost.getText().toString().endsWith("= " + Math.round(trip.get("UsageCost").getAsLong() / 100.0) + " " + zl));
        // The destination card stands above the vehicle's panel (its Rent button): neither is drawn over the other.
        View card = main.findViewById(R.id.elevationLayout);
        // The bottom bar must lie below the card, and both the card and the Rent button must be on
        // screen.
        assertTrue(onScreen(card) && onScreen(main.findViewById(R.id.reserve_button)) && standsBelow(card, main.findViewById(R.id.BottomBar)));
        screenshot(main, "j16-trip-cost");
    }

    @Test
    public void j22AboutFromTheDrawer() throws Exception {
        MainActivity main = mainScreen();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        Intent started = nextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // A screen that is not finishing did not close itself during setup.
        assertFalse(about.isFinishing());
    }

    /** The Renault Master (1005) is offered for sale in the seed; a tap on its picture opens the buy screen. */
    private ObjToBuyActivity objToBuy(MainActivity main) throws Exception {
        tapMarker(main, "Renault Master WX 3005E");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A tap on the vehicle's picture in the panel opens the buy screen.
        press(main.findViewById(R.id.SelectedObjView).findViewById(R.id.obj_image));
        Intent started = nextStartedActivity();
        assertEquals(ObjToBuyActivity.class.getName(), started.getComponent().getClassName());
        ObjToBuyActivity buy = Robolectric.buildActivity(ObjToBuyActivity.class, started).setup().get();
        // knownDamages is private and read by reflection; while it is null the damages button must
        // be GONE.
        Field damages = ObjToBuyActivity.class.getDeclaredField("knownDamages");
        damages.setAccessible(true);
        // The damages button waits for the damages.
        if (damages.get(buy) == null)
            assertEquals(View.GONE, buy.findViewById(R.id.damages_button).getVisibility());
        waitUntil("the known damages", 10000, () -> {
            try {
                return damages.get(buy) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Idling runs the posted update that shows the button once the damages have arrived.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, buy.findViewById(R.id.damages_button).getVisibility());
        screenshot(buy, "j14-buy");
        return buy;
    }

    @Test
    public void j19EnquiryAboutBuyingAVehicleForSaleReachesTheServer() throws Exception {
        MainActivity main = mainScreen();
        ObjToBuyActivity buy = objToBuy(main);
        assertEquals("Renault Master WX 3005E", ((TextView) buy.findViewById(R.id.name)).getText().toString());
        press(buy.findViewById(R.id.contact_button));
        Intent started = nextStartedActivity();
        assertEquals(ContactPleaseActivity.class.getName(), started.getComponent().getClassName());
        Activity contact = Robolectric.buildActivity(ContactPleaseActivity.class, started).setup().get();
        ((TextView) contact.findViewById(R.id.phone_input)).setText("+48600111222");
        ((android.widget.CheckBox) contact.findViewById(R.id.terms_checkbox)).setChecked(true);
        // The submit button is enabled once the phone number is set and the terms are checked.
        assertTrue(contact.findViewById(R.id.submit_button).isEnabled());
        press(contact.findViewById(R.id.submit_button));
        // The latest dialog is noted first, so the wait ends only when a new one, the thanks
        // dialog, appears.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitUntil("the thanks", 10000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before);
        // On failure the message lists the recorded contact requests.
        assertEquals(server.state().requests("/rent/contactRequest").toString(), 200, server.state().requests("/rent/contactRequest").get(0).status);
        androidx.appcompat.app.AlertDialog thanks = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(contact.getString(R.string.contact_thanks), ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        press(thanks.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Confirming the thanks dialog leaves the contact screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(contact).getResultCode());
        com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(server.state().requests("/rent/contactRequest").get(0).body).getAsJsonObject();
        assertEquals(200, server.state().requests("/rent/contactRequest").get(0).status);
        // The request body names vehicle 1005 and the phone number that was typed in.
        assertEquals(1005, sent.get("ObjId").getAsInt());
        assertEquals("+48600111222", sent.get("ContactPhone").getAsString());
    }

    @Test
    public void j14KnownDamagesOfAVehicleForSaleFromItsBuyScreen() throws Exception {
        MainActivity main = mainScreen();
        ObjToBuyActivity buy = objToBuy(main);
        // The damages query carries the selected vehicle's id 1005 in its obj_id parameter.
        assertTrue(server.state().requests("/proxy/service/v1/knownDamages").get(0).query.contains("obj_id=ES01_1005"));
        press(buy.findViewById(R.id.damages_button));
        Intent started = nextStartedActivity();
        assertEquals(KnownDamagesActivity.class.getName(), started.getComponent().getClassName());
        // visible() lets layout run, so the view positions that standsBelow compares exist.
        Activity damages = Robolectric.buildActivity(KnownDamagesActivity.class, started).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = damages.findViewById(R.id.recycler_view);
        // Exactly one damage row is shown.
        assertEquals(1, list.getAdapter().getItemCount());
        // The rows stand below the toolbar.
        assertTrue(standsBelow(damages.findViewById(R.id.toolbar), list));
    }

    /**
     * J14: a selected car shows its place's Street View preview (the image service's stand-in picture under its
     * address); pressing it opens the Street View screen, whose panorama (the stand-in) stands at the car.
     */
    @Test
    public void j14StreetViewOfTheSelectedCarFromItsPreview() throws Exception {
        MainActivity main = mainScreen();
        tapMarker(main, "Kia Ceed WX 2004D");
        android.view.ViewGroup preview = main.findViewById(R.id.StreetViewPreview);
        // The preview's first child must be an ImageView whose drawable is a BitmapDrawable; the
        // wait ends once its bitmap is set.
        waitUntil("the street view picture", 10000, () -> ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) preview.getChildAt(0)).getDrawable()).getBitmap() != null);
        assertEquals("Warszawa, ul. Grzybowska 60", ((TextView) preview.getChildAt(1)).getText().toString());
        // Street View metadata must have been asked for at the car's coordinates.
        assertTrue(server.state().requests("/maps/api/streetview/metadata").stream().anyMatch(r -> r.query.startsWith("location=52.2251,20.9978&")));
        screenshot(main, "j14-street-view-preview");
        press(preview);
        Activity street = Robolectric.buildActivity(StreetViewActivity.class, started(StreetViewActivity.class)).setup().visible().get();
        assertEquals("Street view: Kia Ceed WX 2004D", ((androidx.appcompat.widget.Toolbar) street.findViewById(R.id.street_view_toolbar)).getTitle());
        android.app.Fragment panorama = street.getFragmentManager().findFragmentById(R.id.street_view_panorama);
        // The panorama's position is set asynchronously, so the looper runs until it appears.
        runUntil("the panorama's position", () -> ShadowStreetViewPanoramaFragment.position(panorama) != null);
        assertEquals(new LatLng(52.2251, 20.9978), ShadowStreetViewPanoramaFragment.position(panorama));
        // The screen hides its progress a second after it shows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The capture follows a second's idling, so the progress indicator is already hidden.
        screenshot(street, "j14-street-view");
    }

    @Test
    public void j13ForSaleFilterLeavesOnlyTheVehicleForSaleOnTheMap() throws Exception {
        MainActivity main = mainScreen();
        android.view.Menu menu = shadowOf(main).getOptionsMenu();
        main.onOptionsItemSelected(menu.findItem(R.id.filterMenuItem));
        // The filter item is a toggle: the first selection must leave exactly the vehicle for
        // sale.
        waitUntil("only the vehicle for sale", 10000, () -> shownTitles(main).equals(java.util.Arrays.asList("Renault Master WX 3005E")));
        // The second selection clears the filter, so the other vehicles return.
        main.onOptionsItemSelected(menu.findItem(R.id.filterMenuItem));
        waitUntil("all vehicles again", 10000, () -> shownTitles(main).contains("Kia Ceed WX 2004D"));
    }
}
