/*
 * Shows diagnostics for one Bluetooth device in two tabs, a console log and an input-status view,
 * fed by the Bluetooth callbacks of the parent device activity. setupView loads the stored
 * encryption key from preferences through the keystore and then builds the pager. The pager
 * adapter keeps the two fragments in fields so that the message, error, state, RSSI and connection
 * callbacks can write to them. The settings menu item opens a key dialog whose positive answer
 * replaces encryptionKey and saves it, keystore-encrypted, under the same preference key setupView
 * reads. Connection changes update the connected flag and rebuild the menu so only the matching
 * connect or disconnect item shows.
 */
package pl.cysavo.pda.android.shared.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.async.BaseDialogFragment;
import app.carcontrol.ui.ConsoleFragment;
import app.carcontrol.ui.EncryptionKeyFragment;
import app.carcontrol.ui.InputStatusFragment;
import app.codec.AesCrypto;
import app.crypto.KeystoreCrypto;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.Callable;

import pl.cysavo.tools.ui.ProgressLayout;

public class BluetoothDiagnosticsDeviceActivity extends pl.cysavo.pda.android.shared.activities.BluetoothDeviceActivity implements Toolbar.OnMenuItemClickListener, BaseDialogFragment.Listener {

    private DevicePagerAdapter pagerAdapter;

    private ViewPager viewPager;

    private ConsoleFragment terminalFragment = null;
    private InputStatusFragment dataFragment = null;

    @Override
    public void onPositive(BaseDialogFragment fragment) {

        // Any BaseDialogFragment other than EncryptionKeyFragment reaching this listener would
        // throw ClassCastException here; the settings menu item opens only that dialog.
        EncryptionKeyFragment keyFragment = (EncryptionKeyFragment) fragment;

        // The in-memory key is replaced before storage is tried, so it stays in use for this
        // session even if the encryption below fails.
        encryptionKey = AesCrypto.hexToBytes(keyFragment.getKey());

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        try {
            // The key bytes are encrypted under the keystore alias and stored as Base64 text;
            // setupView reverses this with the same alias and preference key.
            String result = KeystoreCrypto.encryptToBase64(encryptionKey, "BluetoothDiagnosticsDeviceActivity_alias");
            editor.putString("BluetoothDiagnosticSettingsFragment_enc_key_text", result);
        } catch (Exception e) {
            logger.error(e.toString());
        }
        // commit writes synchronously and also runs when encryption failed, in which case it has
        // no pending change to write.
        editor.commit();

    }

    @Override
    public void onNeutral(BaseDialogFragment dialogFragment) {
    }

    @Override
    public void onNegative(BaseDialogFragment dialogFragment) {
    }


    /**
     * Two tabs: the console and the input status. instantiateItem keeps each created or restored
     * fragment in a field so callbacks can reach it, and sets the console actions. The fields are
     * null until the pages are instantiated, and every handler checks for that.
     */
    public class DevicePagerAdapter extends FragmentPagerAdapter {

