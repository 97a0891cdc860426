/*
 * Map marker placed at a fixed position and drawn from a drawable resource. It has a configurable
 * anchor, no name, z-index 0 and no dynamic map actions.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import pl.cysavo.map.data.BaseMapMarker;

import app.bitmap.ResourceCache;

public class EstimatedCostTarget extends BaseMapMarker {
    private LatLng position;
    private int drawableResId;
    private Bitmap bitmap = null;
    /**
     * The default anchor is centred horizontally and 90% of the way down the image, so a point
     * near the bottom of the icon sits on the position.
     */
    private float anchorX = 0.5f;
    private float anchorY = 0.9f;

    public EstimatedCostTarget(LatLng position, int drawableResId) {
        this.position = position;
        this.drawableResId = drawableResId;
    }

    public EstimatedCostTarget(LatLng position, int drawableResId, float anchorX, float anchorY) {
        this(position,drawableResId);
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    @Override
    public LatLng getPosition() {
        return this.position;
    }

    @Override
    public String getName(Context context) {
        return null;
    }

    @Override
    public Bitmap getMapImage(Context context) {
        // Loads the bitmap once, on the first call, and reuses it afterwards. The context passed
        // to later calls is not used.
        if (bitmap == null) {
            bitmap = ResourceCache.getBitmap(context, drawableResId);
        }
        return bitmap;
    }

    @Override
    public float anchorX() {
        return this.anchorX;
    }

    @Override
    public float anchorY() {
        return this.anchorY;
    }

    @Override
    public int getZIndex() {
        return 0;
    }

    @Override
    public boolean supportsDynamicMapActions() { return false; }
}
