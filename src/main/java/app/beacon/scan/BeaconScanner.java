/*
 * Scans for BLE advertisements, parses each record into beacon frames, and reports smoothed
 * distances and beacon messages to a Listener. restartRanging starts a scan through startRanging
 * and schedules stopRangingTask on the main-looper handler to end it after scanPeriod ms. Results
 * flow from scanCallback through handleScanRecord into processBeacon, which updates
 * smoothedDistances and calls the listener. Scan failures are relayed as a local broadcast to a
 * receiver registered in the constructor; that receiver may power-cycle Bluetooth after a minute
 * without results. Static helpers check the adapter, permissions and location provider, and drive
 * the enable and permission prompts, remembering in default SharedPreferences whether the user was
 * asked.
 */
package app.beacon.scan;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import base.BaseApplication;
import app.res.StringIds;
import dialogs.DialogHelper;
import scanrecord.BeaconFrame;
import scanrecord.BeaconParser;
import scanrecord.EddystoneFrame;
import scanrecord.TlmFrame;
import scanrecord.UidFrame;
import scanrecord.UrlFrame;

import pl.garbevio.m.comboclientmobile.model.BeaconMessageInfo;

public class BeaconScanner {
    private static org.slf4j.Logger logger= BaseApplication.getInstance().getLogger();

    private final static String TAG = BeaconScanner.class.getSimpleName();


    /**
     * Passed to the ScanFilter built in startRanging as both the service UUID and the key for the
     * service-data match.
     */
    public final static ParcelUuid EDDYSTONE_SERVICE_UUID = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb");

    /**
     * Service-data value and mask have the same length, 18 bytes, as the platform filter requires.
     * A 0xff mask byte means the value byte at that position must match, while a 0x00 byte is
     * ignored.
     */
    public static final byte[] serviceDataValue = new byte[]{ 0x00, 0x00, (byte)0xa5, 0x6f, 0x4e, (byte)0x8d, 0x3e, 0x13, 0x29,
            (byte)0xdc, 0x19, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    public static final byte[] serviceDataMask = new byte[]{ (byte)0xff, 0x00, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff,
            (byte)0xff, (byte)0xff, (byte)0xff, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };


    /**
     * True from the call to disable until the delayed enable has run, so cycleBluetoothIfIdle does
     * not start a second cycle while one is in progress.
     */
    private AtomicBoolean cycling= new AtomicBoolean(false);

    /**
     * Static, so it is shared by every instance. It is updated by every scan callback and by each
     * allowed power cycle, and read by cycleBluetoothIfAllowed to enforce the one-minute gap.
     */
    private static AtomicLong lastScanTimeMillis= new AtomicLong(0);

    int scanPeriod= -1;
    ArrayList<String> uuids= new ArrayList<>();
    ArrayList<String> priorityUuids= new ArrayList<>();
    ArrayList<String> monitoredUuids= new ArrayList<>();
    // Map to track the distances of the beacons and apply smoothing to reduce noise.
    HashMap<String, Double> smoothedDistances = new HashMap<String,Double>();
    /**
     * Weight of the running sum in processBeacon. With 3.0, each step keeps two thirds of the old
     * total and adds the new distance.
     */
    double smoothingFactor= 3.0;
    Listener listener= null;
    boolean started= false;
    BluetoothAdapter bluetoothAdapter= null;
    BluetoothLeScanner leScanner= null;
    Context context= null;
    boolean ranging= false;
    /**
     * Guards reads and writes of ranging. Scan callbacks and public calls may arrive on different
     * threads.
     */
    Object lock= new Object();

    /**
     * Bound to the context's main looper, so stopRangingTask and the delayed Bluetooth re-enable
     * both run on the main thread.
     */
    Handler handler= null;

    boolean firstPass= false;
    boolean initialPassDone= false;





    // Set while a request to enable Bluetooth is pending.
    private static boolean enableRequested= false;



    /**
     * With progress true, this fires the system enable-Bluetooth request. Otherwise it marks the
     * user as asked and only shows an informational dialog.
     */
    public static void ensureBluetoothReady(Activity activity,boolean progress) {
        if (progress) {
            requestBluetoothEnable(activity);
        }
        else {
            saveBluetoothPrompted(activity, true);

            DialogHelper.showDialog(activity, StringIds.bluetoothDialogTitle, StringIds.bluetoothDialogMessage,StringIds.bluetoothDialogButton,null);

        }
    }

    private static boolean prefsLoaded= false;
    private static boolean gpsPromptShown= false;
    /**
     * Static time of the last scan failure acted on. The receiver ignores further failures that
     * arrive within 5000 ms of it.
     */
    static Date lastScanErrorDate= null;


    /**
     * Callbacks are made on whatever thread delivers the scan result or broadcast. The distance in
     * onRangeUpdate is round(1000 * total / smoothingFactor).
     */
    public interface Listener {
        void onScanFailed(int errorCode);
        void onBluetoothOff();
        void onRangeUpdate(String uuid, String mac, long distance, long rssi);
        void onBeaconMessage(BeaconMessageInfo messageInfo);
        void onDevicesLost(Set<String> excluded);
        void onBeaconLost(String uuid);
    }






    /**
     * Posted by restartRanging to end the scan after scanPeriod. It passes the live key set of
     * smoothedDistances, meaning every key seen so far, to onDevicesLost.
     */
    private Runnable stopRangingTask= new Runnable() {
        @Override
        public void run() {
            logger.info("call stopranging from delayed");
            stopRanging();
            if (listener != null)
                listener.onDevicesLost(smoothedDistances.keySet());
        }
    };


    /**
     * For useMeters, txPower is first lowered by 41. For example, txPower -59 becomes -100, and
     * rssi -70 gives ratio 0.7, so 0.7^10 ≈ 0.0282 and the result is ≈ 0.00706. With rssi -100 the
     * ratio is 1, which takes the power-law branch: 0.89976 + 0.111 = 1.01076, then divided by 4
     * gives ≈ 0.2527.
     */
    public static double calculateDistance(int txPower, double rssi, boolean useMeters) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine distance, return -1.
        }

