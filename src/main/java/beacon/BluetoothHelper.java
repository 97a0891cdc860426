package beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.beacon.scan.BeaconScanner;

/**
 * The Bluetooth adapter as BeaconScanner.checkAdapter gives it: null when there is none, it is
 * off, or the scan permissions are missing.
 */
public class BluetoothHelper {
    public static BluetoothAdapter getAdapter(Context context, boolean isVerbose, boolean onlyShowWarningDialog) {
        return BeaconScanner.checkAdapter(context, isVerbose, onlyShowWarningDialog);
    }
}