        public DevicePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Positions past 1 give a null title, but getCount limits the pager to 0 and 1.
            switch (position) {
                case 0:
                    return getString(StringIds.tab_console);
                case 1:
                    return getString(StringIds.tab_inputs);
            }
            return null;

        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new ConsoleFragment();
                case 1:
                    return new InputStatusFragment();
            }
            return null;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The superclass returns a fragment already held by the fragment manager, such as one
            // restored after recreation, or else calls getItem, so the fields always track the
            // live instance.
            Object item = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    terminalFragment = (ConsoleFragment) item;
                    // The four callbacks run sendCommandCU, sendCommandCL, sendCommand1 and
                    // sendCommand2 in that order, and are set again every time the page is
                    // instantiated, restored fragments included.
                    terminalFragment.setActions(
                            new Callable<Void>() {
                                @Override
                                public Void call() {
                                    sendCommandCU();
                                    return null;
                                }
                            }, new Callable<Void>() {
                                @Override
                                public Void call() {
                                    sendCommandCL();
                                    return null;
                                }
                            }, new Callable<Void>() {
                                @Override
                                public Void call() {
                                    sendCommand1();
                                    return null;
                                }
                            }, new Callable<Void>() {
                                @Override
                                public Void call() {
                                    sendCommand2();
                                    return null;
                                }
                            }
                    );
                    return terminalFragment;
                case 1:
                    dataFragment = (InputStatusFragment) item;
                    return dataFragment;
            }
            return item;

        }

        @Override
        public int getCount() {
            // Must stay in step with the positions handled by getPageTitle, getItem and
            // instantiateItem.
            return 2;
        }
    }


    @Override
    protected void onRxMessage(String msg) {

        if (terminalFragment != null) {
            // Each log line gets a fixed-width prefix (RX/IN, RX/OUT, TX, STATE) so the sources
            // can be told apart in the console.
            terminalFragment.appendLog("RX/IN:  " + msg + "\r\n");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_bluetooth_diagnostics_device, menu);//Menu resource
        // connected is updated in onConnectionChanged just before invalidateOptionsMenu, so the
        // menu rebuilt here shows exactly one of connect or disconnect.
        if (connected) {
            menu.findItem(ViewIds.menu_connect).setVisible(false);
            menu.findItem(ViewIds.menu_disconnect).setVisible(true);
        } else {
            menu.findItem(ViewIds.menu_connect).setVisible(true);
            menu.findItem(ViewIds.menu_disconnect).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.menu_settings) {
            EncryptionKeyFragment.newInstance().show(getSupportFragmentManager(), "BluetoothDiagnosticSettingsFragment");
            return true;
        }
        if (id == ViewIds.menu_disconnect) {
            bluetoothService.disconnect(null);
            return true;
        }
        if (id == ViewIds.menu_connect) {

            // The service is initialized lazily the first time connect is chosen, then connects to
            // the deviceAddress from the parent activity.
            if (!bluetoothService.isInitialized())
                bluetoothService.initialize();

            bluetoothService.connect(deviceAddress, false, false, false);

            return true;
        }

        // Unhandled items return false so other handlers may still process them.
        return false;
    }

    @Override
    protected void onError(String msg) {
        if (terminalFragment != null) {
            terminalFragment.appendLog("RX/OUT: " + msg + "\r\n");
        }
    }

    @Override
    protected void onMessage(String msg) {

        if (terminalFragment != null) {
            terminalFragment.appendLog("TX:     " + msg + "\r\n");
        }
        if (dataFragment != null) {
            // Every message is logged first. Only messages containing BS are decoded: every BS and
            // every bracket is removed and the ends are trimmed. For example, "BS[0AFF]" becomes
            // "0AFF" before hex decoding.
            if (msg.contains("BS")) {
                String data = msg.replace("BS", "");
                data = data.replace("[", "");
                data = data.replace("]", "");
                data = data.trim();
                byte[]bytes =  AesCrypto.hexToBytes(data);

                dataFragment.updateFromBytes(bytes);

                // The raw bytes are always applied first, and the input map from the parent is
                // applied on top only when it exists.
                if(objInputMap != null)
                    dataFragment.updateFromInputData(objInputMap);



            }
        }
    }


    @Override
    protected void onConnectionChanged(boolean connected) {
        if (terminalFragment != null) {
            terminalFragment.setNote(getString(connected ? StringIds.bluetooth_devices_connected : StringIds.bluetooth_devices_disconnected));
            terminalFragment
                    .appendLog((connected ? getString(StringIds.bluetooth_devices_connected) : getString(StringIds.bluetooth_devices_disconnected)) + "\r\n");
            terminalFragment.setTitle(deviceAddress);
            terminalFragment.setInfo(objName);
        }

        // The flag must be set before invalidateOptionsMenu, because the rebuilt menu reads it in
        // onCreateOptionsMenu.
        this.connected = connected;
        invalidateOptionsMenu();

    }

    @Override
    protected void onRssiRead(double distance) {

        if (terminalFragment != null) {
            // The cast truncates toward zero, so a distance of 2.9 shows as 2.
            terminalFragment.setDistance((long)distance);
        }

    }

    @Override
    protected void onOperationStateChanged(String msg) {
        if (terminalFragment != null) {
            terminalFragment.setNote(msg);
            terminalFragment.appendLog("STATE: " + msg + "\r\n");
        }

    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(ViewIds.progress_layout);
    }

    @Override
    protected void onConnected() {

        // The toolbar is set up only once connected, with the device name as its subtitle and a
        // navigation click that closes the screen with its transition.
        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.bluetooth_diagnostics), deviceName, getPrimaryIconRes(), true, this, new View.OnClickListener() {
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setupView(Bundle savedInstanceState) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // With no saved key the empty default is handed to decryption, and any exception is
            // only logged, leaving encryptionKey as it was.
            String base64 = prefs.getString("BluetoothDiagnosticSettingsFragment_enc_key_text", "");
            encryptionKey = KeystoreCrypto.decryptBase64ToBytes(base64, "BluetoothDiagnosticsDeviceActivity_alias");

        } catch (Exception ex) {
            logger.error(ex.toString());
        }

        setContentView(LayoutIds.activity_bluetooth_diagnostics_device);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        pagerAdapter = new DevicePagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(ViewIds.pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(ViewIds.tabs);
        // Tab titles come from the adapter's getPageTitle, in pager order.
        tabLayout.setupWithViewPager(viewPager);

    }


}
