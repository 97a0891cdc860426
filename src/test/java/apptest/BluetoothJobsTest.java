package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.beacons.SessionManager;
import app.codec.BleManager;
import pl.cysavo.pda.android.alttaxishared.activities.CarSharingReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CoffeeGenerationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.StartRentActivity;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeParameters;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeType;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.MakeCoffeeParametersHelper;
import pl.cysavo.pda.android.alttaxishared.views.CoffeeParameterView;
import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.pda.android.shared.activities.BluetoothDiagnosticsDeviceActivity;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import stubble.BeaconRelay;
import stubble.BleDevice;
import stubble.CoffeeMachine;
import stubble.Lock;

/** The Bluetooth jobs against the device stand-ins (stubble): J46 car control, J47 diagnostics, J50 coffee, J28/J29 over Bluetooth, J44 beacon key. */
public class BluetoothJobsTest extends AppTestBase {

    private final List<BleDevice> devices = new ArrayList<>();

    @After
    public void devicesOff() {
        for (BleDevice device : devices)
            device.off();
    }

    /** The phone's Bluetooth and location are on, the app may scan and connect, and the device is powered on nearby. */
    private <T extends BleDevice> T near(T device) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        devices.add(device);
        device.on();
        return device;
    }

    /** The user taps the object's marker on the map (the map renderer is a stand-in that draws nothing). */
    private static void tapMarker(MainActivity main, int objId) {
        main.onMarkerClick(SessionManager.getInstance().getObj(objId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity drawerItem(MainActivity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        return nextScreen();
    }

    /** The screen that the app started last, brought to the front. */
    private static Activity nextScreen() throws Exception {
        return screen(nextStartedActivity());
    }

    /** The list laid out on a phone's screen, so that its rows are there to tap. */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The system's part in binding the app's service: it creates the service and hands its binder to whoever binds it. */
    private static void bindable(Class<? extends Service> service) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), service);
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
    }

    /**
     * The user scans the code on a machine: the scanner hands it to the screen, which comes to the front again and
     * takes the code a second later.
     */
    private void scan(ActivityController<? extends Activity> screen, String code) {
        screen.pause();
        ((CoffeeGenerationActivity) screen.get()).onDeepLink(code, null);
        screen.resume();
        long second = SystemClock.uptimeMillis() + 1000;
        runUntil("a second", () -> SystemClock.uptimeMillis() > second);
    }

    /** Picks the toolbar's menu item and confirms the command in the popup that asks. */
    private static String command(Activity screen, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String question = popup.getContentView().<TextView>findViewById(R.id.status_text).getText().toString();
        press(popup.getContentView().findViewById(R.id.confirm_button));
        return question;
    }

    @Test
    public void j46CarControlOpensAndClosesTheLockOverBluetooth() throws Exception {
        Lock lock = near(new Lock(server.state(), 1001));
        MainActivity main = mainScreen("serwis@example.com", "Serwis123", null);
        runStartedServices();
        tapMarker(main, 1001);
        Activity control = drawerItem(main, R.id.nav_car_control);
        assertEquals(CarControlActivity.class, control.getClass());
        CheckBox locks = control.findViewById(R.id.lockCheckBox);
        // The user presses once the screen shows the lock's distance (the service has the car and ranges its beacon).
        TextView distance = control.findViewById(R.id.distanceText);
        runUntil("the lock's distance", () -> distance.getText().toString().matches("\\d+ m"));
        assertTrue(onScreen(distance) && onScreen(control.findViewById(R.id.statusText)));
        screenshot(control, "j46-control");
        assertEquals("Open the doors?", command(control, R.id.menu_central_unlock));
        runUntil("the locks shown open", locks::isChecked);
        assertTrue(lock.locksOpen());
        command(control, R.id.menu_close);
        runUntil("the locks shown closed", () -> !locks.isChecked());
        assertEquals(List.of("CU", "CL"), lock.received());
    }

    /** The user scans the machine's code on the brewing screen: another machine's code is refused, this one's brews. */
    @Test
    public void j50CoffeeIsPaidAndBrewedAtTheScannedMachine() throws Exception {
        CoffeeMachine machine = near(new CoffeeMachine(server.state(), 1101));
        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        tapMarker(main, 1101);
        press(main.findViewById(R.id.reserve_button));
        RecyclerView drinks = nextScreen().findViewById(R.id.recyclerView);
        waitUntil("the drinks", 10000, () -> drinks.getAdapter().getItemCount() == 11);
        // the user scrolls to the cappuccino (seed: the seventh drink) and sets its volume to the top of its bar, the
        // milk to the bottom and the beans a step under the top, as a user moves each bar (the arrow keys)
        drinks.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        View cappuccino = drinks.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("Cappuccino", cappuccino.<TextView>findViewById(R.id.nameText).getText().toString());
        press(cappuccino.findViewById(R.id.actionButton));
        Activity params = nextScreen();
        ViewGroup bars = params.findViewById(R.id.contentLayout);
        drag(bars, CoffeeParameters.Type.Volume, 2);
        drag(bars, CoffeeParameters.Type.Milk, -2);
        drag(bars, CoffeeParameters.Type.Beans, 1);
        screenshot(params, "j50-parameters");
        press(params.findViewById(R.id.actionButton));
        ActivityController<CoffeeGenerationActivity> generation = Robolectric.buildActivity(CoffeeGenerationActivity.class, nextStartedActivity()).setup();
        runStartedServices();
        CoffeeGenerationActivity screen = generation.get();
        runUntil("the payment", () -> screen.<TextView>findViewById(R.id.payment_title).length() > 0);

        scan(generation, "unlock/1001");
        assertEquals(screen.getString(R.string.msg_tip_to_far), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        server.state().setPaymentsSucceed(true);
        scan(generation, "unlock/1101");
        TextView message = screen.findViewById(R.id.cardMessage);
        runUntil("the coffee ready", () -> message.isShown() && message.getText().toString().equals(screen.getString(R.string.coffeeReady)));
        screenshot(screen, "j50-payment");
        // paid with the user's card (seed: payment 301); the volume at its range's top (60 ml), the milk at its bottom
        // (50 ml), the beans at three steps of four (1 + 3/4 of 1-5)
        String order = machine.received().get(0);
        assertTrue(order, order.contains("\"PaymentType\":301"));
        assertTrue(order, order.contains("\"Volume\":" + MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Cappuccino, CoffeeParameters.Type.Volume).second));
        assertTrue(order, order.contains("\"Milk\":" + MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Cappuccino, CoffeeParameters.Type.Milk).first));
        assertTrue(order, order.contains("\"Beans\":4"));
    }

    /** The user moves the parameter's bar, on the screen, by steps (right, or left when negative) with the arrow keys. */
    private static void drag(ViewGroup bars, CoffeeParameters.Type parameter, int steps) {
        for (int i = 0; i < bars.getChildCount(); i++)
            if (((CoffeeParameterView) bars.getChildAt(i)).getParameter() == parameter) {
                SeekBar bar = (SeekBar) ((ViewGroup) bars.getChildAt(i)).getChildAt(1);
                scrollTo(bar);
                int key = steps > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
                for (int s = 0; s < Math.abs(steps); s++)
                    bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
                return;
            }
        throw new AssertionError("no bar " + parameter);
    }

    @Test
    public void j47BluetoothDiagnosticsFindTheLockAndShowItsMessagesWithTheServersKey() throws Exception {
        Lock lock = near(new Lock(server.state(), 1004));
        bindable(BleManager.class);
        MainActivity main = mainScreen("serwis@example.com", "Serwis123", null);
        RecyclerView devices = drawerItem(main, R.id.nav_bluetooth_diagnostics).findViewById(R.id.recyclerView);
        waitUntil("the lock found", 20000, () -> devices.getAdapter().getItemCount() == 1);
        View row = laidOut(devices).getChildAt(0);
        assertEquals("Kia Ceed WX 2004D", row.<TextView>findViewById(R.id.bluetoothNameText).getText().toString());
        press(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Activity device = nextScreen();
        assertEquals(BluetoothDiagnosticsDeviceActivity.class, device.getClass());
        TextView console = device.findViewById(R.id.logId);
        // the lock reports its inputs as the app subscribes (closed: starter lock set, all inputs off), which the app
        // decrypts with the server's key
        waitUntil("the lock's inputs", 20000, () -> console.getText().toString().contains("TX:     BS[040000000000]"));
        assertTrue(console.getText().toString().contains(device.getString(R.string.bluetooth_devices_connected)));
        assertEquals(1, server.state().requests("/client/getMyObjEncryptionKey").size());
        // the user presses Start (CU): the lock takes it and the console shows its answer
        press(device.findViewById(R.id.startId));
        waitUntil("the lock's answer", 20000, () -> console.getText().toString().contains("TX:     CU OK"));
        assertTrue(lock.received().contains("CU"));
        assertTrue(lock.locksOpen());
        screenshot(device, "j47-console");
    }

    /** Waits for a dialog not seen before and presses its positive button. */
    private void pressOk(String what, Dialog[] seen) {
        waitUntil(what, 20000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != seen[0]
                && ShadowDialog.getLatestDialog().isShowing());
        press(((AlertDialog) (seen[0] = ShadowDialog.getLatestDialog())).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user confirms the message shown, if one not seen before is showing. */
    private static void pressNew(Dialog[] seen) {
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != seen[0] && ShadowDialog.getLatestDialog().isShowing())
            press(((AlertDialog) (seen[0] = ShadowDialog.getLatestDialog())).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The user logs in, reserves the vehicle from its marker and confirms the messages; the main screen, the reservation in it. */
    private MainActivity reserved(String user, String password, int objId, Dialog[] seen) throws Exception {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity main = mainScreen(user, password, null);
        runStartedServices();
        tapMarker(main, objId);
        press(main.findViewById(R.id.reserve_button));
        Intent reserveIntent = started(CarSharingReservationActivity.class);
        Activity reserve = Robolectric.buildActivity(CarSharingReservationActivity.class, reserveIntent).setup().get();
        waitUntil("the payment", 20000, () -> !server.state().requests("/payment/getInvoicePayers").isEmpty());
        if (server.state().requests("/payment/getInvoicePayers").get(0).status != 200)
            pressOk("the invoice payers' error", seen);
        press(reserve.findViewById(R.id.confirm_button));
        waitUntil("the reservation screen to close", 20000, () -> {
            pressNew(seen);
            return reserve.isFinishing();
        });
        shadowOf(main).receiveResult(reserveIntent, shadowOf(reserve).getResultCode(), shadowOf(reserve).getResultIntent());
        return main;
    }

    /**
     * J28/J29 over Bluetooth: the user reserves vehicle 1004, whose lock the app keeps connected (seed:
     * BleConnectOnDemand false); at the car the rent starts, the car opens, and it closes from the menu, each by the
     * lock over Bluetooth, with no command through the server.
     */
    @Test
    public void j28j29RentOpensAndClosesTheCarOverBluetooth() throws Exception {
        Lock lock = near(new Lock(server.state(), 1004));
        Dialog[] seen = new Dialog[1];
        MainActivity main = reserved("jan.kowalski@example.com", "Kierowca123", 1004, seen);
        runUntil("the lock connected", () -> main.getRentStatusView().isConnected()
                && ReflectionHelpers.<Boolean>getField(main, "objControlFabEnabled"));
        press(main.findViewById(R.id.BtnControl));
        runUntil("the car open", lock::locksOpen);
        Intent startIntent = started(StartRentActivity.class);
        StartRentActivity start = Robolectric.buildActivity(StartRentActivity.class, startIntent).setup().get();
        runUntil("the questionnaire", () -> start.findViewById(R.id.answerCheckBox) != null);
        tickAnswers(start.findViewById(R.id.obj_state_view));
        press(start.findViewById(R.id.confirm_button));
        // The rent starts (the starter lock off); the user confirms the messages shown until the start screen closes.
        runUntil("the start", () -> {
            pressNew(seen);
            return start.isFinishing();
        });
        shadowOf(main).receiveResult(startIntent, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.closeDoorsMenuItem));
        runUntil("the car closed", () -> !lock.locksOpen());
        assertEquals(List.of("CU1", "2", "CL"), lock.received());
        assertEquals("Started", server.state().rents().get(server.state().rents().size() - 1).get("_state").getAsString());
        // no command through the server (its GUIDs and confirmations); each action reported as done over Bluetooth
        assertTrue(server.state().requests().stream().noneMatch(r -> r.path.matches("/client/(get\\w*Guid|is\\w+)")));
        runUntil("the close reported", () -> server.state().requests("/rent/objActionExecuted").size() == 3);
        assertTrue(server.state().requests("/rent/objActionExecuted").stream().allMatch(r -> r.body.contains("\"Medium\":1")));
    }

    /**
     * J44: the serviceman reserves vehicle 1301, whose beacon relay (seed: ObjHardware 17010200) the app keeps
     * connected; near it the menu offers the beacon key, which the server makes and the app writes to the relay.
     */
    @Test
    public void j44ServicemanProgramsTheServersKeyIntoTheBeaconRelay() throws Exception {
        BeaconRelay relay = near(new BeaconRelay(server.state(), 1301));
        MainActivity main = reserved("serwis@example.com", "Serwis123", 1301, new Dialog[1]);
        runUntil("the beacon key item", () -> shadowOf(main).getOptionsMenu().findItem(R.id.menuBeaconKey).isVisible());
        assertEquals("Program beacon key", shadowOf(main).getOptionsMenu().findItem(R.id.menuBeaconKey).getTitle().toString());
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.menuBeaconKey));
        runUntil("the key saved", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && "KEY HAS BEEN SUCCESSFULLY SAVED IN DEVICE".equals(ShadowDialog.getLatestDialog().<TextView>findViewById(android.R.id.message).getText().toString()));
        assertEquals(server.state().vehicle(1301).get("_beaconKey").getAsString(), relay.beaconKey());
    }
}
