/*
 * Adapts a KmlLayer from the Maps utility library so it can be handled as a MapItem alongside
 * markers and shapes. Construction parses the KML stream and registers its features through the
 * given marker, polygon, polyline and ground-overlay managers. The MapItem answers are fixed:
 * always in bounds, always positioned, not selectable, z-index 0 and shown from zoom 12.
 */
package pl.cysavo.map.data;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.collections.GroundOverlayManager;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class KmlMapLayer extends KmlLayer implements MapItem {
    public KmlMapLayer(GoogleMap map, InputStream stream, Context context, MarkerManager markerManager, PolygonManager polygonManager, PolylineManager polylineManager, GroundOverlayManager groundOverlayManager) throws IOException, XmlPullParserException {
        // The final constructor argument is passed as null; read and parse failures surface as the
        // declared exceptions.
        super(map, stream, context, markerManager, polygonManager, polylineManager, groundOverlayManager, null);
    }

    @Override
    public boolean isInBounds(Pair<LatLng, LatLng> bounds) {
        return true;
    }

    @Override
    public boolean isVisible(boolean highZoom, float zoom) {
        // Matches visibleFromZoom: zoom 11.9 hides the layer and 12 shows it; highZoom is ignored.
        return zoom >= 12;
    }

    @Override
    public int visibleFromZoom(boolean detailed) {
        return 12;
    }

    @Override
    public boolean supportsDynamicMapActions() {
        return true;
    }

    @Override
    public boolean hasPosition() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int getZIndex() {
        return 0;
    }
}
