package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.location.LocationManager;
import android.os.Looper;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import app.beacons.SessionManager;
import app.coffee.SelneRiaRepository;
import pl.cysavo.pda.android.alttaxishared.activities.CoffeeGenerationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CoffeeListActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CoffeeParamsActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.shared.activities.BluetoothDiagnosticsListActivity;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.services.BTCarControlService;
import pl.cysavo.pda.android.alttaxishared.services.firebase.SelneRiaFirebaseMessagingService;
import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.pda.android.easyshare.activities.CustomContactActivity;

/** J51 contact support, J53 push messages, J46/J47 Bluetooth car control and diagnostics, J50 coffee. */
public class SupportJobsTest extends AppTestBase {



    /** The phone's Bluetooth is on and the app may scan and connect. */
    private static BluetoothAdapter bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return adapter;
    }

    /** The user taps the object's marker on the map (the map renderer is a stand-in that draws nothing). */
    private static void tapMarker(MainActivity main, int objId) {
        main.onMarkerClick(SessionManager.getInstance().getObj(objId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity drawerItem(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        Intent started = nextStartedActivity();
        return Robolectric.buildActivity(activityClass(started), started).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's log, as its logger writes it, so that there is a file to send. */
    private static void writeAppLog(String line) throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "application.log");
        try (FileWriter out = new FileWriter(log, true)) {
            out.write(line + "\n");
        }
    }

    /** Opens the contact screen from the started intent, presses its button, types a reason and sends the form. */
    private FragmentActivity sendFeedback(Intent contact, String reason) {
        assertEquals(CustomContactActivity.class.getName(), contact.getComponent().getClassName());
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(CustomContactActivity.class, contact).setup().get();
        screen.findViewById(R.id.contact_button).performClick();
        waitUntil("the feedback form", 5000, () -> screen.getSupportFragmentManager().findFragmentByTag("SendLogFragment") != null
                && screen.getSupportFragmentManager().findFragmentByTag("SendLogFragment").getView() != null);
        View form = screen.getSupportFragmentManager().findFragmentByTag("SendLogFragment").getView();
        // The form holds the company and, below it, the reason (started with the user's name).
        EditText reasonField = null;
        for (View field : allViews(form))
            if (field instanceof EditText)
                reasonField = (EditText) field;
        reasonField.setText(reason);
        form.findViewById(R.id.positive_button).performClick();
        return screen;
    }

    private static List<View> allViews(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views.addAll(allViews(((ViewGroup) root).getChildAt(i)));
        return views;
    }

    @Test
    public void j51ContactFromTheLoginScreenSendsTheLog() throws Exception {
        writeAppLog("J51 log line");
        Activity login = openLogin();
        ((android.widget.TextView) login.findViewById(R.id.company_input)).setText("EasyShare");
        ((android.widget.TextView) login.findViewById(R.id.user_input)).setText("jan.kowalski@example.com");
        login.findViewById(R.id.direct_login_button).performClick();
        FragmentActivity screen = sendFeedback(nextStartedActivity(), "Nie mogę się zalogować");
        waitUntil("/report/saveLog", 20000, () -> !server.state().savedLogs().isEmpty());
        // The log-sent message follows, no error.
        waitUntil("the log-sent message", 20000, () -> screen.getString(R.string.logSent).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        JsonObject log = server.state().savedLogs().get(0);
        assertEquals("EasyShare", log.get("company").getAsString());
        assertEquals("Kontakt - Nie mogę się zalogować", log.get("reason").getAsString());
        assertTrue(log.get("content").getAsString().contains("J51 log line"));
    }

    @Test
    public void j51ContactFromTheMainScreenMenuSendsTheLogAsTheUser() throws Exception {
        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        writeAppLog("J51 menu log line");
        shadowOf(main).clickMenuItem(R.id.contactMenuItem);
        sendFeedback(nextStartedActivity(), "Auto nie otwiera się");
        waitUntil("/report/saveLog", 20000, () -> !server.state().savedLogs().isEmpty());
        JsonObject log = server.state().savedLogs().get(0);
        assertEquals("EasyShare", log.get("company").getAsString());
        assertEquals("jan.kowalski@example.com", log.get("user").getAsString());
        assertEquals("Kontakt - Auto nie otwiera się", log.get("reason").getAsString());
    }

    /** FCM hands the message to the app's messaging service; here the test does, on a service built as the system would. */
    private static void push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2)
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(SelneRiaFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    @Test
    public void j46CarControlFromTheDrawerFetchesTheBluetoothDataAndScansForTheLock() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        MainActivity main = mainScreen("serwis@example.com", "Serwis123", null);
        // The services the main screen started are running (the Bluetooth service among them) when the user opens the drawer.
        runStartedServices();
        tapMarker(main, 1001);
        Activity control = drawerItem(main, R.id.nav_car_control);
        assertEquals(CarControlActivity.class, control.getClass());
        waitUntil("/client/getBTData", 20000, () -> !server.state().requests("/client/getBTData").isEmpty());
        assertEquals(200, server.state().requests("/client/getBTData").get(0).status);
        // The service ranges for the lock's beacon: the Bluetooth boundary.
        waitUntil("the scan for the lock", 20000, () -> !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void j47BluetoothDiagnosticsListScansForDevices() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        MainActivity main = mainScreen("serwis@example.com", "Serwis123", null);
        Activity list = drawerItem(main, R.id.nav_bluetooth_diagnostics);
        assertEquals(BluetoothDiagnosticsListActivity.class, list.getClass());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }

    @Test
    public void j50CoffeeFromTheMachineOnTheMapReachesTheBrewingScreenWhichLooksForTheMachine() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        tapMarker(main, 1101);
        main.findViewById(R.id.reserve_button).performClick();
        Intent started = nextStartedActivity();
        assertEquals(CoffeeListActivity.class.getName(), started.getComponent().getClassName());
        Activity coffees = Robolectric.buildActivity(CoffeeListActivity.class, started).setup().get();
        RecyclerView drinks = coffees.findViewById(R.id.recyclerView);
        waitUntil("the drinks", 10000, () -> drinks.getAdapter().getItemCount() == 11);
        drinks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        drinks.layout(0, 0, 1080, 4000);
        drinks.getChildAt(0).findViewById(R.id.actionButton).performClick();

        started = nextStartedActivity();
        assertEquals(CoffeeParamsActivity.class.getName(), started.getComponent().getClassName());
        Activity params = Robolectric.buildActivity(CoffeeParamsActivity.class, started).setup().get();
        params.findViewById(R.id.actionButton).performClick();

        started = nextStartedActivity();
        assertEquals(CoffeeGenerationActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(CoffeeGenerationActivity.class, started).setup();
        runStartedServices();
        waitUntil("/payment/getPaymentData", 20000, () -> !server.state().requests("/payment/getPaymentData").isEmpty());
        // The machine is handed to the Bluetooth service, which scans for it: the Bluetooth boundary.
        waitUntil("the scan for the machine", 20000, () -> !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void j53PushMessagesSendTheLogAndTheStateAndShowReminders() throws Exception {
        mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        writeAppLog("J53 log line");
        push("request", "sendLog", "userId", "7", "companyName", "EasyShare");
        waitUntil("/report/saveLog", 20000, () -> !server.state().savedLogs().isEmpty());
        assertEquals("Log na żądanie z KO (firebase)", server.state().savedLogs().get(0).get("reason").getAsString());

        push("request", "sendApplicationState");
        waitUntil("/report/saveApplicationState", 20000, () -> !server.state().applicationStates().isEmpty());
        JsonObject state = server.state().applicationStates().get(0);
        assertEquals("jan.kowalski@example.com", state.get("_user").getAsString());
        assertEquals("MainActivity", state.getAsJsonObject("Data").get("Jaki ekran").getAsString());

        push("info", "reservationIsComing", "gcm.n.e", "1", "gcm.n.title", "Rezerwacja", "gcm.n.body", "Za 15 minut");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals("Za 15 minut", shadowOf(notifications).getNotification(3).extras.getString(Notification.EXTRA_TEXT));
    }
}
