/*
 * Holds one device's GATT handle, connection state, requested MTU and acknowledgement UUID. Every
 * accessor for these is synchronized, so values set on the GATT callback thread are seen by the
 * service's other threads.
 */
package app.codec;

import android.bluetooth.BluetoothGatt;

public class DeviceConnection
{
    /**
     * Values stored in state and compared by the GATT callback.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public String address;
    private BluetoothGatt gatt;
    private int state;
    /**
     * Stays -1 until setMtu, which connect calls with 247 or 20.
     */
    private int mtu = -1;
    private String uuid = null;

    /**
     * With a null gatt, address stays null.
     */
    public DeviceConnection(BluetoothGatt gatt, int state) {
        if (gatt != null) {
            this.gatt = gatt;
            this.address = gatt.getDevice().getAddress();
        }

        this.state = state;
    }

    public synchronized void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public synchronized void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public synchronized BluetoothGatt getGatt() {
        return this.gatt;
    }

    public synchronized int getMtu()
    {
        return mtu;
    }

    public synchronized String getUuid()
    {
        // Returns "" instead of null when no UUID is set, so callers can call equals on it
        // directly.
        return uuid == null ? "" : uuid;
    }

    public synchronized int getState() {
        return this.state;
    }

    public synchronized void setMtu(int value)
    {
        mtu = value;
    }
}
