/*
 * Describes a circle to draw on the map: its centre, range, fill and stroke colours, stroke width
 * and whether a stroke is drawn.
 */
package pl.cysavo.map.data;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public interface CircleShape extends MapItem {
    int getFillColor(Context context);

    int getStrokeColor(Context context);

    int getStrokeWidth(Context context);

    LatLng getCenterPoint();

    double getRange();

    boolean useStroke();
}
