/*
 * Bound Android service that keeps one DeviceConnection per device address and reports GATT events
 * to the app as broadcast intents. connect creates or reuses a connection. gattCallback then moves
 * it from connecting to connected, requests a larger MTU when one was configured, and starts
 * service discovery either directly or from onMtuChanged. Writes share a single WriteTask, whose
 * background thread sends each request in mtu-sized chunks. After each chunk it waits for a
 * four-byte reply, which arrives through broadcastCharacteristic and deliverResponse and says how
 * far to advance. Notification descriptors are written one at a time through pendingDescriptors.
 * initialize must run first, since it creates the connection map and the adapter.
 */
package app.codec;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

import base.BaseApplication;

/**
 * Manages connections and data communication with GATT servers hosted on
 * Bluetooth LE devices.
 */
public class BleManager extends Service
{
    private static Logger LOG = BaseApplication.getInstance().getLogger();

    private static final String TAG = BleManager.class.getSimpleName();

    /**
     * Returned by onBind so bound clients can reach this service instance through getService.
     */
    public class BleBinder extends Binder {
        BleManager manager = BleManager.this;

        public BleManager getService() {
            return manager;
        }
    }

    private BluetoothManager manager;
    private BluetoothAdapter adapter;
    /**
     * Keyed by device address and null until initialize runs. Lookups and updates from callbacks
     * lock on the map itself.
     */
    private HashMap<String, DeviceConnection> connections;

    private Context context;

    /**
     * The one active write task across all devices. Its completion callback clears it only if it
     * is still the current task.
     */
    private WriteTask writeTask = null;
    /**
     * Per device address, the descriptors still to be written. The head of each list is the write
     * in flight.
     */
    private final HashMap<String, ArrayList<BluetoothGattDescriptor>> pendingDescriptors = new HashMap<String, ArrayList<BluetoothGattDescriptor>>();
    /**
     * Chunk size, in characters, for writeChunks. It is a single value for the whole service, set
     * from onMtuChanged or reset to 20 when no MTU request is made.
     */
    private int mtu = 20;

    protected class WriteRequest {
        public WriteRequest(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String data) {
            this.characteristic = characteristic;
            this.gatt = gatt;
            this.data = data;
        }

        public BluetoothGattCharacteristic characteristic;
        public BluetoothGatt gatt;
        public String data;
    }

    /**
     * Drains a FIFO of write requests on one thread. responseReceived and responseLength are set
     * from the GATT callback thread and polled by the writer, hence the atomics.
     */
    protected class WriteTask {
        ArrayList<WriteRequest> pending = new ArrayList<WriteRequest>();
        AtomicBoolean responseReceived = new AtomicBoolean(false);
        Runnable callback = null;
        Handler handler = null;
        AtomicInteger responseLength = new AtomicInteger(0);

        public WriteTask(WriteRequest req, Runnable callback) {
            this.pending.add(req);
            this.callback = callback;
        }

