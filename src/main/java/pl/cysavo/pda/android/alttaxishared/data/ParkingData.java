/*
 * Parking point shown as a selectable map marker from zoom 12 upwards, at z-index -1. Two parking
 * points count as the same when their PointId values match.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import app.res.DrawableIds;
import app.res.StringIds;

import pl.cysavo.map.data.BaseMapMarker;

import app.bitmap.ResourceCache;

import app.errors.BitmapCache;

public class ParkingData extends BaseMapMarker {
    public long PointId;
    public long ChangeId;

    public long IconId;

    public String Name;
    /**
     * Coordinates are integer microdegrees. getPosition divides them by 1e6, so 52229676 becomes
     * 52.229676.
     */
    public int Lat;
    public int Lon;
    public String Kml;
    private LatLng position = null;

    @Override
    public boolean equals(Object o) {
        // Equality uses only PointId, so two entries with the same id but different data are
        // equal.
        if (!(o instanceof ParkingData))
            return false;
        return this.PointId == ((ParkingData) o).PointId;
    }

    @Override
    public int hashCode() {
        // Casting the long id to int drops its high bits. That only spreads hashes less evenly;
        // equality is unaffected.
        return (int) this.PointId;
    }

    @Override
    public int visibleFromZoom(boolean desiredLocationSelectionShown) {
        return 12;
    }

    @Override
    public LatLng getPosition() {
        // The position is computed once and cached, so later changes to Lat or Lon are not
        // reflected.
        if(position == null)
            position = new LatLng(Lat / 1e6, Lon / 1e6);
        return position;
    }

    @Override
    public String getDetails(Context context) {
        return context.getString(StringIds.parking_details);
    }

    @Override
    public Bitmap getMapImage(Context context)   {
        // Uses the icon cached under IconId when there is one, and otherwise the bundled parking
        // marker. The cache is queried twice.
        return BitmapCache.getCachedBitmap(IconId) != null
                ? BitmapCache.getCachedBitmap(IconId)
                : ResourceCache.getBitmap(context, DrawableIds.parking_marker);
    }

    @Override
    public String getName(Context context) {
        return Name;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getZIndex() {
        return -1;
    }
}
