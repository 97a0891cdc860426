package pl.cysavo.pda.android.shared.data;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

/**
 * Street View metadata with the point asked for and the image loaded for it.
 */
public class StreetViewMetadataExtended extends StreetViewMetadata {
    public transient Bitmap bitmap;
    /**
     * The point asked for; the metadata's own location (StreetViewMetadata.location) is the
     * panorama's.
     */
    public transient LatLng location;

    /**
     * True when Google found a panorama (status "OK").
     */
    public boolean isOk() {
        return "OK".equals(status);
    }
}
