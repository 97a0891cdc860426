package navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class NavigationHelper {
    /**
     * Opens a navigation (or map) application with a route to the position, labelled with the
     * address. Nothing happens when no application can handle it.
     */
    public static void navigate(Activity activity, LatLng position, String label) {
        String coordinates = String.format(Locale.US, "%f,%f", position.latitude, position.longitude);
        Uri uri = Uri.parse("geo:" + coordinates + "?q=" + coordinates + (label != null ? "(" + Uri.encode(label) + ")" : ""));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no map application
        }
    }
}
