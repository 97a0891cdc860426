/*
 * Runs timed Bluetooth LE scans and lists nearby devices for diagnostics, then hands the chosen
 * one to the device diagnostics screen. setupContent checks for BLE support and an adapter, and
 * binds the list fragment to the devices list. onResume requests Bluetooth if it is off, clears
 * the list and starts a scan that stops itself after 10 seconds. Scan results are handled on the
 * UI thread, at most one per 500 ms, matched by Bluetooth ID to a session object and merged into
 * devices. The scanning flag decides which menu item shows; pausing stops the scan and clears the
 * list.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.async.ItemAdapter;
import app.beacons.SessionManager;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.Date;

import pl.cysavo.pda.android.shared.data.BluetoothObjData;
import pl.cysavo.pda.android.shared.fragments.BluetoothObjRecyclerFragment;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class BluetoothDiagnosticsListActivity extends BaseComboActivity implements Toolbar.OnMenuItemClickListener {

    private boolean scanning;
    private Handler handler3;
    private BluetoothObjRecyclerFragment listFragment;
    private BluetoothAdapter bluetoothAdapter;

    protected void onResume() {
        super.onResume();

        // If Bluetooth is off, the system enable request is started; cancelling it makes
        // onActivityResult finish this screen.
        if (!bluetoothAdapter.isEnabled() && !bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            // request code 1: enabling Bluetooth
            startActivityForResult(intent, 1);
        }
        // Each resume starts from an empty list and a fresh scan, matching the clearing done in
        // onPause.
        devices.clear();
        listFragment.refreshAdapter();
        setScanning(true);
        return;
    }

    private void setScanning(boolean enable) {
        if (enable) {
            // Each start removes earlier posted stops and posts its own stop 10000 ms later, so a
            // restarted scan runs for the full 10 s.
            handler3.removeCallbacksAndMessages(null);
            handler3.postDelayed(new Runnable() {
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                    invalidateOptionsMenu();
                }


            }, 10000L);
            // scanning is set before the menu is invalidated so onCreateOptionsMenu sees the new
            // state; the timed stop resets it the same way.
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        invalidateOptionsMenu();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled enable request (code 1) closes the screen; every other result goes to
        // the base class.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_bluetooth_diagnostics_list, menu);
        // While idle only DeleteAll shows, which clears the list and scans again; while scanning
        // only Refresh shows, which stops the scan.
        if (!scanning) {
            menu.findItem(ViewIds.BluetoothDevice_Menu_Refresh).setVisible(false);
            menu.findItem(ViewIds.BluetoothDevice_Menu_DeleteAll).setVisible(true);
        } else {
            menu.findItem(ViewIds.BluetoothDevice_Menu_Refresh).setVisible(true);
            menu.findItem(ViewIds.BluetoothDevice_Menu_DeleteAll).setVisible(false);
        }
        return true;
    }

    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (ViewIds.BluetoothDevice_Menu_DeleteAll == id) {
            // This clears the list object the fragment was handed.
            devices.clear();
            listFragment.refreshAdapter();
            setScanning(true);
        } else if (ViewIds.BluetoothDevice_Menu_Refresh == id)
            setScanning(false);
        // Returns false even for the two handled items.
        return false;
    }

    protected void onPause() {
        super.onPause();
        // The scan is stopped first, which also cancels nothing already posted; the pending stop
        // may still run later and stop an idle scan.
        setScanning(false);
        devices.clear();
        listFragment.refreshAdapter();
    }


    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(ViewIds.progress_layout);
    }

    @Override
    protected void onSharingReady(boolean status) {
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(LayoutIds.activity_bluetooth_diagnostics_list);
        initList();
        handler3 = new Handler();
        // finish does not end this method, so setup continues to the adapter lookup even without
        // BLE support.
        if (!getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            Toast.makeText(this, StringIds.ble_not_supported, 0).show();
            finish();
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService("bluetooth");
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, StringIds.ble_not_supported, 0).show();
            finish();
            return;
        } else {
            // The fragment is given the devices list itself, so clear and add here change what it
            // shows once refreshAdapter is called.
            listFragment.setItems(devices);
            return;
        }
    }

    private void initList() {
        // The fragment comes from the inflated layout, so initList must run after setContentView.
        listFragment = (BluetoothObjRecyclerFragment) getSupportFragmentManager().findFragmentById(ViewIds.device_list);
        listFragment.setSelectionListener(new ItemAdapter.ItemListener<BluetoothObjData>() {

            @Override
            public void onItemRemoved(ItemAdapter.ItemViewHolder<BluetoothObjData> argUndoViewHolder, BluetoothObjData argBluetoothObjData, int intValue) {


            }

            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder<BluetoothObjData> argUndoViewHolder, BluetoothObjData argBluetoothObjData, int intValue) {

            }

            @Override
            public void onItemReplaced(BluetoothObjData undoViewHolder, BluetoothObjData o) {


            }

            @Override
            public boolean canUndo() {
                return false;
            }

            @Override
            public void onSelectionChanged(ItemAdapter.ItemViewHolder<BluetoothObjData> undoViewHolder, BluetoothObjData newItem, BluetoothObjData oldItem) {
                // The scan is stopped before the device screen starts, and this screen then
                // closes.
                setScanning(false);

                BluetoothDeviceActivity.startDeviceActivity(BluetoothDiagnosticsListActivity.this,
                        BluetoothDiagnosticsDeviceActivity.class, newItem.getObjName(), newItem.getDeviceAddress(),
                        newItem.getObjId(), newItem.getObjName());
                supportFinishAfterTransition();
            }

        });

        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.bluetooth_diagnostics), getString(StringIds.device_list_subtitle), getPrimaryIconRes(), true, this, new View.OnClickListener() {
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });
    }

    /**
     * Guards lastScanTime, which isScanRecent reads and the scan callback writes.
     */
    Object scanLock = new Object();
    Date lastScanTime = null;
    /**
     * Minimum gap in milliseconds between handled scan results, checked across all devices
     * together.
     */
    int deviceTimeoutMs = 500;
    /**
     * Membership uses BluetoothObjData equality, which decides whether a result adds a row or
     * updates one.
     */
    ArrayList<BluetoothObjData> devices = new ArrayList<>();

    public boolean isScanRecent() {
        synchronized (scanLock) {
            // Example: if the last handled result was at t=1000 ms, results up to and including
            // t=1500 ms are dropped, whichever device sent them, and t=1501 is handled.
            if (lastScanTime != null && lastScanTime.getTime() + deviceTimeoutMs >= new Date().getTime()) {
                return true;
            }
        }
        return false;
    }

    private android.bluetooth.BluetoothAdapter.LeScanCallback scanCallback = new android.bluetooth.BluetoothAdapter.LeScanCallback() {


        public void onLeScan(BluetoothDevice device, int rssi, byte scanRecord[]) {
            runOnUiThread(new Runnable() {


                public void run() {
                    if (isScanRecent()) {
                        return;
                    }

                    synchronized (scanLock) {
                        // The time is stamped before the null and ID checks, so a discarded result
                        // still opens a new 500 ms window.
                        lastScanTime = new Date();
                    }

                    if (device == null)
                        return;
                    BluetoothObjData item = new BluetoothObjData(device, rssi, scanRecord);

                    // Results without a Bluetooth ID are never listed.
                    if (item.getBluetoothID() == null)
                        return;

                    // A session object whose name matches the Bluetooth ID gives the item its
                    // ObjId and ObjName, which selection later passes to the device screen.
                    ClientObjData clientObjData = SessionManager.getInstance().findObjByName(item.getBluetoothID(), true);
                    if (clientObjData != null)
                        item.setData(clientObjData.ObjId, clientObjData.ObjName);

                    if (!devices.contains(item))
                        devices.add(item);
                    else {
                        // An existing entry is updated in place with the new RSSI and scan record,
                        // so the list keeps the same object and position.
                        BluetoothObjData obj = devices.get(devices.indexOf(item));
                        obj.update(rssi, scanRecord);
                    }
                    listFragment.refreshAdapter();
                }

            });
        }
    };


}
