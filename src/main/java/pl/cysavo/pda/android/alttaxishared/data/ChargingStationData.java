/*
 * Charging-station variant of a parking record: its label is the plain Name, whatever the context,
 * and its map icon is the charging-station bitmap taken from ResourceCache.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import android.graphics.Bitmap;

import app.res.DrawableIds;

import app.bitmap.ResourceCache;

public class ChargingStationData extends ParkingData {

    @Override
    public String getName(Context context) {
        return Name;
    }

    @Override
    public Bitmap getMapImage(Context context) {
        return ResourceCache.getBitmap(context, DrawableIds.chargingStation);
    }
}
