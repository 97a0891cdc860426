/*
 * Controls Bluetooth LE devices listed by setCarData, from beacon ranging through to command
 * replies, and reports every change to one static ServiceListener. BeaconScanner range reports
 * fill in each device's MAC address and distance. A device in range is then connected, either
 * right away or only when sendCommand asks for it. Each connection is a Link that owns one GATT
 * client and at most one pending Command. The Link becomes ready only after connect, an optional
 * MTU request, service discovery and enabling notifications on TX. Writes go out in 20-byte
 * chunks, and newline-ended notifications are put back together into replies. Shared maps are
 * guarded by lock, and GATT callbacks hand their work to the main-looper handler.
 */
package pl.cysavo.pda.android.shared.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;

import app.beacon.scan.BeaconScanner;
import app.beacon.scan.InputStateParser;
import app.beacon.scan.TimeUtils;
import app.codec.AesCrypto;
import base.BaseApplication;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.BTInputStateData;
import pl.garbevio.m.comboclientmobile.model.BeaconMessageInfo;

/**
 * Bluetooth LE control of the vehicle locks and the coffee machines. The devices set by
 * setCarData are ranged by their beacon UUID (BeaconScanner); a device in range is connected as a
 * GATT client. Commands are written, AES encrypted with the device key and prefixed with the time
 * in seconds ("&lt;seconds&gt; CMD"), to the RX characteristic (notify + write) of the device; the
 * replies come as notifications of the TX characteristic, hex text ended by a new line. Replies
 * with the "BS" marker are input states. The service has one static listener, the screen shown.
 */