        if (!useMeters) {
            double ratio = rssi * 1.0 / txPower;
            double conv;
            if (ratio < 1.0) {
                conv = Math.pow(ratio, 10);
            } else {
                conv = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            }
            return conv / 4;

        } else {
            txPower -= 41;
            double ratio = rssi * 1.0 / txPower;

            double conv;
            if (ratio < 1.0) {
                conv = Math.pow(ratio, 10);
            } else {
                conv = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            }
            return conv / 4;

        }
    }

    private void processBeacon(UidFrame uidFrame, String key, int txPower, int rssi, String address) {

        if (key == null) {
            return;
        }

        // Always uses the meters variant of calculateDistance.
        double regionDistance = calculateDistance(txPower, rssi, true);

        // An unseen key starts from 1.0 rather than 0, so its first reported value includes that
        // seed.
        double total = 0;
        if (smoothedDistances.containsKey(key)) {
            total= smoothedDistances.get(key);
        }
        else {
            total= 1.0;
        }

        // Running sum with decay 1 - 1/smoothingFactor. At steady distance d, total converges to d
        // * smoothingFactor, so the reported 1000 * total / smoothingFactor tends to 1000 * d. For
        // a first sample of d = 0.25 with factor 3: total = 1 - 1/3 + 0.25 ≈ 0.9167, which is
        // reported as 306.
        total = (total - (total / smoothingFactor)) + regionDistance;


        // While firstPass is set, only the first result after stopRanging cleared initialPassDone
        // is reported. Matching is against uuids in upper case, so that list must hold upper-case
        // entries.
        if (firstPass) {
            if (!initialPassDone && listener != null && uuids.contains(key.toUpperCase()))
                listener.onRangeUpdate(key.toUpperCase(), address, Math.round(1000.0 * total / smoothingFactor), rssi);

            initialPassDone= true;
        }
        else {
            if (listener != null && uuids.contains(key.toUpperCase()))
                listener.onRangeUpdate(key.toUpperCase(), address, Math.round(1000.0 * total / smoothingFactor), rssi);

        }
        smoothedDistances.remove(key);
        smoothedDistances.put(key, total);

        // Priority matching uses the UID frame's namespace, not the key. Monitored matching below
        // uses the key, and uidFrame can still be null there when the key came from a TLM or URL
        // frame.
        if (uidFrame != null) {
            if (priorityUuids.contains(uidFrame.getNamespace().toUpperCase())) {
                if (listener != null)
                    listener.onBeaconMessage(new BeaconMessageInfo(address, uidFrame));
            }
        }

        if (monitoredUuids.contains(key.toUpperCase())) {
            if (listener != null)
                listener.onBeaconMessage(new BeaconMessageInfo(address, uidFrame));
        }

        // While ranging the beacon stays in range; a result that comes after ranging stopped marks
        // it lost.
        synchronized (lock) {
            if (ranging) {
                return;
            }
        }

        if (listener != null)
            listener.onBeaconLost(key.toUpperCase());

    }

    private void handleScanRecord(BluetoothDevice device, int rssi, byte[] scanRecordBytes) {
        try {


            // uidFrame carries over between frames of the same record, so a TLM or URL frame
            // parsed after a UID frame is processed with that UID frame. A TLM or URL frame that
            // comes first gets null.
            List<BeaconFrame> beaconFrames= BeaconParser.getInstance().parse(scanRecordBytes);
            String address= device.getAddress();
            UidFrame uidFrame= null;

            for (BeaconFrame frame : beaconFrames) {

                if (frame instanceof TlmFrame) {
                    TlmFrame nonStandardFrame= (TlmFrame)frame;
                    String key= nonStandardFrame.getUuid().toString().toUpperCase();
                    processBeacon(uidFrame, key, nonStandardFrame.getTxPower(), rssi, address);
                }
                else if (frame instanceof EddystoneFrame) {
                    if (frame instanceof UidFrame) {
                        uidFrame= (UidFrame) frame;
                        String key = uidFrame.getId().toUpperCase();
                        processBeacon(uidFrame, key, uidFrame.getTxPower(), rssi, address);
                    }
                    else if (frame instanceof UrlFrame) {
                        UrlFrame urlFrame= (UrlFrame)frame;
                        int ranging = urlFrame.getTxPower();
                        urlFrame.getUrl();
                        // URL frames use their id as the key without upper-casing it.
                        // processBeacon upper-cases it only for list lookups, so it is stored in
                        // smoothedDistances as given.
                        processBeacon(uidFrame, urlFrame.getId(), ranging, rssi, address);
                    }
                }



            }



        }
        catch (Exception e) {
            Log.e(TAG, "onLeScan error: "+e.toString());

        }
    }




    private ScanCallback scanCallback= new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (results != null) {
                for (ScanResult result : results) {
                    handleScanRecord(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }
            }

            lastScanTimeMillis.set(System.currentTimeMillis());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);

            Intent intent= new Intent("onScanFailed");
            intent.putExtra("errorCode", errorCode);
            if (broadcastManager != null)
                broadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            if (result != null) {
                handleScanRecord(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
            lastScanTimeMillis.set(System.currentTimeMillis());
        }
    };




    /**
     * Resolves the scanner lazily and keeps it once found. checkAdapter is called non-verbose
     * here, so it never prompts, but it may still open location settings once. It returns false
     * when Bluetooth is missing, off or lacks permission.
     */
    private boolean initLeScanner() {
        try {
            if (leScanner == null) {
                bluetoothAdapter= checkAdapter(context, false, false);
                if (bluetoothAdapter != null) {
                    leScanner= bluetoothAdapter.getBluetoothLeScanner();
                }
            }

        }catch (Exception exception){
            exception.printStackTrace();
        }
        return (leScanner != null);
    }


    /**
     * Turns the adapter off, then back on 1000 ms later via the handler. The finally clears
     * cycling even if enable throws. With no adapter, nothing is toggled and cycling stays true.
     */
    private void powerCycleBluetooth() {
        logger.info("Power cycling bluetooth");

        logger.info("Turning Bluetooth off.");
        if (listener != null)
            listener.onBluetoothOff();

        cycling.set(true);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logger.info("Turning Bluetooth back on.");
                    try {
                        if (bluetoothAdapter != null) {
                            bluetoothAdapter.enable();
                        }
                    }
                    finally {
                        cycling.set(false);
                    }
                }
            }, 1000);
        }
        else {
            logger.info("Cannot cycle bluetooth.  Manager is null.");
        }
    }




    public boolean isCycling() {
        return cycling.get();
    }


    /**
     * Cycles only if 60000 ms have passed since the last scan result or the last allowed cycle.
     * The timestamp is set before cycling so a burst of failures triggers at most one cycle.
     */
    private boolean cycleBluetoothIfAllowed() {
        long delta= System.currentTimeMillis() - lastScanTimeMillis.get();
        if (delta < 60000) {
            logger.debug("Not cycling bluetooth because we just did so " + delta + " milliseconds ago.");
            return false;
        }
        else {
            lastScanTimeMillis.set(System.currentTimeMillis());
        }

        powerCycleBluetooth();
        return true;
    }



    /**
     * Unlike cycleBluetoothIfAllowed, this ignores the one-minute gap and only checks that no
     * cycle is in progress.
     */
    public void cycleBluetoothIfIdle() {
        if (!isCycling()) {
            powerCycleBluetooth();
        }
    }



    public static void clearBluetoothPrompt(Context context) {
        saveBluetoothPrompted(context, false);
    }





    /**
     * True only when the adapter is usable per checkAdapter and the headset profile reports
     * connected.
     */
    public static boolean isBluetoothConnected(Activity activity) {
        BluetoothAdapter adapter= checkAdapter(activity, false, false);
        return isProfileConnected(adapter);
    }


    public BeaconScanner(Context context, Listener listener, int scanPeriod, Looper looper, ArrayList<String> priorityUuids, ArrayList<String> monitoredUuids) {
        // setup with a callback for receiving advertisements per ranged uuid
        this.scanPeriod= scanPeriod;
        this.listener= listener;
        this.context= context;
        // May leave leScanner null if Bluetooth is off or not permitted. startRanging retries
        // through initLeScanner.
        initLeScanner();
        this.handler= new Handler(context.getMainLooper());

        // Empty or null lists keep the default empty lists, so priority and monitored matching
        // simply never fire.
        if (priorityUuids != null && priorityUuids.size() > 0) {
            this.priorityUuids = priorityUuids;
        }

        if (monitoredUuids != null && monitoredUuids.size() > 0) {
            this.monitoredUuids = monitoredUuids;
        }



        broadcastManager= LocalBroadcastManager.getInstance(context);
        eventReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action= intent.getAction();
                if (action != null) {
                    if (action.equalsIgnoreCase("onScanFailed")) {
                        int errorCode= intent.getIntExtra("errorCode", -1);
                        Date now= new Date();
                        // Failures within 5000 ms of the last handled one are ignored entirely,
                        // not even logged.
                        if (lastScanErrorDate == null || now.getTime() - lastScanErrorDate.getTime() > 5000l) {
                            lastScanErrorDate= now;
                            logger.info("[mBluetoothEventReceiver] Detected SCAN_FAILED error code: " + errorCode);
                            // Only these two codes trigger a power cycle and onScanFailed. All
                            // other codes are only logged.
                            if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED ||
                                    errorCode == ScanCallback.SCAN_FAILED_INTERNAL_ERROR) {
                                cycleBluetoothIfAllowed();
                                if (listener != null) {
                                    listener.onScanFailed(errorCode);
                                }

                            }
                        }
                    }
                    else {
                        logger.debug("[mBluetoothEventReceiver] Unknown event.");
                    }
                }
            }
        };

        if (broadcastManager != null) {
            broadcastManager.registerReceiver(eventReceiver, new IntentFilter("onScanFailed"));
        }
    }


    /**
     * Both lists are sorted in place before comparing, so this reorders this.uuids and the
     * caller's list. Two nulls are equal, and one null is unequal.
     */
    private boolean sameUuids(List<String> a, List<String> b) {
        if (a == null && b == null) {
            return true;
        }
        if ((a == null && b != null) || (a != null && b == null) || a.size() != b.size()) {
            return  false;
        }
        Collections.sort(a);
        Collections.sort(b);
        return a.equals(b);
    }


    /**
     * With doRangeDelta, the old scan is stopped first, and a new one starts only when the new
     * list is non-empty. The passed list itself is stored, so later changes by the caller affect
     * matching.
     */
    public void setUuids(ArrayList<String> uuids, boolean doRangeDelta) {
        String debugUuids= "";
        if (uuids != null) {
            for (String uuid : uuids) {
                debugUuids= debugUuids+uuid+", ";
            }
        }
        logger.info("[setData] uuids: "+debugUuids+" startRanging: "+doRangeDelta);
        if (doRangeDelta) {
            stopRanging();
        }
        this.uuids= (uuids == null ? new ArrayList<String>() : uuids);
        if (doRangeDelta && this.uuids.size() > 0) {
            restartRanging();
        }
    }

    /**
     * Used as the request code for both the enable-Bluetooth intent and the permission request, so
     * results for both arrive under 1201.
     */
    public static final int REQUEST_ENABLE_BT = 1201;




    /**
     * Returns null for a null context. Otherwise it asks the system BluetoothManager for the
     * default adapter.
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        if (context == null) {
            return null;
        }
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter();
    }

    /**
     * Returns null when the adapter is missing, disabled or lacks scan permissions. In the
     * location-off case it still returns the adapter. Prompts run only when isVerbose is set, no
     * enable request is pending, and the user has not been asked before; onlyShowWarningDialog
     * ignores the stored flag.
     */
    public static BluetoothAdapter checkAdapter(Context context, boolean isVerbose, boolean onlyShowWarningDialog) {

        BluetoothAdapter adapter= getBluetoothAdapter(context);

        SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(context);
        boolean workflow_completed = settings.getBoolean("USER_ALREADY_ASKED_FOR_ENABLING_BT", false) && !onlyShowWarningDialog;
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //BT启用步骤
        boolean askForSteps= (!workflow_completed && isVerbose && !enableRequested);

        if (adapter == null) {
            logger.info("This device does not support BT");
            Log.i(TAG, "This device does not support BT");
        }
        else if (!adapter.isEnabled()) {
            logger.info("BT is not enabled");
            if (askForSteps) {

                if (context instanceof Activity) {

                    if (!BeaconScanner.hasScanPermissions(context)) {
                        BeaconScanner.requestScanPermissions(context);
                    }
                    else {
                        BeaconScanner.requestBluetoothEnable(((Activity)context));
                    }

                }
                else {
                    // Asking for enable needs an Activity for startActivityForResult, so a plain
                    // Context fails loudly here.
                    throw new RuntimeException("context MUST BE of type Activity if you want to ask for bluetooth enable");
                }
            }
            adapter= null;
        }
        else if (!BeaconScanner.hasScanPermissions(context)) {
            logger.info("BT rights have not been granted");

            if (askForSteps) {
                BeaconScanner.requestScanPermissions(context);
            }
            adapter= null;
        }

        else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !gpsPromptShown) {
            //GPS_PROVIDER定位         启用
            logger.info("GPS_PROVIDER is not enabled");
            // Static gpsPromptShown limits this to once per process, whatever isVerbose is.
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            gpsPromptShown= true;
        }

        return adapter;

    }



    private static boolean isProfileConnected(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled() && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    public static boolean hasScanPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12
            // to be able to start a discovery or scan for BLE devices, we must have BLUETOOTH_SCAN
            // and BLUETOOTH_CONNECT permission.
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        else {
            // Before Android 12, no runtime Bluetooth scan permission is checked, so this always
            // passes.
            return true;
        }

    }



    /**
     * Sets enableRequested so checkAdapter does not prompt again until onBluetoothEnabled clears
     * it.
     */
    private static void requestBluetoothEnable(Activity context) {
        enableRequested= true;
        saveBluetoothPrompted(context, true);
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        context.startActivityForResult(enableBtIntent, BeaconScanner.REQUEST_ENABLE_BT);
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here.
     */
    private static void requestScanPermissions(Context context) {
        ActivityCompat.requestPermissions(((Activity) context), new String[]{ Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT }, REQUEST_ENABLE_BT);
    }



    public static void saveBluetoothPrompted(Context context, boolean cue) {
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("USER_ALREADY_ASKED_FOR_ENABLING_BT", cue);
        // apply writes asynchronously; the in-memory value is visible to the next read at once.
        editor.apply();
    }


    /**
     * Clears the pending-request flag so a later verbose checkAdapter may prompt again.
     */
    public static void onBluetoothEnabled(Context context, int mgr) {
        saveBluetoothPrompted(context, true);
        enableRequested= false;
    }



    /**
     * ranging is set inside the lock before the scan starts, so a second caller returns at once.
     * After a startScan exception, ranging is cleared.
     */
    public void startRanging() {
        logger.info("tryStartRanging");
        synchronized (lock) {
            if (ranging) {
                return;
            }
            else {
                ranging= initLeScanner();
                if (!ranging) {
                    return;
                }
            }
        }

        logger.info("start ranging");

        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(EDDYSTONE_SERVICE_UUID).setServiceData(EDDYSTONE_SERVICE_UUID, serviceDataValue, serviceDataMask).build();

        // the filter above is built but not used; the scan runs without filters
        final List<ScanFilter> filters = new ArrayList<ScanFilter>();

        // A report delay of 0 delivers each result through onScanResult rather than in batches.
        // CALLBACK_TYPE_ALL_MATCHES reports every advertisement, not just the first sighting.
        ScanSettings settings= new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setReportDelay(0L)
                .build();

        // Start ranging
        try {
            leScanner.startScan(filters, settings, scanCallback);
        }
        catch (Exception e) {
            logger.error(e.toString());
            synchronized (lock) {
                ranging = false;
                if (!ranging) {
                    return;
                }
            }

        }
    }

    // returns true if ranging is active for the same UUID list
    public boolean isRangingUuids(ArrayList<String> uuids) {
        // The comparison runs outside the lock; only the read of ranging is synchronized.
        boolean same = sameUuids(this.uuids,uuids);
        synchronized (lock) {
            return same && ranging;
        }
    }

    public void restartRanging() {
    // start ranging for a scan period and stop ranging
        try {
            // Skips starting, and scheduling another stop, when a scan for the same list is
            // already running. This keeps duplicate stopRangingTask posts from piling up.
            if (!isRangingUuids(this.uuids)) {
                startRanging();
                handler.postDelayed(stopRangingTask, scanPeriod ); // ranging for a period of second, then stop ranging.
            }
        }
        catch (Exception e)
        {
            Log.e("Exception", e.toString());
        }
    }

    // This stops the scan and sets ranging=false
    public void stopRanging() {
        logger.info("tryStopRanging");
        // These flags are reset even when no scan is running, so the next firstPass cycle reports
        // again.
        firstPass= false;
        initialPassDone= false;
        synchronized (lock) {
            if (!ranging) {
                return;
            }
        }


        // Removes a pending timed stop so it cannot end a later scan early.
        handler.removeCallbacks(stopRangingTask);


        if (leScanner != null) {
            try {
                this.leScanner.stopScan(scanCallback);
                // Flushes results still queued in the controller after the scan has stopped. Those
                // results then reach processBeacon with ranging still true, since it is cleared
                // just below.
                this.leScanner.flushPendingScanResults(scanCallback);
                logger.info("stopRanging");
            }
            catch (Exception e) {
                logger.error(e.toString());
            }
        }
        synchronized (lock) {
            ranging= false;
        }
    }


    LocalBroadcastManager broadcastManager;
    BroadcastReceiver eventReceiver;


    /**
     * After this, scan failures are no longer relayed or acted on. A second call does nothing.
     */
    public void unregisterReceiver() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(eventReceiver);
        }
        eventReceiver= null;
        broadcastManager= null;
    }
}
