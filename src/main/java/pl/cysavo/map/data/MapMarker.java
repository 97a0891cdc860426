/*
 * Extends MapItem with what a point marker needs: position, bitmap and anchor, name and details
 * text, and an optional surrounding area with its range and colour.
 */
package pl.cysavo.map.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

public interface MapMarker extends MapItem {
    LatLng getPosition();

    Bitmap getMapImage(Context context);

    String getName(Context context);

    String getDetails(Context context);

    int getAdditionalAreaRange();

    int getAdditionalAreaColorResId();

    float anchorX();

    float anchorY();
}
