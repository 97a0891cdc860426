/*
 * Reads the app's own version code and version name from the package manager, returning "?" when
 * the package lookup fails.
 */
package appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class AppVersion {
    public static String getVersionCode(Context context) {
        String versionCode;

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists from API 28, where the int versionCode field is
            // deprecated, so older releases read the field instead.
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = "" + pinfo.getLongVersionCode();
            } else {
                versionCode = "" + pinfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error", "Error Package name not found ", e);
            // The "?" fallback means callers always get a string, never an exception.
            versionCode = "?";
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        String version;

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error", "Error Package name not found ", e);
            version = "?";
        }

        return version;
    }
}