        /**
         * Takes the head request under the lock, writes it, then removes it in finally, so a
         * request that throws does not block the queue. Picking the next head happens under the
         * same lock that enqueue uses. A request added while one is in flight is therefore picked
         * up, and once the list is empty enqueue refuses new requests.
         */
        protected Void doInBackground(Void... params) {
            WriteRequest request = null;

            synchronized (this) {
                if(this.pending.size() > 0) request = this.pending.get(0);
            }

            try {
                while(request != null) {
                    try {
                        writeChunks(request);
                    } finally {
                        synchronized (this) {
                            this.pending.remove(request);

                            if(this.pending.size() > 0) request = this.pending.get(0);
                            else request = null;
                        }
                    }
                }
            } catch (Throwable e) {
                // Notify the owner even when a write fails
                if(handler != null && callback != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.run();
                        }
                    }, 1);
                }
                // Rethrown after the owner is notified, so the thread still ends with the original
                // error.
                throw e;
            }

            if(handler != null && callback != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.run();
                    }
                }, 1);
            }

            return null;
        }

        /**
         * Returns true only when the request was appended behind a running write. An empty list
         * means the task has finished or is finishing, so the request is not added and false tells
         * the caller to start a new task.
         */
        public boolean enqueue(WriteRequest req) {
            synchronized (this) {
                boolean async = this.pending.size() > 0;
                if(async) {
                    this.pending.add(req);
                }

                return async;
            }
        }

        /**
         * The handler is bound to the main looper, so the completion callback runs on the main
         * thread while the writes run on a new thread.
         */
        public void start() {
            handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doInBackground();
                }
            }).start();
        }

        /**
         * Only four-byte replies count. Bytes 2 and 3 are read little-endian as the number of
         * characters the device accepted; for example {.., .., 0x14, 0x00} gives 20. The short
         * cast limits the value to the signed 16-bit range.
         */
        public void onResponse(byte[] data) {
            if(data == null || data.length != 4) return;
            this.responseLength.set((short)(((data[3] & 0xFF) << 8) | (data[2] & 0xFF)));
            this.responseReceived.set(true);
        }

        /**
         * Progress follows the device's reply, not the chunk sent: offset advances by
         * responseLength. For example, 50 characters with mtu 20 send 0-20, then 20-40, then 40-50
         * as replies of 20, 20 and 10 arrive. A chunk with no reply within about 500 ms adds a
         * retry, waits 500 ms and resends the same slice. Five misses in a row end the loop with
         * the rest unsent, and any accepted reply resets the count.
         */
        protected void writeChunks(WriteRequest request)
        {
            BluetoothGattCharacteristic characteristic = request.characteristic;
            BluetoothGatt gatt = request.gatt;
            String data = request.data;
            LOG.info("Start write command to gatt");
            // Read once per request, so an MTU change during a write only affects the next
            // request.
            int mtu = BleManager.this.mtu;

            int offset = 0, retryCount = 0;

            //To avoid message size mismatch, send chunk one by one and wait for its response.
            while (offset < data.length() && retryCount <= 4)
            {
                // Cleared before each write so a reply to an earlier chunk is not taken for this
                // one.
                this.responseReceived.set(false);
                long ts = new Date().getTime();
                int chunkSize = Math.min(mtu, data.length() - offset);
                // No GATT write response is awaited. The acknowledgement comes back as
                // characteristic data routed to onResponse.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                characteristic.setValue(data.substring(offset, offset + chunkSize));
                gatt.writeCharacteristic(characteristic);
                // Polls every 5 ms for up to about 500 ms from the write.
                while (!this.responseReceived.get() && new Date().getTime() - ts <= 500) {
                    sleep(5);
                }
                //reset retry count if receive data
                offset += this.responseLength.get();
                if(this.responseLength.get() > 0) {
                    retryCount = 0;
                } else {
                    //count a retry if device appears busy
                    retryCount++;
                }

                // Cleared so a stale length is not added to offset on the next round.
                this.responseLength.set(0);
                //Sleep 500 milliseconds before retry
                if (retryCount > 0) {
                    sleep(500);
                }
                Log.i(TAG, "retryCount/offset/total: " + retryCount + "/" + offset + "/" + data.length());
                LOG.info("retryCount/offset/total: " + retryCount + "/" + offset + "/" + data.length());
            }
        }
    }

    /**
     * The service itself serves as the Context for system services, connectGatt and broadcasts.
     */
    public BleManager() {
        super();
        this.context = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BleBinder();
    }

    /**
     * A single callback serves every connection. Each event finds its DeviceConnection by the
     * device address.
     */
    private final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                        int newState)
                {
                    Log.i(TAG, "onConnectionStateChange status: " + status + ", newState: " + newState);
                    LOG.info("onConnectionStateChange status: " + status + ", newState: " + newState);

                    DeviceConnection conn;
                    synchronized (connections) {
                        conn = connections.get(gatt.getDevice().getAddress());
                    }
                    // Events for addresses no longer in the map, for example after close, are
                    // ignored.
                    if(conn == null) {
                        return;
                    }

                    // GATT_CONNECTED is broadcast for every successful connect event, before the
                    // state checks. Only a connection in the connecting state proceeds. A
                    // configured MTU other than 20 is requested first, and discovery then starts
                    // from onMtuChanged; with 20 it starts at once.
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS)
                    {
                        broadcastAction(GATT_CONNECTED);
                        if (conn.getState() == DeviceConnection.STATE_CONNECTING)
                        {
                            LOG.info("Connected to GATT server.");                            
                            Log.i(TAG, "CONNECTED TO GATT SERVER");
                            conn.setState(DeviceConnection.STATE_CONNECTED);
                            if (conn.getMtu() != 20)
                            {
                                conn.getGatt().requestMtu(conn.getMtu());
                            }
                            else
                            {
                                mtu = 20;
                                conn.getGatt().discoverServices();
                            }                            
                        }
                        else if (conn.getState() == DeviceConnection.STATE_CONNECTED)
                        {
                            Log.i(TAG, "ALREADY CONNECTED TO GATT SERVER");
                        }
                        else {
                            // A connect event for a connection marked disconnected is answered by
                            // disconnecting the GATT.
                            LOG.info("DISCONNECT GATT BECAUSE OF STATE: DISCONNECTED");
                            conn.getGatt().disconnect();
                        }
                    }
                    else if (newState == BluetoothProfile.STATE_DISCONNECTED)
                    {
                        // GATT_DISCONNECTED is only broadcast when the connection was connected. A
                        // drop while connecting leaves the state as connecting, so a later connect
                        // event still continues the setup.
                        if (conn.getState() == DeviceConnection.STATE_CONNECTED)
                        {
                            conn.setState(DeviceConnection.STATE_DISCONNECTED);
                            broadcastAction(GATT_DISCONNECTED);
                            LOG.info("Disconnected from GATT server.");
                            Log.i(TAG, "DISCONNECTED FROM DEVICE");
                        }
                        else if (conn.getState() == DeviceConnection.STATE_CONNECTING)
                        {
                            LOG.info("Gatt disconnected while connecting GATT server.");
                            Log.i(TAG, "DISCONNECTED FROM SERVER WHILE CONNECTING");
                        }
                        else {
                            LOG.info("Already disconnected from GATT server.");
                            Log.i(TAG, "ALREADY DISCONNECTED FROM DEVICE");
                        }
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        broadcastAction(GATT_SERVICES_DISCOVERED);
                    } else {
                        LOG.error("onServicesDiscovered received: " + status);
                    }
                }

                // On failure, both the connection and the shared chunk size fall back to 20; on
                // success, the chunk size becomes the negotiated value. Either way service
                // discovery follows, completing the connect sequence.
                @Override
                public void onMtuChanged(BluetoothGatt gatt, int value, int status)
                {
                    super.onMtuChanged(gatt, value, status);

                    // A device closed meanwhile is skipped, which keeps the get below from
                    // returning null.
                    if(!connections.containsKey(gatt.getDevice().getAddress())) {
                        return;
                    }

                    DeviceConnection conn = connections.get(gatt.getDevice().getAddress());

                    LOG.info("onMTUChanged status: " + status);
                    Log.i(TAG, "onMTUChanged status: " + status);
                    if (status != BluetoothGatt.GATT_SUCCESS)
                    {
                        conn.setMtu(20);
                        mtu = 20;
                    }
                    else
                    {
                        mtu = value;
                    }

                    gatt.discoverServices();
                }

                // On success, the characteristic data is broadcast before the read-success state.
                @Override
                // Result of a characteristic read operation
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        broadcastCharacteristic(gatt, BleManager.ACTION_DATA_AVAILABLE, characteristic);
                        broadcastData(ACTION_OPERATION_STATE_CHANGED, "onCharReadSuccess");
                    } else {
                        broadcastData(ACTION_OPERATION_STATE_CHANGED, "onCharReadFailed");
                    }
                }

                @Override
                // Result of a characteristic write operation
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    LOG.info("onCharacteristic write: " + status);
                    if (status == BluetoothGatt.GATT_SUCCESS)
                        broadcastData(ACTION_OPERATION_STATE_CHANGED, "onCharWriteSuccess");
                    else
                        broadcastData(ACTION_OPERATION_STATE_CHANGED, "onCharWriteFailed");
                }

                // Incoming notifications also carry write acknowledgements, which
                // broadcastCharacteristic forwards to the active WriteTask.
                @Override
                // Characteristic notification
                public void onCharacteristicChanged(BluetoothGatt gatt,
                        BluetoothGattCharacteristic characteristic) {
                    BleManager.this.broadcastData(ACTION_OPERATION_STATE_CHANGED, "onDataReceived");
                    BleManager.this.broadcastCharacteristic(gatt, ACTION_DATA_AVAILABLE, characteristic);
                }

                // Removes the finished descriptor and writes the next queued one, whatever the
                // status. When the list empties, the address entry is dropped.
                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    BluetoothGattDescriptor next = null;
                    synchronized (pendingDescriptors) {
                        ArrayList<BluetoothGattDescriptor> queue = pendingDescriptors.get(gatt.getDevice().getAddress());
                        if (queue != null) {
                            queue.remove(descriptor);
                            if (queue.isEmpty()) pendingDescriptors.remove(gatt.getDevice().getAddress());
                            else next = queue.get(0);
                        }
                    }
                    if (next != null) {
                        gatt.writeDescriptor(next);
                    }
                }

                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                    if(status == BluetoothGatt.GATT_SUCCESS) {
                        BleManager.this.broadcastData(ACTION_READ_REMOTE_RSSI, "" + rssi);
                    }
                }
            };

    /**
     * The value is put in EXTRA_DATA as a String in the platform charset. When the characteristic
     * UUID matches the one set through setDeviceUuid for this device, the raw bytes also go to
     * deliverResponse as a write acknowledgement. EXTRA_DATA_SOURCE is set even when the value is
     * empty.
     */
    private void broadcastCharacteristic(BluetoothGatt gatt, final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        byte[] array = characteristic.getValue();
        if (array != null && array.length > 0) {
            intent.putExtra(BleManager.EXTRA_DATA, new String(array));
            if(connections.containsKey(gatt.getDevice().getAddress()) && connections.get(gatt.getDevice().getAddress()).getUuid().equals(characteristic.getUuid().toString())) {
                Log.i(TAG, "[DEVICERXIN]: " + AesCrypto.toHex(array));
                LOG.info("[DEVICERXIN]: " + AesCrypto.toHex(array));
                deliverResponse(array);
            }
        }

        intent.putExtra(BleManager.EXTRA_DATA_SOURCE, characteristic.getUuid().toString());
        context.sendBroadcast(intent);
    }

    private void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    private void broadcastData(final String action, final String content) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, content);
        context.sendBroadcast(intent);
    }

    /**
     * Interruption is caught and printed, so polling loops simply continue.
     */
    private void sleep(long timeMili)
    {
        try {
            Thread.sleep(timeMili);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Write data to a given characteristic.
     * @param characteristic The characteristic to write data to.
     * @param data  data to write.
     */
    public void writeCharacteristic(String address, BluetoothGattCharacteristic characteristic, String data) {
        // Writes are only queued when the adapter exists, the address has a GATT and the data is
        // non-empty. Otherwise they are logged and dropped.
        if (adapter == null) {
            LOG.error("writeCharacteristic - BluetoothAdapter not initialized");
            return;
        }

        if(!connections.containsKey(address) || connections.get(address).getGatt() == null) {
            LOG.error("writeCharacteristic - no gatt");
            return;
        }

        if (data == null || data.length() == 0) {
            LOG.error("writeCharacteristic - cannot write null or empty data to charas");
            return;
        }

        BluetoothGatt gatt = connections.get(address).getGatt();
        WriteRequest req = new WriteRequest(gatt, characteristic, data);
        // If no task exists, or the current task has emptied and refuses the request, a new task
        // starts with this request.
        if (writeTask == null || !writeTask.enqueue(req)) {
            LOG.info("Create new AsyncWriteTask");
            // The one-element array lets the callback compare against the task it belongs to. If a
            // newer task has replaced it by the time the callback runs, writeTask is left alone.
            final WriteTask[] created = new WriteTask[1];
            writeTask = new WriteTask(req, new Runnable() {
                @Override
                public void run() {
                    if (writeTask == created[0]) {
                        writeTask = null;
                    }
                }
            });
            created[0] = writeTask;
            writeTask.start();
        }
    }

    /**
     * Enables or disables notification on a give characteristic.
     * @param characteristic Characteristic to act on.
     * @param enabled If true, enable notification.  False otherwise.
     */
    public boolean enableNotification(String address, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (adapter == null || !connections.containsKey(address) || connections.get(address).getGatt() == null) {
            LOG.error("writeCharacteristic - BluetoothAdapter not initialized");
            return false;
        }
        // Uses the standard Client Characteristic Configuration descriptor. This single write
        // bypasses the pendingDescriptors queue.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        connections.get(address).getGatt().writeDescriptor(descriptor);
        // Returns only the result of enabling local notification delivery; the descriptor write
        // result arrives later in onDescriptorWrite.
        return connections.get(address).getGatt().setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Enables or disables notification on a give characteristic.
     * @param characteristic Characteristic to act on.
     * @param enabled If true, enable notification.  False otherwise.
     */
    public boolean enableAllNotifications(String address, BluetoothGattCharacteristic characteristic, boolean enabled)
    {
        // Every descriptor of the characteristic gets the enable value, whatever enabled says. The
        // first is written now and the rest follow from onDescriptorWrite, one at a time.
        if (adapter == null || !connections.containsKey(address) || connections.get(address).getGatt() == null)
        {
            LOG.error("setCharacteristicNotification - BluetoothAdapter not initialized");
            return false;
        }

        ArrayList<BluetoothGattDescriptor> queue = new ArrayList<BluetoothGattDescriptor>();
        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors())
        {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            queue.add(descriptor);
        }
        if (!queue.isEmpty())
        {
            synchronized (pendingDescriptors)
            {
                // Replaces any queue still pending for this address.
                pendingDescriptors.put(address, queue);
            }
            connections.get(address).getGatt().writeDescriptor(queue.get(0));
        }
        return connections.get(address).getGatt().setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     * @param macAddress The device address of the destination device.
     * @return connected = true if the connection is initiated successfully. The connection result
     *   is reported asynchronously through the
     *   {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *   callback.
     */
    public boolean connect(String macAddress, boolean useHighMTU, boolean autoConnect, boolean isNonMTN) {
        // For a known address the existing GATT is reconnected with a new MTU setting. If that
        // address has no GATT, the method returns false.
        if (adapter == null || macAddress == null) {
            LOG.error("connect - BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        Log.i(TAG, "BT CONNECT TO DEVICE");

        // Previously connected device. Try to reconnect.
        if (connections.containsKey(macAddress)) {
            DeviceConnection connection =  connections.get(macAddress);
            // 247 or 20; onConnectionStateChange requests it when it is not 20.
            int mtuValue = useHighMTU ? 247 : 20;
            connection.setMtu(mtuValue);
            if (connection.getGatt() != null) {
                Log.i(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                if (connection.getGatt().connect()) {
                    connection.setState(DeviceConnection.STATE_CONNECTING);
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        if (device == null) {
            LOG.error("Device not found.  Unable to connect.");
            return false;
        }

        // The autoConnect flag given to connectGatt is the inverse of isNonMTN.
        boolean autoConn = !isNonMTN;

        BluetoothGatt gatt = device.connectGatt(context, autoConn, this.gattCallback, BluetoothDevice.TRANSPORT_LE);
        Log.d(TAG, "Trying to create a new connection.");
        DeviceConnection connection = new DeviceConnection(gatt, DeviceConnection.STATE_CONNECTING);

        int mtuValue = useHighMTU ? 247 : 20;
        connection.setMtu(mtuValue);
        synchronized (connections) {
            // Keyed by the GATT's device address, which is the key every callback uses.
            connections.put(gatt.getDevice().getAddress(), connection);
        }
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect(String macAddress) {
        // Delegates to close, so the entry is removed and later callbacks for this address hit the
        // null check and are ignored.
        LOG.info("disconnect");
        close(macAddress);
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close(String macAddress) {
        // A null address closes every GATT and clears the whole map.
        if (macAddress == null) {
            if (connections != null) {
                for (DeviceConnection connection : connections.values()) {
                    if (connection.getGatt() != null) {
                        connection.getGatt().close();
                    }
                }
                synchronized (connections) {
                    connections.clear();
                }
            }
        }

        else if (adapter == null || !connections.containsKey(macAddress) || connections.get(macAddress).getGatt() == null) {
            // An unknown address, or one without a GATT, is only logged.
            LOG.error("close - macAddress already removed");
        }

        else {
            LOG.info("Close connection for macAddr: " + macAddress);
            DeviceConnection connection = connections.get(macAddress);
            connection.getGatt().close();
            // The GATT reference is cleared before the entry is removed.
            connection.setGatt(null);
            synchronized (connections) {
                connections.remove(macAddress);
            }
        }
    }


    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     */
    public List<BluetoothGattService> getServices(String macAddress) {
        // Returns null when the adapter, the connection or its GATT is missing. The list is only
        // filled once discovery has completed.
        if (adapter == null || !connections.containsKey(macAddress) || connections.get(macAddress).getGatt() == null ) {
            return null;
        }

        else {
            List<BluetoothGattService> gattServices = connections.get(macAddress).getGatt().getServices();
            return gattServices;
        }
    }


    /**
     * Creates the map once and caches the BluetoothManager, but reads the adapter again on each
     * call. Methods that read connections without a null check need this to have run first.
     */
    public boolean initialize() {
        if (connections == null) {
            connections = new HashMap<String, DeviceConnection>();
        }

        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (manager == null) {
            manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) {
                LOG.error("Unable to obtain a BluetoothManager.");
                return false;
            }
        }

        adapter = manager.getAdapter();
        if (adapter == null) {
            LOG.error("Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Return if connected
     */
    public boolean isConnected(String macAddress)
    {
        // True only for a known address whose state is connected.
        return connections.containsKey(macAddress) && connections.get(macAddress).getState() ==
                DeviceConnection.STATE_CONNECTED;
    }

    public void readRemoteRssi(String macAddress) {
        if (adapter == null || !connections.containsKey(macAddress) || connections.get(macAddress).getGatt() == null) {
            LOG.error("readRemoteRssi - BluetoothAdapter not initialized");
            return;
        }

        // The result arrives in onReadRemoteRssi and is broadcast as text under
        // ACTION_READ_REMOTE_RSSI.
        connections.get(macAddress).getGatt().readRemoteRssi();
    }

    /**
     * Intent actions and extra keys used by the broadcasts above.
     */
    public final static String GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String ACTION_OPERATION_STATE_CHANGED = "com.example.bluetooth.le.ACTION_OPERATION_STATE_CHANGED";
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    public final static String EXTRA_DATA_SOURCE = "com.example.bluetooth.le.EXTRA_DATA_SOURCE";
    public final static String ACTION_READ_REMOTE_RSSI = "com.example.bluetooth.le.ACTION_READ_REMOTE_RSSI";

    /**
     * Replies arriving when no write task exists are dropped.
     */
    public void deliverResponse(byte[] resp) {
        if (writeTask != null) {
            writeTask.onResponse(resp);
        }
    }

    /**
     * Sets which characteristic's incoming data counts as a write acknowledgement; unknown
     * addresses are ignored.
     */
    public void setDeviceUuid(String macAddress, String uuid)
    {
        if (connections.containsKey(macAddress))
        {
            connections.get(macAddress).setUuid(uuid);
        }
    }

    /**
     * True once initialize has obtained an adapter.
     */
    public boolean isInitialized()
    {
        return adapter != null;
    }

}
