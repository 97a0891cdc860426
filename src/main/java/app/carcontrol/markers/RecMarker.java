/*
 * Wraps one trace record as a map marker whose visibility depends on zoom. isVisible compares the
 * current zoom with the threshold that visibleFromZoom picks from the detail flag, and a selected
 * marker skips that check. Position, icon, time title and speed subtitle are read from the record
 * on each call.
 */
package app.carcontrol.markers;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import app.bitmap.ResourceCache;
import app.res.DrawableIds;
import pl.cysavo.map.data.BaseMapMarker;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;

/**
 * The map marker of one record of a trace (coordinates in millionths of a degree). Records are
 * dense, so they show only from a close zoom on; the selected one always shows.
 */
public class RecMarker extends BaseMapMarker {
    /**
     * With the flag set, records appear one level earlier: at zoom 15.5 a record shows only when
     * the flag is on, since 15.5 >= 15 but 15.5 < 16.
     */
    private static final int DETAILED_VISIBLE_ZOOM = 15;
    private static final int VISIBLE_ZOOM = 16;

    protected final Context context;
    protected final BravaRaData rec;

    public RecMarker(Context context, BravaRaData rec) {
        this.context = context;
        this.rec = rec;
    }

    public BravaRaData getRec() {
        return rec;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(rec.Lat / 1000000d, rec.Lon / 1000000d);
    }

    @Override
    public boolean hasPosition() {
        return rec.isGpsValid();
    }

    @Override
    public boolean isVisible(boolean highZoom, float zoom) {
        return isSelected || zoom >= visibleFromZoom(highZoom);
    }

    @Override
    public int visibleFromZoom(boolean detailed) {
        return detailed ? DETAILED_VISIBLE_ZOOM : VISIBLE_ZOOM;
    }

    @Override
    public Bitmap getMapImage(Context context) {
        return ResourceCache.getBitmap(context, DrawableIds.pointIcon);
    }

    @Override
    public String getName(Context context) {
        // A missing time gives a null name rather than a placeholder; the pattern prints 24-hour
        // time to the second.
        return rec.RecTime != null ? rec.RecTime.toString("HH:mm:ss") : null;
    }

    @Override
    public String getDetails(Context context) {
        return rec.Speed + " km/h";
    }
}
