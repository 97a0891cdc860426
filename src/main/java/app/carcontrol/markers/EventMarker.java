/*
 * Adapts one event to the map's marker contract. Position, icon, title and subtitle are read from
 * the wrapped event on each call, and the icon bitmap comes from ResourceCache.
 */
package app.carcontrol.markers;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import app.bitmap.ResourceCache;
import app.res.DrawableIds;
import pl.cysavo.map.data.BaseMapMarker;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

/**
 * The map marker of an event (coordinates in millionths of a degree), with an icon for its kind.
 */
public class EventMarker extends BaseMapMarker {
    protected final ClientSimpleEventData event;

    public EventMarker(ClientSimpleEventData event) {
        this.event = event;
    }

    public ClientSimpleEventData getEvent() {
        return event;
    }

    @Override
    public LatLng getPosition() {
        // Dividing by a double keeps the fraction, so a Lat of 52229675 gives 52.229675 degrees
        // rather than a truncated 52.
        return new LatLng(event.Lat / 1000000d, event.Lon / 1000000d);
    }

    @Override
    public boolean hasPosition() {
        return event.hasCoordinates();
    }

    @Override
    public Bitmap getMapImage(Context context) {
        int icon;
        // The checks run in this order and the first match wins, so an event that satisfies
        // several predicates gets the earlier icon; one that matches none gets the default.
        if (event.isBrakingEvent())
            icon = DrawableIds.drawableBraking;
        else if (event.isAccelerationEvent())
            icon = DrawableIds.drawableAcceleration;
        else if (event.isBumpsEvent())
            icon = DrawableIds.drawableBumps;
        else if (event.isSideEvent())
            icon = DrawableIds.drawableSideForce;
        else if (event.isRotaEvent())
            icon = DrawableIds.drawableRota;
        else
            icon = DrawableIds.drawableDefault;
        return ResourceCache.getBitmap(context, icon);
    }

    @Override
    public String getName(Context context) {
        // Falls back to the raw event name when no display name is set; the result is null if both
        // are.
        return event.DisplayedEventName != null ? event.DisplayedEventName : event.EventName;
    }

    @Override
    public String getDetails(Context context) {
        return event.PosName;
    }
}
