/*
 * Represents a scanned Bluetooth device as a list item. It keeps the device name and address, the
 * latest signal strength and scan record, and derives a beacon id and a distance by parsing that
 * record. The constructor and update both reparse, so id and distance follow the newest record
 * whenever it contains a usable frame. Identity depends on the device address alone, and the
 * object id and name are attached later through setData.
 */
package pl.cysavo.pda.android.shared.data;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import app.async.ListItem;

import java.util.List;

import scanrecord.BeaconFrame;
import scanrecord.BeaconParser;
import scanrecord.EddystoneFrame;
import scanrecord.UidFrame;
import scanrecord.TlmFrame;

import app.beacon.scan.BeaconScanner;

public class BluetoothObjData implements ListItem {

    protected static final String TAG = BluetoothObjData.class.getName();
    protected int objId;
    protected String objName;
    protected String deviceName;
    protected int rssi = 0;
    protected int txPower = 0;
    protected byte[] scanRecord;
    protected String deviceAddress;
    protected long distance;
    protected String bluetoothID = null;

    public BluetoothObjData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.deviceName = device.getName();
        this.deviceAddress = device.getAddress();
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        parseScanRecord();
    }

    private void parseScanRecord() {
        try
        {
            // Starting at -1 lets a frame that supplies no major or minor value be recognised
            // later.
            String nameSpaceId = null;

            int major = -1;
            int minor = -1;
            int txPower = -1;

            List<BeaconFrame> results = BeaconParser.getInstance().parse(scanRecord);
            // Uses whichever comes first of a TLM frame or an Eddystone UID frame and stops there;
            // other frame types are ignored.
            for (BeaconFrame item : results) {
                if( item instanceof TlmFrame ){
                    TlmFrame tlm = (TlmFrame)item;
                    nameSpaceId = tlm.getUuid().toString().toUpperCase();
                    major = tlm.getMajor();
                    minor = tlm.getMinor();
                    txPower = tlm.getTxPower();

                    break;
                }
                else if( item instanceof EddystoneFrame && item instanceof UidFrame){
                    UidFrame uid = (UidFrame)item;
                    nameSpaceId = uid.getNamespace().toUpperCase();
                    txPower = uid.getTxPower();
                    break;
                }
            }

            // Without a usable frame, the id and distance keep their values from an earlier
            // record.
            if( nameSpaceId != null ){

                // The format is namespace;major;minor, so a UID frame, which sets neither number,
                // gives NAMESPACE;-1;-1.
                bluetoothID = nameSpaceId + ";" + major + ";" + minor;
                bluetoothID = bluetoothID.toUpperCase();

                // The last argument is true when neither major nor minor was set, as in the
                // UID-frame case.
                distance = (long) BeaconScanner.calculateDistance( txPower, rssi, (major == -1 && minor == -1));
            }
        }
        catch (Exception e){
            // Parsing errors are logged and swallowed, leaving the id and distance as they were.
            Log.e(TAG, "parse scanRecord error: "+e.toString());
        }
    }

    @Override
    public boolean equals(Object other){

        if( other == null )
            return false;

        // Accepts subclasses, so equality rests only on the device address, the same value
        // hashCode uses.
        if( !BluetoothObjData.class.isAssignableFrom(other.getClass()) )
            return false;

        BluetoothObjData otherData = (BluetoothObjData) other;

        if( deviceAddress != null ? !deviceAddress.equals(otherData.deviceAddress) : otherData.deviceAddress != null )
            return false;

        return true;
    }

    @Override
    public int hashCode(){
        return deviceAddress != null ? deviceAddress.hashCode() : 0;
    }

    public void setData(int objId, String name) {
        this.objId = objId;
        this.objName = name;
    }

    public void update(int rssi, byte[] scanRecord){
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        parseScanRecord();
    }

    public String getBluetoothID() {
        return bluetoothID;
    }

    public String getDeviceAddress() {

        return deviceAddress;
    }

    public long getDistance(){
        return distance;
    }

    @Override
    public long getId(){
        // The object id stays 0 until setData is called.
        return objId;
    }

    public int getObjId() {
        return objId;
    }

    public String getObjName() {
        return objName;
    }

    @Override
    public boolean meetsCondition(CharSequence ch) {
        // Case-insensitive substring filter on the device address.
        return deviceAddress.toUpperCase().contains( ch.toString().toUpperCase() );
    }
}
