/*
 * Contract for a line shape on the map: its points, centre, stroke colour and width, dash or dot
 * style, and a selection setter.
 */
package pl.cysavo.map.data;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface PolyShape extends MapItem {
    int getStrokeColor(Context context);

    int getWidth(Context ctx);

    LatLng getCenterPoint();

    boolean isDashed();

    boolean isDotted();

    void setSelected(boolean selected);

    ArrayList<LatLng> getPoints();
}
