/*
 * Parses a KML string into a map layer through GoogleMapHelper, adds the layer to the map and
 * returns it. Any exception while parsing or adding, including one caused by a null string, shows
 * a long toast and yields null.
 */
package app.beacon.scan;

import android.content.Context;
import android.widget.Toast;

import com.google.maps.android.data.kml.KmlLayer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import app.map.GoogleMapHelper;
import app.res.StringIds;

public class KmlLoader {

    // ------------------------------------------------------------
    // KML Layer
    // ------------------------------------------------------------

    public static KmlLayer load(Context context,
                                GoogleMapHelper map,
                                String kml) {

        KmlLayer layer;

        try {
            byte[] kmlBytes = kml.getBytes(StandardCharsets.UTF_8);

            layer = map.createKmlLayer(context,
                                       new ByteArrayInputStream(kml.getBytes()));

            // The layer is returned only after this call succeeds, so callers always receive a
            // layer that is already on the map.
            layer.addLayerToMap();

            return layer;
        }
        catch (Exception e) {

            Toast.makeText(context,
                           StringIds.mapLoadError,
                           Toast.LENGTH_LONG)
                    .show();
        }

        return null;
    }
}
