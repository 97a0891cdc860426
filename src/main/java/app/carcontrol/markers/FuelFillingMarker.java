package app.carcontrol.markers;

import android.content.Context;
import android.graphics.Bitmap;

import app.bitmap.ResourceCache;
import app.res.DrawableIds;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

/**
 * A stop where the object's tank was filled; it is a StopMarker with the fuel-filling icon and the
 * filled amount as its details.
 */
public class FuelFillingMarker extends StopMarker {
    protected final ClientObjData obj;

    public FuelFillingMarker(ClientObjData obj, ClientTrackDataExtended track) {
        super(track);
        this.obj = obj;
    }

    @Override
    public Bitmap getMapImage(Context context) {
        return ResourceCache.getBitmap(context, DrawableIds.fuelFillingIcon);
    }

    @Override
    public String getDetails(Context context) {
        return String.valueOf(track.clientTrackData.FuelFillings);
    }
}