public class BTCarControlService extends Service implements BeaconScanner.Listener {
    private static final Logger logger = BaseApplication.getInstance().getLogger();
    /**
     * Ranging period in milliseconds handed to BeaconScanner; isSensorActive also uses twice this
     * value (20000 ms) as the freshness limit of a beacon reading.
     */
    private static final int SCAN_PERIOD = 10000;
    /**
     * Largest payload of one RX write; for example, a 44-byte value goes out as chunks of 20, 20
     * and 4 bytes.
     */
    private static final int CHUNK_SIZE = 20;
    /**
     * Descriptor looked up on the TX characteristic; writing ENABLE_NOTIFICATION_VALUE to it is
     * the last step before a link becomes ready.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public enum CommandType {
        /** text command of the lock ("CU1", "CL", "BTR 1" ...), encrypted with the device key */
        DeviceCommand,
        /** JSON request to the coffee machine gateway, encrypted with the device key */
        CoffeeMachineCommand,
        /** command prepared by the server (e.g. a beacon key), written as it is */
        ServerCommand
    }

    /**
     * Coarse state shown to callers: Scanning while ranging, GattClient while a connect is under
     * way, Connected once a link is ready, Idle when disabled or nothing is set, Stopped after
     * onDestroy.
     */
    public enum ServiceState {
        Idle,
        Scanning,
        GattClient,
        Connected,
        Stopped
    }

    /** true: the device accepted the command, false: it refused it or it could not be sent, null: no answer in time */
    public interface ResultCallback {
        void onResult(Boolean result);
    }

    /** For JSON exchanges: each reply (null on time out) is handed over; true ends the exchange. */
    public interface CommandCallback {
        void onNoBeaconError();

        boolean parseJsonAndDetermineIfCanDisconnect(String jsonData);
    }

    /**
     * Every callback is made on the thread that triggers it, mostly the main looper, because GATT
     * events are posted to handler first.
     */
    public interface ServiceListener {
        void onServiceAvailable(BTCarControlService service);

        void onConnectionChanged(boolean connected);

        void onModeChanged(boolean conditionSatisfied);

        void onDataChanged(BTCarControlServiceData current, ArrayList<BTCarControlServiceData> data, boolean available);

        void onInputState(BTInputStateData state);

        void onStopped();

        void onError(int errorCode, String errorText);

        void onIdle();

        void onDeviceName(String name);

        void onEvent(int eventCode);

        void onReadyChanged(boolean limitReached);

        void onStatusMessage(String status);

        void onInfoMessage(String status);

        void onWarningMessage(String status);

        /**
         * The second list carries the object ids of the devices in the first list, matched by
         * index.
         */
        void onObjectsInRange(ArrayList<String> objs, ArrayList<Integer> objDistances);

        void onInputPressed(int inputId, boolean released);
    }

    /**
     * Static, so a screen can register before the service exists; setListener and onCreate each
     * call onServiceAvailable, so the order of the two does not matter.
     */
    private static ServiceListener listener = null;
    /**
     * Cleared in onDestroy only if it still points to this object, so a newer instance that was
     * created meanwhile is kept.
     */
    private static BTCarControlService instance = null;

    /**
     * Guards cars, monitoredUuids, links and inputStates, which are touched from scanner
     * callbacks, GATT binder threads and the main looper.
     */
    private final Object lock = new Object();
    private Handler handler;
    private BeaconScanner scanner;
    /**
     * Replaced as a whole by setCarData, never edited in place, so loops that run under lock see a
     * consistent list.
     */
    private ArrayList<BTCarControlServiceData> cars = new ArrayList<>();
    private ArrayList<String> monitoredUuids = new ArrayList<>();
    /**
     * At most one Link per object id; connect inserts before the GATT connect starts, so an
     * auto-connect from onRangeUpdate is not repeated while the first one is pending.
     */
    private final HashMap<Integer, Link> links = new HashMap<>();
    /**
     * Filled only by replies that carry the "BS" marker; an entry is never removed here, so
     * isInputActive stays true once a state has arrived.
     */
    private final HashMap<Integer, BTInputStateData> inputStates = new HashMap<>();
    /**
     * Turned on and off by setEnabled; while false, range reports update distances but open no
     * connection and setCarData does not change the scanned UUIDs.
     */
    private boolean enabled = true;
    private boolean stopped = false;
    private ServiceState serviceState = ServiceState.Idle;

    /** One GATT connection to a device, with the command waiting for its answer. */
    private class Link {
        /**
         * Kept for the life of the link, so replies and input states are stored on the same device
         * object that the caller set.
         */
        final BTCarControlServiceData data;
        BluetoothGatt gatt;
        /**
         * Set together with tx only when the link becomes ready; write fails the command while rx
         * is still null.
         */
        BluetoothGattCharacteristic rx;
        BluetoothGattCharacteristic tx;
        /**
         * True from the ready runnable in onServicesDiscovered until closeLink; isConnected and
         * sendCommand use it to tell whether a write can go out now.
         */
        boolean ready = false;
        /**
         * Collects notification parts until one of them contains a newline; any newlines are
         * removed before the text is appended.
         */
        final StringBuilder receiveBuffer = new StringBuilder();
        /**
         * Chunks still to be written for the current command; each completed characteristic write
         * sends the next one.
         */
        final ArrayList<byte[]> chunks = new ArrayList<>();
        /**
         * The one command waiting for a reply; a new sendCommand fails the old one with false
         * before replacing it.
         */
        Command command;

        Link(BTCarControlServiceData data) {
            this.data = data;
        }
    }

    /**
     * Its timeout is armed as soon as it is built, so timeoutMillis also covers connecting and
     * service discovery when the link is not ready yet.
     */
    private class Command {
        final String text;
        final CommandType type;
        final ResultCallback resultCallback;
        final CommandCallback commandCallback;
        final Runnable timeout;

        Command(String text, CommandType type, int timeoutMillis, final int objId, ResultCallback resultCallback, CommandCallback commandCallback) {
            this.text = text;
            this.type = type;
            this.resultCallback = resultCallback;
            this.commandCallback = commandCallback;
            this.timeout = new Runnable() {
                @Override
                public void run() {
                    onCommandTimeout(objId, Command.this);
                }
            };
            // finishCommand cancels this runnable; if it runs, onCommandTimeout reports null as
            // the result.
            handler.postDelayed(timeout, timeoutMillis);
        }
    }

    public static void setListener(ServiceListener serviceListener) {
        listener = serviceListener;
        if (serviceListener != null && instance != null && !instance.stopped) {
            serviceListener.onServiceAvailable(instance);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every posted GATT result, timeout and listener update runs on the main looper, which
        // keeps Link fields from being changed by two posted tasks at once.
        handler = new Handler(Looper.getMainLooper());
        scanner = new BeaconScanner(this, this, SCAN_PERIOD, getMainLooper(), null, null);
        instance = this;
        logger.info("BTCarControlService created");
        if (listener != null) {
            listener.onServiceAvailable(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system once killed; a restart has to come from an explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Set before the links are closed, so late disconnect tasks report the state as Stopped
        // instead of Scanning.
        stopped = true;
        serviceState = ServiceState.Stopped;
        scanner.stopRanging();
        scanner.unregisterReceiver();
        disconnectAll();
        if (instance == this) {
            instance = null;
        }
        logger.info("BTCarControlService destroyed");
        if (listener != null) {
            listener.onStopped();
        }
        super.onDestroy();
    }

    /**
     * Both conditions are needed: a stopped service stays not running even when still enabled.
     */
    public boolean isRunning() {
        return !stopped && enabled;
    }

    public boolean isStopped() {
        return stopped;
    }

    public ServiceState getServiceState() {
        return serviceState;
    }

    /**
     * True when any link is ready, which may be a different device from the one reported as
     * nearest.
     */
    public boolean isConnected() {
        synchronized (lock) {
            for (Link link : links.values()) {
                if (link.ready) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isConnected(int objId) {
        synchronized (lock) {
            Link link = links.get(objId);
            return link != null && link.ready;
        }
    }

    /**
     * Disabling also clears every link, which fails any pending commands with false; re-enabling
     * only restarts ranging, and connections come back from later range reports.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            startRanging();
        } else {
            scanner.stopRanging();
            disconnectAll();
            serviceState = ServiceState.Idle;
        }
        if (listener != null) {
            listener.onModeChanged(enabled);
        }
    }

    /** Ranges again and reports the current state to the listener. */
    public void refresh() {
        if (enabled) {
            startRanging();
        }
        notifyState();
    }

    /** The beacon of the object was seen in the last scan period. */
    public boolean isSensorActive(int objId) {
        // Example: with distance 3 and a reading 15000 ms old it is active; at 25000 ms old it is
        // not, because the limit is 2 × 10000 ms.
        BTCarControlServiceData data = findCar(objId);
        return data != null && data.lastBeaconResultDistance.get() >= 0
                && System.currentTimeMillis() - data.lastBeaconResultTimeStamp.get() <= 2L * SCAN_PERIOD;
    }

    /** An input state of the object came over Bluetooth. */
    public boolean isInputActive(int objId) {
        synchronized (lock) {
            return inputStates.containsKey(objId);
        }
    }

    public BTInputStateData getInputState(int objId) {
        synchronized (lock) {
            return inputStates.get(objId);
        }
    }

    /** Distance of the nearest ranged device, or -1 when none is in range. */
    public double getDistance() {
        // Returns the same kind of distance that BeaconScanner reports in onRangeUpdate; -1 here
        // matches the value onBeaconLost stores.
        BTCarControlServiceData nearest = nearestCar();
        return nearest != null ? nearest.lastBeaconResultDistance.get() : -1;
    }

    /**
     * Sets the devices to control. monitoredUuids are further beacons (e.g. parking beacons) that
     * are ranged too. reconnect closes the open connections first.
     */
    public void setCarData(ArrayList<BTCarControlServiceData> items, ArrayList<String> monitoredUuids, boolean reconnect) {
        // The caller's list is copied, so later changes to it do not reach cars; null is treated
        // as an empty list.
        ArrayList<BTCarControlServiceData> newCars = items != null ? new ArrayList<>(items) : new ArrayList<BTCarControlServiceData>();
        if (reconnect) {
            // Done outside lock because disconnectAll takes the lock itself; after it links is
            // empty, so the loop below has nothing to drop.
            disconnectAll();
        }
        synchronized (lock) {
            // connections to devices no longer listed are closed
            for (Integer objId : new ArrayList<>(links.keySet())) {
                // Without reconnect, links to devices that are still listed stay open; for
                // example, with links for 5 and 7 and new items 5 and 9, only the link of 7 is
                // closed.
                boolean kept = false;
                for (BTCarControlServiceData data : newCars) {
                    if (data.ObjId == objId) {
                        kept = true;
                        break;
                    }
                }
                if (!kept) {
                    closeLink(links.remove(objId));
                }
            }
            // The old device objects are dropped, but a kept link still points to its old data
            // object until it reconnects.
            cars = newCars;
            this.monitoredUuids = monitoredUuids != null ? new ArrayList<>(monitoredUuids) : new ArrayList<String>();
        }
        logger.info("setCarData: " + newCars.size() + " devices");
        if (enabled) {
            // Scanning is only claimed when there are devices; with only monitored UUIDs the state
            // is set to Idle even though ranging runs.
            scanner.setUuids(getUuids(), true);
            serviceState = newCars.isEmpty() ? ServiceState.Idle : ServiceState.Scanning;
        }
        notifyState();
    }

    /** Sends a device command to the connected device (or the first one set). */
    public void sendCommand(String command, int timeoutMillis, ResultCallback callback) {
        // The HashMap order decides which ready link is chosen when several are ready, so this
        // overload suits a single connected device.
        BTCarControlServiceData target = null;
        synchronized (lock) {
            for (Link link : links.values()) {
                if (link.ready) {
                    target = link.data;
                    break;
                }
            }
            // When nothing is connected, the first device set is used and sendCommand connects to
            // it on demand.
            if (target == null && !cars.isEmpty()) {
                target = cars.get(0);
            }
        }
        if (target == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        sendCommand(target.ObjId, command, timeoutMillis, CommandType.DeviceCommand, false, callback, null);
    }

    /**
     * Sends a command to the device of objId, connecting to it first if needed. reconnect closes
     * an open connection to it first, so the exchange starts on a new one.
     */
    public void sendCommand(int objId, String command, int timeoutMillis, CommandType type, boolean reconnect,
                            ResultCallback resultCallback, CommandCallback commandCallback) {
        // A device without a MAC address has not been ranged yet, so no connection can be made;
        // both callbacks are told of the failure.
        BTCarControlServiceData data = findCar(objId);
        if (data == null || data.MacAddress == null) {
            logger.info("sendCommand: no beacon of obj " + objId);
            if (commandCallback != null) {
                commandCallback.onNoBeaconError();
            }
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
            return;
        }
        Link link;
        synchronized (lock) {
            link = links.get(objId);
            // reconnect closes the existing link, which also fails its pending command with false
            // before a new link is made.
            if (link != null && reconnect) {
                closeLink(links.remove(objId));
                link = null;
            }
            // Only one command can wait per link, so a command that is still open fails with false
            // instead of getting the new command's reply.
            if (link != null && link.command != null) {
                finishCommand(link, link.command, false);
            }
        }
        if (link == null) {
            // connect returns null when Bluetooth is off, no adapter exists or getRemoteDevice
            // throws; only resultCallback hears of that failure.
            link = connect(data);
            if (link == null) {
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
                return;
            }
        }
        Command cmd = new Command(command, type, timeoutMillis, objId, resultCallback, commandCallback);
        synchronized (lock) {
            link.command = cmd;
            // If the link is not ready, the command waits on the link and the ready runnable in
            // onServicesDiscovered writes it.
            if (link.ready) {
                write(link, cmd);
            }
        }
    }

    // BeaconScanner.Listener

    @Override
    public void onScanFailed(int errorCode) {
        if (listener != null) {
            listener.onError(errorCode, "Bluetooth scan failed");
        }
    }

    @Override
    public void onBluetoothOff() {
        // Closing the links fails their pending commands with false; the ready flag is reported
        // false because the adapter is off.
        disconnectAll();
        serviceState = ServiceState.Idle;
        if (listener != null) {
            listener.onReadyChanged(false);
            listener.onConnectionChanged(false);
        }
    }

    @Override
    public void onRangeUpdate(String uuid, String mac, long distance, long rssi) {
        // Reports for UUIDs that are not a set device, such as monitored ones, change nothing.
        BTCarControlServiceData data = findCar(uuid);
        if (data == null) {
            return;
        }
        // The MAC address learned here is what connect and sendCommand need, so a device can only
        // be connected after its beacon has been ranged once.
        data.MacAddress = mac;
        data.lastBeaconResultDistance.set(distance);
        data.lastBeaconResultTimeStamp.set(System.currentTimeMillis());
        data.lastRSSI.set(rssi);
        // Listener updates are posted because this report may come from a thread other than the
        // main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportObjectsInRange();
                notifyState();
            }
        });
        // On-demand devices are only connected by sendCommand; others connect on the first range
        // report that finds no link for them.
        if (enabled && !data.BleConnectOnDemand) {
            synchronized (lock) {
                if (links.containsKey(data.ObjId)) {
                    return;
                }
            }
            connect(data);
        }
    }

    @Override
    public void onBeaconMessage(BeaconMessageInfo messageInfo) {
        logger.info("beacon message: " + messageInfo);
    }

    @Override
    public void onDevicesLost(Set<String> excluded) {
        // The lost set is not read; the list is rebuilt from the stored distances, which
        // onBeaconLost sets to -1.
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportObjectsInRange();
            }
        });
    }

    @Override
    public void onBeaconLost(String uuid) {
        BTCarControlServiceData data = findCar(uuid);
        if (data != null) {
            // -1 takes the device out of nearestCar and getDistance and lists it in
            // reportObjectsInRange.
            data.lastBeaconResultDistance.set(-1L);
            data.setLastStopRangingTimeStamp(System.currentTimeMillis());
        }
    }

    // internals

    private ArrayList<String> getUuids() {
        // Devices without a UUID, or marked as having no beacon, are not ranged and so can never
        // get a MAC address from the scanner.
        ArrayList<String> uuids = new ArrayList<>();
        synchronized (lock) {
            for (BTCarControlServiceData data : cars) {
                if (data.UUID != null && !data.isNoBeacon()) {
                    // the scanner matches upper-case UUIDs with dashes
                    uuids.add(data.getUUID().toString().toUpperCase());
                }
            }
            // Monitored UUIDs are added as given, without the upper-casing applied to device
            // UUIDs.
            uuids.addAll(monitoredUuids);
        }
        return uuids;
    }

    private void startRanging() {
        ArrayList<String> uuids = getUuids();
        // With nothing to range, the scanner and the state are left as they are.
        if (uuids.isEmpty()) {
            return;
        }
        // The UUID list is only reset when it differs, so refresh does not restart a scan that is
        // already running.
        if (!scanner.isRangingUuids(uuids)) {
            scanner.setUuids(uuids, true);
        }
        // Only Idle moves to Scanning; a GattClient or Connected state is kept.
        if (serviceState == ServiceState.Idle) {
            serviceState = ServiceState.Scanning;
        }
    }

    private BTCarControlServiceData findCar(int objId) {
        synchronized (lock) {
            for (BTCarControlServiceData data : cars) {
                if (data.ObjId == objId) {
                    return data;
                }
            }
        }
        return null;
    }

    private BTCarControlServiceData findCar(String uuid) {
        if (uuid == null) {
            return null;
        }
        // Dashes are dropped on both sides and case is ignored, so "abcd-ef01" matches a stored
        // "ABCDEF01".
        String wanted = uuid.replace("-", "");
        synchronized (lock) {
            for (BTCarControlServiceData data : cars) {
                if (data.UUID != null && data.UUID.replace("-", "").equalsIgnoreCase(wanted)) {
                    return data;
                }
            }
        }
        return null;
    }

    private BTCarControlServiceData nearestCar() {
        BTCarControlServiceData nearest = null;
        synchronized (lock) {
            for (BTCarControlServiceData data : cars) {
                long distance = data.lastBeaconResultDistance.get();
                // Distances below zero mean not ranged and are skipped; on a tie the first device
                // in the list wins.
                if (distance >= 0 && (nearest == null || distance < nearest.lastBeaconResultDistance.get())) {
                    nearest = data;
                }
            }
        }
        return nearest;
    }

    /** Reports the devices whose beacon is not ranged, which the screen checks against the GPS distance. */
    private void reportObjectsInRange() {
        ArrayList<String> uuids = new ArrayList<>();
        ArrayList<Integer> objIds = new ArrayList<>();
        synchronized (lock) {
            for (BTCarControlServiceData data : cars) {
                // Only devices whose beacon is not ranged at this moment are reported, including
                // those never ranged, which start with the stored distance of their data object.
                if (data.lastBeaconResultDistance.get() < 0) {
                    uuids.add(data.UUID);
                    objIds.add(data.ObjId);
                }
            }
        }
        if (listener != null) {
            // Called even when both lists are empty, so the screen can clear an earlier report.
            listener.onObjectsInRange(uuids, objIds);
        }
    }

    private void notifyState() {
        if (listener == null) {
            return;
        }
        ArrayList<BTCarControlServiceData> data;
        synchronized (lock) {
            data = new ArrayList<>(cars);
        }
        BTCarControlServiceData current = nearestCar();
        BluetoothAdapter adapter = BeaconScanner.getBluetoothAdapter(this);
        // Ready means the Bluetooth adapter is enabled; it does not depend on any device being
        // connected.
        listener.onReadyChanged(adapter != null && adapter.isEnabled());
        listener.onConnectionChanged(isConnected());
        // available is true only when the nearest device itself has a ready link.
        listener.onDataChanged(current, data, current != null && isConnected(current.ObjId));
    }

    private Link connect(BTCarControlServiceData data) {
        BluetoothAdapter adapter = BeaconScanner.getBluetoothAdapter(this);
        // Without an adapter, with Bluetooth off or before the MAC address is known, no link is
        // registered and null tells the caller that connecting failed.
        if (adapter == null || !adapter.isEnabled() || data.MacAddress == null) {
            return null;
        }
        final Link link = new Link(data);
        try {
            BluetoothDevice device = adapter.getRemoteDevice(data.MacAddress);
            // Registered before connectGatt so a second range report in the meantime does not
            // start another connection.
            synchronized (lock) {
                links.put(data.ObjId, link);
            }
            serviceState = ServiceState.GattClient;
            logger.info("connect to " + data.MacAddress + ", obj " + data.ObjId);
            // autoConnect false asks for a direct LE connection; the callback continues the setup
            // as soon as the state changes to connected.
            link.gatt = device.connectGatt(this, false, new LinkCallback(link), BluetoothDevice.TRANSPORT_LE);
        } catch (Exception e) {
            logger.error("connect failed: " + e);
            // The link is dropped again so a later range report or sendCommand can retry.
            synchronized (lock) {
                links.remove(data.ObjId);
            }
            return null;
        }
        return link;
    }

    private void closeLink(Link link) {
        if (link == null) {
            return;
        }
        // Cleared first so isConnected and a pending write no longer treat this link as usable.
        link.ready = false;
        // A closed link can no longer answer, so its command ends with false right away rather
        // than at the timeout.
        if (link.command != null) {
            finishCommand(link, link.command, false);
        }
        if (link.gatt != null) {
            try {
                // Both calls are needed: disconnect ends the connection and close frees the GATT
                // client; a disconnect callback may still arrive and is handled by object
                // identity.
                link.gatt.disconnect();
                link.gatt.close();
            } catch (Exception e) {
                logger.error(e.toString());
            }
        }
    }

    private void disconnectAll() {
        synchronized (lock) {
            for (Link link : links.values()) {
                closeLink(link);
            }
            // Cleared after the loop so closeLink does not change the map while it is being
            // iterated.
            links.clear();
        }
    }

    private void write(Link link, Command cmd) {
        String value;
        // Server commands are already in their final form and get neither a time prefix nor
        // encryption.
        if (cmd.type == CommandType.ServerCommand) {
            value = cmd.text;
        } else {
            // The device receives the current time in seconds, a space and the command text.
            String text = TimeUtils.currentTimeSeconds() + " " + cmd.text;
            byte[] key = link.data.EncryptionKey != null ? link.data.getEncryptionKey() : null;
            if (key != null) {
                // zero-pad the command to a whole number of 16-byte blocks
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                // Rounds up to a multiple of 16 and leaves zero bytes after the text; for example,
                // 14 bytes become 16 and 17 bytes become 32.
                byte[] buffered = new byte[((bytes.length + 15) / 16) * 16];
                ByteBuffer.wrap(buffered).put(bytes);
                value = AesCrypto.encrypt(buffered, key);
            } else {
                // Plain text ends with a newline, the same marker that ends a reply from the
                // device.
                value = text + "\n";
            }
        }
        // A failed encryption or a link without RX ends the command with false instead of waiting
        // for the timeout.
        if (value == null || link.rx == null) {
            finishCommand(link, cmd, false);
            return;
        }
        // The encrypted or plain value is sent as UTF-8 text, cut into pieces of at most
        // CHUNK_SIZE bytes.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        link.chunks.clear();
        for (int offset = 0; offset < bytes.length; offset += CHUNK_SIZE) {
            byte[] chunk = new byte[Math.min(CHUNK_SIZE, bytes.length - offset)];
            System.arraycopy(bytes, offset, chunk, 0, chunk.length);
            link.chunks.add(chunk);
        }
        // Only the first chunk is written here; onCharacteristicWrite sends each following one,
        // because a GATT client carries only one write at a time.
        writeNextChunk(link);
    }

    private void writeNextChunk(Link link) {
        // An empty list means the whole value has been sent; a link without gatt or rx has been
        // closed or is not set up.
        if (link.chunks.isEmpty() || link.gatt == null || link.rx == null) {
            return;
        }
        byte[] chunk = link.chunks.remove(0);
        link.rx.setValue(chunk);
        // When the stack refuses the write, the command fails with false and no further chunk is
        // sent.
        if (!link.gatt.writeCharacteristic(link.rx) && link.command != null) {
            finishCommand(link, link.command, false);
        }
    }

    private void onCommandTimeout(int objId, Command cmd) {
        Link link;
        synchronized (lock) {
            link = links.get(objId);
        }
        logger.info("command timeout: " + cmd.text);
        // The parser gets null to mark the time out; its return value is ignored because the
        // exchange ends anyway.
        if (cmd.commandCallback != null) {
            cmd.commandCallback.parseJsonAndDetermineIfCanDisconnect(null);
        }
        if (cmd.resultCallback != null) {
            // null, unlike false, tells the caller that the device gave no answer in time.
            cmd.resultCallback.onResult(null);
        }
        // The link is only touched when this command is still its current one; a command that was
        // already replaced or finished leaves the link alone.
        if (link != null && link.command == cmd) {
            link.command = null;
            // On-demand devices are disconnected after an unanswered command; other devices keep
            // their connection.
            if (link.data.BleConnectOnDemand) {
                synchronized (lock) {
                    closeLink(links.remove(objId));
                }
            }
        }
    }

    private void finishCommand(Link link, Command cmd, Boolean result) {
        // Cancelling the timeout keeps onCommandTimeout from reporting a second result for the
        // same command.
        handler.removeCallbacks(cmd.timeout);
        // Only clears the link's command if it is this one, so finishing an older command does not
        // drop a newer one.
        if (link.command == cmd) {
            link.command = null;
        }
        if (cmd.resultCallback != null) {
            cmd.resultCallback.onResult(result);
        }
    }

    /** A whole reply (decrypted) of the device. */
    private void onMessage(Link link, String message) {
        if (message == null) {
            return;
        }
        message = message.trim();
        logger.info("BT message from obj " + link.data.ObjId + ": " + message);
        // Replies with the "BS" marker are input states, pushed by the device on its own; they
        // never complete a waiting command.
        if (message.contains("BS")) {
            BTInputStateData state = InputStateParser.parseInputState(link.data, message);
            if (state != null) {
                link.data.setObjInputStateData(state);
                synchronized (lock) {
                    inputStates.put(link.data.ObjId, state);
                }
                if (listener != null) {
                    listener.onInputState(state);
                }
            }
            return;
        }
        // Every other reply is stored on the device, even when no command is waiting for it.
        link.data.setLastJsonString(message);
        Command cmd = link.command;
        if (cmd == null) {
            return;
        }
        if (cmd.commandCallback != null) {
            // The parser gets the text from the first '{' on; without a brace, indexOf gives -1
            // and the whole message is passed.
            String json = message.substring(Math.max(message.indexOf('{'), 0));
            // A JSON exchange can take several replies; the command stays open, with its timeout
            // running, until the parser returns true.
            if (cmd.commandCallback.parseJsonAndDetermineIfCanDisconnect(json)) {
                finishCommand(link, cmd, true);
                if (link.data.BleConnectOnDemand) {
                    synchronized (lock) {
                        closeLink(links.remove(link.data.ObjId));
                    }
                }
            }
        } else {
            // Without a parser, a reply counts as success unless it contains "ERR" in any case;
            // for example, "ok" gives true and "Err 2" gives false.
            finishCommand(link, cmd, !message.toUpperCase().contains("ERR"));
        }
    }

    private class LinkCallback extends BluetoothGattCallback {
        private final Link link;
        /**
         * Holds the ready step while the notification descriptor write is in flight; it is
         * accessed only from GATT callback threads.
         */
        private Runnable pendingReady;

        LinkCallback(Link link) {
            this.link = link;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                logger.info("GATT connected, obj " + link.data.ObjId);
                // For such devices the MTU request comes first, and onMtuChanged then starts
                // service discovery.
                if (link.data.requiresFastMTU) {
                    gatt.requestMtu(185);
                } else {
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                logger.info("GATT disconnected, obj " + link.data.ObjId + ", status " + status);
                synchronized (lock) {
                    // Removed only if the map still holds this link, so a late disconnect of an
                    // old link cannot drop a newer link for the same object.
                    if (links.get(link.data.ObjId) == link) {
                        links.remove(link.data.ObjId);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeLink(link);
                        // The state is worked out after this link is closed: Connected if another
                        // link is still ready, otherwise Stopped or Scanning.
                        serviceState = isConnected() ? ServiceState.Connected : (stopped ? ServiceState.Stopped : ServiceState.Scanning);
                        notifyState();
                    }
                });
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Discovery starts whatever the status, so a refused MTU request does not stop the
            // setup.
            gatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic rx = null;
            BluetoothGattCharacteristic tx = null;
            // as in the device screen: notify + write is RX (written by the app), notify only is TX
            for (BluetoothGattService service : gatt.getServices()) {
                // Within one service, the last notify+write characteristic is RX and the last
                // notify-only characteristic is TX.
                BluetoothGattCharacteristic serviceRx = null;
                BluetoothGattCharacteristic serviceTx = null;
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                            serviceRx = characteristic;
                        } else {
                            serviceTx = characteristic;
                        }
                    }
                }
                // A service counts only if it has both kinds; when several do, the last one found
                // is used.
                if (serviceRx != null && serviceTx != null) {
                    rx = serviceRx;
                    tx = serviceTx;
                }
            }
            // Without a matching pair, the link is dropped and closed on the main looper, which
            // fails any waiting command with false.
            if (rx == null || tx == null) {
                logger.error("no RX/TX characteristic, obj " + link.data.ObjId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (links.get(link.data.ObjId) == link) {
                                links.remove(link.data.ObjId);
                            }
                        }
                        closeLink(link);
                    }
                });
                return;
            }
            // Notifications are turned on locally first; the descriptor write below turns them on
            // at the device.
            gatt.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor descriptor = tx.getDescriptor(CLIENT_CONFIG);
            final BluetoothGattCharacteristic foundRx = rx;
            final BluetoothGattCharacteristic foundTx = tx;
            // Makes the link usable and writes a command that was waiting for the connection; it
            // always runs posted on the main looper.
            Runnable ready = new Runnable() {
                @Override
                public void run() {
                    link.rx = foundRx;
                    link.tx = foundTx;
                    link.ready = true;
                    serviceState = ServiceState.Connected;
                    notifyState();
                    if (link.command != null) {
                        write(link, link.command);
                    }
                }
            };
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // the link is ready once the notification descriptor is written; set before the
                // write, whose report may come before writeDescriptor returns
                pendingReady = ready;
                if (gatt.writeDescriptor(descriptor)) {
                    return;
                }
                pendingReady = null;
            }
            // Without the descriptor, or when its write cannot start, the link is made ready at
            // once.
            handler.post(ready);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Taken and cleared together, so a second descriptor report cannot make the link ready
            // twice; the write status is not checked.
            Runnable ready = pendingReady;
            pendingReady = null;
            if (ready != null) {
                handler.post(ready);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The next chunk is only sent after the stack reports the previous write, whatever its
            // status.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    writeNextChunk(link);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is read here on the callback thread and copied into a string before the
            // posted task runs, because the characteristic may be changed by later notifications.
            byte[] value = characteristic.getValue();
            if (value == null) {
                return;
            }
            final String part = new String(value, StandardCharsets.UTF_8);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    link.data.lastStateFromDeviceTimeStamp.set(System.currentTimeMillis());
                    // Each notification marks the time the device last sent data, even when it is
                    // only a part of a reply.
                    link.receiveBuffer.append(part.replace("\n", ""));
                    // A part without a newline only extends the buffer; the message is complete
                    // once a part contains one.
                    if (!part.contains("\n")) {
                        return;
                    }
                    String text = link.receiveBuffer.toString();
                    link.receiveBuffer.setLength(0);
                    // Devices with a key send hex text that is decrypted with the same key used by
                    // write; without a key the text is used as it came.
                    byte[] key = link.data.EncryptionKey != null ? link.data.getEncryptionKey() : null;
                    onMessage(link, key != null ? AesCrypto.decrypt(text, key) : text);
                }
            });
        }
    }
}
