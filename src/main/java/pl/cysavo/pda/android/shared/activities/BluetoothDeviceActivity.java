/*
 * Runs the screen that talks to one BLE device through a bound BleManager service. The activity
 * binds the service in setupContent. Once data sharing is ready, init fetches the object's input
 * map and encryption key, and the key callback starts the connect attempts. GATT events come back
 * as local broadcasts to gattReceiver. It builds per-service characteristic maps from discovered
 * services, reassembles notified text into messages and passes them to the abstract hooks.
 * Outgoing commands are padded, encrypted and written to the writable notify characteristic of the
 * service at serviceIndex, and a keep-alive command repeats every 10 seconds while connected.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.beacon.scan.BeaconScanner;
import app.beacon.scan.TimeUtils;
import app.beacons.SessionManager;
import app.codec.AesCrypto;
import app.codec.BleManager;
import callbacks.ResultCallback;
import pl.cysavo.pda.android.shared.data.ObjInputMapData;

public abstract class BluetoothDeviceActivity extends BaseComboActivity {

    private static final String TAG = "a";

    /**
     * Dispatches the broadcast actions listed in createGattIntentFilter. It is registered only
     * between onResume and onPause, so events sent while the activity is paused are not seen.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // The flag is set before the keep-alive is scheduled because scheduleKeepAlive
                // posts nothing unless connected is already true.
                connected = true;
                onConnectionChanged(true);
                scheduleKeepAlive();
                // A fresh buffer on every connect keeps leftover chunks of a message cut off by
                // the previous link from being prefixed to new data.
                receiveBuffer = new StringBuilder();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                connected = false;
                onConnectionChanged(false);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Rebuilds characteristicMaps from the services the BleManager reports for this
                // address; a null list leaves the old maps in place.
                discoverCharacteristics(bluetoothService.getServices(deviceAddress));
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // The source extra is the characteristic UUID string that onDataReceived matches
                // against the RX and TX entries of the current service map.
                onDataReceived(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA_SOURCE"),
                        intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
            } else if ("com.example.bluetooth.le.ACTION_OPERATION_STATE_CHANGED".equals(action)) {
                onOperationStateChanged(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
            } else if ("com.example.bluetooth.le.ACTION_READ_REMOTE_RSSI".equals(action)) {
                String extra = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                // The extra must be a decimal integer string; a missing or non-numeric value makes
                // parseInt throw NumberFormatException inside onReceive.
                double distance = BeaconScanner.calculateDistance(-60, Integer.parseInt(extra), false);
                onRssiRead(distance);
            }
        }
    };

    protected abstract void setupView(Bundle savedInstanceState);

    protected abstract void onConnected();

    protected abstract void onOperationStateChanged(String state);

    /**
     * Receives the hex encoding of the raw bytes of data arriving on the RX characteristic.
     */
    protected abstract void onRxMessage(String hexString);

    /**
     * Receives every message that onDataReceived gets with a null UUID, including sendEncrypted's
     * echo of each command and its encrypt-error text.
     */
    protected abstract void onError(String message);

    /**
     * Receives one complete message: decrypted text when a key is set, otherwise the raw text
     * including its newline.
     */
    protected abstract void onMessage(String message);

    protected abstract void onConnectionChanged(boolean connected);

    protected abstract void onRssiRead(double distance);

    protected String deviceName;
    protected String deviceAddress;
    /**
     * Position in characteristicMaps, which follows the order of the list returned by getServices.
     * It is -1 when the extra is missing, and sends and receives are then skipped.
     */
    protected int serviceIndex;
    protected BleManager bluetoothService;
    protected boolean connected = false;
    protected boolean initialized = false;

    protected String objName;
    protected int objId;
    /**
     * Key bytes decoded from the hex string fetched in init. While it is null, outgoing commands
     * are not written and incoming TX data is treated as plain text.
     */
    protected byte[] encryptionKey = null;
    /**
     * Holds TX chunks until a newline marks the end of a message.
     */
    private StringBuilder receiveBuffer = new StringBuilder();
    private Handler handler = null;

    protected ObjInputMapData objInputMap = null;


    /**
     * bluetoothService stays null until onServiceConnected runs, so the code that uses it checks
     * for null. If initialization fails, the activity finishes.
     */
    protected final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
            bluetoothService = ((BleManager.BleBinder) binder).getService();
            if (!bluetoothService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            bluetoothService = null;
        }
    };

    /**
     * Serializes sendEncrypted so the keep-alive and the command methods never build or write two
     * commands at once.
     */
    protected Object lock = new Object();

    /**
     * One map per discovered service, keyed CHARACTERISTIC_TX or CHARACTERISTIC_RX. It starts
     * empty, so sends are ignored until services are discovered.
     */
    protected ArrayList<HashMap<String, BluetoothGattCharacteristic>> characteristicMaps = new ArrayList<>();


    /**
     * Passes the device and object identity as extras read back in setupContent. The service index
     * is fixed at 2, the third service in discovery order.
     */
    public static void startDeviceActivity(Activity context, Class<? extends BluetoothDeviceActivity> activityClass, String deviceName, String deviceAddress, int objId, String objName) {
        final Intent intent = new Intent(context, activityClass);
        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(context).toBundle();
        intent.putExtra("DEVICE_NAME", deviceName);
        intent.putExtra("DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("SERVICE_INDEX", 2);
        intent.putExtra("OBJID", objId);
        intent.putExtra("OBJNAME", objName);
        context.startActivity(intent, bundle);
    }

    /**
     * Final so subclasses set up through setupView instead. The call order is extras, service
     * bind, view, handler, then init only when a session already exists.
     */
    @Override
    protected final void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        final Intent intent = getIntent();
        deviceName = intent.getStringExtra("DEVICE_NAME");
        deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
        serviceIndex = intent.getIntExtra("SERVICE_INDEX", -1);
        objId = intent.getIntExtra("OBJID", -1);
        objName = intent.getStringExtra("OBJNAME");

        Intent scheckInten = new Intent(this, BleManager.class);
        bindService(scheckInten, serviceConnection, BIND_AUTO_CREATE);

        setupView(savedInstanceState);
        // scheduleKeepAlive does nothing while handler is null, so keep-alives cannot start
        // before this line.
        handler = new Handler();
        if (SessionManager.getInstance().isLoggedIn()) {
            //this is already called after successfully sharing data
            init();
        }
    }

    /**
     * init ignores repeated calls, so this can follow the call from setupContent without fetching
     * twice. onConnected runs every time.
     */
    @Override
    protected void onSharingReady(boolean fromOffline) {
        init();
        onConnected();
    }

    /**
     * Guarded by initialized, which onDestroy clears. The input map and the key are fetched
     * independently, and objInputMap stays null if the first fetch fails.
     */
    protected void init() {
        if (initialized) return;
        initialized = true;
        SessionManager.getInstance().fetchInputMap(objId, new ResultCallback<ObjInputMapData>() {
            @Override
            public void onReady() {

            }

            @Override
            public void onSuccess(ObjInputMapData result) {
                objInputMap = result;
            }

            @Override
            public void onError(int errorCode) {

            }
        });

        SessionManager.getInstance().fetchEncryptionKey(objId, new ResultCallback<String>() {
            @Override
            public void onReady() {
                // Makes up to 10 connect requests 500 ms apart and stops early once the receiver
                // has set connected. With no bound service, no attempt is made.
                if (bluetoothService != null) {
                    int tryCount = 0;
                    while (tryCount < 10) {
                        if (!bluetoothService.isInitialized()) {
                            bluetoothService.initialize();
                        }
                        bluetoothService.connect(deviceAddress, false, false, false);
                        if (connected) {
                            break;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        tryCount++;
                    }
                    Log.d(TAG, "Connect request result=" + connected);
                }
            }

            @Override
            public void onSuccess(String value) {
                // A null value leaves encryptionKey unchanged, so commands stay unsent and TX data
                // stays plain.
                if (value != null) {
                    //encrypted commands are only being sent with encrypted mode on
                    encryptionKey = AesCrypto.hexToBytes(value);
                }
            }

            @Override
            public void onError(int code) {

            }
        });
    }

    /**
     * Routes by source. A null UUID goes to onError, RX data goes to onRxMessage as hex, and TX
     * data is buffered into messages. Any other UUID, or a null message, is dropped.
     */
    protected void onDataReceived(String uuid, String message) {
        if (message != null) {
            if (uuid == null) {
                onError(message);
            } else if (serviceIndex < 0 || serviceIndex >= characteristicMaps.size()) {
                // no service map at that index: nothing to match the uuid against
            } else if (characteristicMaps.get(serviceIndex).containsKey("CHARACTERISTIC_RX") && uuid.equals(characteristicMaps.get(serviceIndex).get("CHARACTERISTIC_RX").getUuid().toString())) {
                onRxMessage(AesCrypto.toHex(message.getBytes()));
            } else if (characteristicMaps.get(serviceIndex).containsKey("CHARACTERISTIC_TX") && uuid.equals(characteristicMaps.get(serviceIndex).get("CHARACTERISTIC_TX").getUuid().toString())) {
                // Encrypted mode strips every newline before appending, then decrypts the whole
                // buffer. For example, chunks "AB" and "CD\n" become "ABCD" and are decrypted
                // once. A decrypt failure reports "decrypt error" and discards the buffer.
                if (encryptionKey != null) {
                    boolean terminatorFound = false;
                    if (message.contains("\n")) {
                        terminatorFound = true;
                        message = message.replace("\n", "");
                    }

                    try {
                        receiveBuffer.append(message);
                        if (terminatorFound) {
                            onMessage(AesCrypto.decrypt(receiveBuffer.toString(), encryptionKey));
                            Log.d(TAG, "TxData: " + receiveBuffer.toString());
                            receiveBuffer = new StringBuilder();
                        }
                    } catch (Exception e) {
                        onMessage("decrypt error");
                        receiveBuffer = new StringBuilder();
                        e.printStackTrace();
                    }
                } else {
                    // Plain mode keeps the newline and may pass on text after it in the same
                    // chunk. For example, "AB" then "C\nD" delivers "ABC\nD".
                    receiveBuffer.append(message);
                    if (receiveBuffer.toString().contains("\n")) {
                        onMessage(receiveBuffer.toString());
                        receiveBuffer = new StringBuilder();
                    }
                }
            }
        }
    }

    /**
     * connected is cleared first, so a pending keep-alive task stops the chain when it next fires.
     * Clearing initialized lets init run again.
     */
    @Override
    protected void onDestroy() {
        connected = false;
        super.onDestroy();
        unbindService(serviceConnection);
        bluetoothService = null;
        initialized = false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(gattReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. On the first resume
        // the service is usually not bound yet, so no connect is attempted here.
        ContextCompat.registerReceiver(this, gattReceiver, createGattIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        if (bluetoothService != null) {
            if (!bluetoothService.isInitialized()) {
                bluetoothService.initialize();
            }
            boolean requestResult = bluetoothService.connect(deviceAddress, false, false, false);
            Log.d(TAG, "Connect request result=" + requestResult);
        }
    }

    /**
     * Each call posts one task 10 seconds ahead. The task sends "<seconds> KA" and posts the next
     * one, and the chain stops when connected, bluetoothService or handler fails its check at run
     * time.
     */
    private void scheduleKeepAlive() {
        if (connected && bluetoothService != null && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (connected && bluetoothService != null && handler != null) {
                        sendEncrypted(serviceIndex, TimeUtils.currentTimeSeconds() + " KA", encryptionKey);
                        scheduleKeepAlive();
                    }
                }
            }, 10000);
        }
    }

    protected static IntentFilter createGattIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_OPERATION_STATE_CHANGED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_READ_REMOTE_RSSI");
        return intentFilter;
    }

    /**
     * Runs only from the services-discovered broadcast and replaces the whole map list. It uses
     * bluetoothService without a null check.
     */
    protected void discoverCharacteristics(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        characteristicMaps = new ArrayList<>();
        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {

            final List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            final HashMap<String, BluetoothGattCharacteristic> currentCharaMap =
                    new HashMap<>();
            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                final int charaProp = gattCharacteristic.getProperties();
                String key = "";
                // A notify characteristic gets its notifications enabled and is keyed TX. The 100
                // ms sleep spaces these enable requests.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    key = "CHARACTERISTIC_TX";
                    bluetoothService.enableNotification(deviceAddress, gattCharacteristic, true);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "Thread interrupted: " + e.toString());
                    }
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    bluetoothService.enableAllNotifications(deviceAddress, gattCharacteristic, true);
                }
                // Only a characteristic that both notifies and accepts writes becomes RX. A
                // write-only one gets no key and cannot be used to send.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    if (key.equals("CHARACTERISTIC_TX")) {
                        key = "CHARACTERISTIC_RX";
                        // the device acknowledges each written chunk on this characteristic
                        bluetoothService.setDeviceUuid(deviceAddress, gattCharacteristic.getUuid().toString());
                    }
                }
                // Characteristics with only indicate, or with no matching property, are not
                // stored. A later characteristic with the same key replaces an earlier one in the
                // map.
                if (!key.equals("")) {
                    currentCharaMap.put(key, gattCharacteristic);
                }
            }
            characteristicMaps.add(currentCharaMap);
        }
    }

    /**
     * Nothing happens without an RX characteristic at serviceIndex. Otherwise the command is
     * encrypted and written only when a key is given, and the plain command is then always echoed
     * to onDataReceived with a null UUID.
     */
    protected void sendEncrypted(int serviceIndex, String command, byte[] key) {
        synchronized (lock) {
            if (serviceIndex > -1 && serviceIndex < characteristicMaps.size() && characteristicMaps.get(serviceIndex).containsKey("CHARACTERISTIC_RX")) {
                BluetoothGattCharacteristic rxChara =
                        characteristicMaps.get(serviceIndex).get("CHARACTERISTIC_RX");
                String stringValue = "";
                if (key != null) {
                    try {
                        // zero-pad the command to a whole number of 16-byte blocks
                        int messageSize = command.getBytes().length / 16;
                        byte[] buffered;
                        // Rounds the byte length up to a multiple of 16. For example, "1234567890
                        // CL" is 13 bytes, so 13/16 = 0, plus 1 for the remainder, gives a 16-byte
                        // buffer ending in three zero bytes. A 32-byte command stays at 32 bytes.
                        if (command.getBytes().length % 16 > 0) {
                            messageSize += 1;
                            buffered = new byte[messageSize * 16];
                        } else buffered = new byte[messageSize * 16];
                        ByteBuffer buf = ByteBuffer.wrap(buffered);
                        buf.put(command.getBytes());
                        stringValue = AesCrypto.encrypt(buffered, key);
                        bluetoothService.writeCharacteristic(deviceAddress, rxChara, stringValue);
                    } catch (Exception e) {
                        // With a null UUID this text reaches onError, and the command echo below
                        // still follows.
                        onDataReceived(null, "encrypt error. Set 32 chars hex string as encryption key");
                        e.printStackTrace();
                    }
                }
                onDataReceived(null, command);
            }
        }
    }

    /**
     * Each command method sends the current time in seconds, a space and a short code, such as
     * "1234567890 CL", through the same path as the keep-alive.
     */
    public void sendCommandCL() {
        sendEncrypted(serviceIndex, TimeUtils.currentTimeSeconds() + " CL", encryptionKey);

    }

    public void sendCommand2() {
        sendEncrypted(serviceIndex, TimeUtils.currentTimeSeconds() + " 2", encryptionKey);

    }

    public void sendCommand1() {
        sendEncrypted(serviceIndex, TimeUtils.currentTimeSeconds() + " 1", encryptionKey);

    }

    public void sendCommandCU() {
        sendEncrypted(serviceIndex, TimeUtils.currentTimeSeconds() + " CU", encryptionKey);

    }
}
