package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.beacons.SessionManager;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.pda.android.shared.activities.BluetoothDiagnosticsListActivity;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import stubble.BleDevice;
import stubble.Lock;

/** The Bluetooth jobs against the device stand-ins (stubble): J46 car control, J47 diagnostics, J50 coffee, J28/J29 over Bluetooth, J44 beacon key. */
public class BluetoothJobsTest extends AppTestBase {

    private final List<BleDevice> devices = new ArrayList<>();

    @After
    public void devicesOff() {
        for (BleDevice device : devices)
            device.off();
    }

    /** The phone's Bluetooth and location are on and the app may scan and connect. */
    private static BluetoothAdapter bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return adapter;
    }

    /** Bluetooth is on and the device is powered on nearby. */
    private <T extends BleDevice> T near(T device) {
        bluetoothOn();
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
        Intent started = nextStartedActivity();
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }

    /** Picks the toolbar's menu item and confirms the command in the popup that asks. */
    private static void command(Activity screen, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.confirm_button).performClick();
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

        command(control, R.id.menu_central_unlock);
        waitUntil("the locks shown open", 20000, locks::isChecked);
        assertTrue(lock.locksOpen());
        command(control, R.id.menu_close);
        waitUntil("the locks shown closed", 20000, () -> !locks.isChecked());
        assertEquals(List.of("CU", "CL"), lock.received());
    }

    /** Not yet to the device: the list scans (the device screen's BleManager is not bound here yet). */
    @Test
    public void j47BluetoothDiagnosticsListScansForDevices() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        MainActivity main = mainScreen("serwis@example.com", "Serwis123", null);
        Activity list = drawerItem(main, R.id.nav_bluetooth_diagnostics);
        assertEquals(BluetoothDiagnosticsListActivity.class, list.getClass());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }
}
