package device;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * Manufacturer and model, e.g. "samsung SM-G991B"; the model alone when it already starts with
     * the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null) {
            return manufacturer;
        }
        if (manufacturer == null || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * A screen dense enough (hdpi or more) for the detailed map items.
     */
    public static boolean isCompatibleDevice(Activity activity) {
        return activity.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }
}
