/*
 * Common contract for anything drawn on the map: position and bounds checks, zoom-based
 * visibility, z-index ordering and selectability.
 */
package pl.cysavo.map.data;

import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

public interface MapItem {
    boolean hasPosition();

    boolean isInBounds(Pair<LatLng, LatLng> bounds);

    boolean isVisible(boolean highZoom, float zoom);

    int visibleFromZoom(boolean detailed);

    int getZIndex();

    boolean isSelectable();

    boolean supportsDynamicMapActions();
}
