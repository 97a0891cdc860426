package placepicker;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.CircularBounds;
import com.google.android.libraries.places.widget.BasicPlaceAutocomplete;

public class PlacePickerLauncher {
    /**
     * Opens the Places search screen for a result under requestCode (read back with
     * BasicPlaceAutocomplete.getPlaceFromIntent), favouring places within radiusKm kilometres of
     * location when one is known.
     */
    public static void launch(Activity activity, int requestCode, LatLng location, double radiusKm) {
        BasicPlaceAutocomplete.IntentBuilder builder = new BasicPlaceAutocomplete.IntentBuilder();
        if (location != null)
            builder.setLocationBias(CircularBounds.newInstance(location, radiusKm * 1000));
        Intent intent = builder.build(activity);
        activity.startActivityForResult(intent, requestCode);
    }
}
