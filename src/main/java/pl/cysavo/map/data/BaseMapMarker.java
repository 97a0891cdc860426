/*
 * Supplies default MapMarker behaviour, so subclasses mainly supply a position, image and name. It
 * provides a bounds test on the position, a selection flag that lifts the marker's z-index, and
 * neutral defaults for visibility, anchors, details and the extra area.
 */
package pl.cysavo.map.data;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

public abstract class BaseMapMarker implements MapMarker {
    protected boolean isSelected;
    protected boolean isSelectable = true;

    @Override
    public boolean isInBounds(Pair<LatLng, LatLng> bounds) {
        LatLng ll = getPosition();

        if (ll == null) {
            return false;
        }

        // bounds.first is the north-west corner and bounds.second the south-east one, as
        // PointListShape.getBounds builds them, and edges count as inside. For example, bounds
        // (52,20)-(50,22) contain (51,21).
        return (ll.longitude >= bounds.first.longitude &&
                ll.longitude <= bounds.second.longitude &&
                ll.latitude <= bounds.first.latitude &&
                ll.latitude >= bounds.second.latitude);
    }

    @Override
    public int getZIndex() {
        // Selected markers get Integer.MAX_VALUE - 1, so they draw above unselected ones at 0.
        return isSelected ? 0x7ffffffe : 0;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public void setSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean hasPosition() {
        return getPosition() != null;
    }

    @Override
    public boolean isVisible(boolean highZoom, float zoom) {
        return true;
    }

    @Override
    public int visibleFromZoom(boolean detailed) {
        return -1;
    }

    @Override
    public boolean supportsDynamicMapActions() {
        return true;
    }

    @Override
    public float anchorX() {
        return 0.5f;
    }

    @Override
    public float anchorY() {
        return 0.5f;
    }

    @Override
    public String getDetails(Context ctx) {
        return null;
    }

    @Override
    public int getAdditionalAreaRange() {
        return 0;
    }

    @Override
    public int getAdditionalAreaColorResId() {
        return 0;
    }
}
