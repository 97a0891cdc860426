package app.carcontrol.markers;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import app.bitmap.ResourceCache;
import app.res.DrawableIds;
import pl.cysavo.map.data.BaseMapMarker;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;

/**
 * The map marker of a stop of the history: it stands where the stop started (coordinates in
 * millionths of a degree; 0,0 means no position).
 */
public class StopMarker extends BaseMapMarker {
    protected final ClientTrackDataExtended track;

    public StopMarker(ClientTrackDataExtended track) {
        this.track = track;
    }

    public ClientTrackDataExtended getTrack() {
        return track;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(track.clientTrackData.StartPosLat / 1000000d, track.clientTrackData.StartPosLon / 1000000d);
    }

    @Override
    public boolean hasPosition() {
        return track.clientTrackData.StartPosLat != 0 || track.clientTrackData.StartPosLon != 0;
    }

    @Override
    public Bitmap getMapImage(Context context) {
        return ResourceCache.getBitmap(context, DrawableIds.parking_marker);
    }

    @Override
    public String getName(Context context) {
        return track.clientTrackData.StartPosName;
    }
}
