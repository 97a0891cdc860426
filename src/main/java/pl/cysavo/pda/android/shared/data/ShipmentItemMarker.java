/*
 * Adapts a ShipmentItem to the map marker base: position, icon, title, description and area range
 * all read straight from the held item, so later changes to the item show on the next call. A
 * position of 0/0 counts as no position.
 */
package pl.cysavo.pda.android.shared.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import app.bitmap.ResourceCache;
import app.res.ColorIds;
import app.res.DrawableIds;

import pl.cysavo.map.data.BaseMapMarker;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;

/**
 * The map marker of a shipment item: its point (Latitude/Longitude in millionths of a degree) with
 * the item's range as the additional area.
 */
public class ShipmentItemMarker extends BaseMapMarker {
    private final ShipmentItem shipmentItem;

    public ShipmentItemMarker(ShipmentItem shipmentItem) {
        this.shipmentItem = shipmentItem;
    }

    public ShipmentItem getShipmentItem() {
        return shipmentItem;
    }

    @Override
    public LatLng getPosition() {
        // Both coordinates zero mean unset, giving null instead of a marker at 0°, 0°.
        if (shipmentItem.Latitude == 0 && shipmentItem.Longitude == 0)
            return null;
        // Dividing by one million turns the stored integers into degrees, e.g. Latitude 52229676
        // gives 52.229676.
        return new LatLng(shipmentItem.Latitude / 1E6, shipmentItem.Longitude / 1E6);
    }

    @Override
    public Bitmap getMapImage(Context context) {
        return ResourceCache.getBitmap(context, DrawableIds.shipmentPointIcon);
    }

    @Override
    public String getName(Context context) {
        return shipmentItem.Title;
    }

    @Override
    public String getDetails(Context context) {
        return shipmentItem.Description;
    }

    @Override
    public int getAdditionalAreaRange() {
        // Passed through unchanged as the radius of the extra area drawn around the point.
        return shipmentItem.Range;
    }

    @Override
    public int getAdditionalAreaColorResId() {
        return ColorIds.additionalAreaColor;
    }
}
