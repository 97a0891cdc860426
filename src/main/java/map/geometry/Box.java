/*
 * Lat/lng box built from two opposite corners. The centre is the average of their coordinates, and
 * geo.MapUtils.computeSpan supplies the width as its second value and the height as its first.
 */
package map.geometry;

import com.google.android.gms.maps.model.LatLng;

public class Box {
    private LatLng center;
    private LatLng corner1;
    private LatLng corner2;

    public Box(LatLng corner1, LatLng corner2) {
        center = new LatLng((corner1.latitude + corner2.latitude) / 2, (corner1.longitude + corner2.longitude) / 2);
        this.corner1 = corner1;
        this.corner2 = corner2;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getWidth() {
        return geo.MapUtils.computeSpan(corner1, corner2).second;
    }

    public double getHeight() {
        return geo.MapUtils.computeSpan(corner1, corner2).first;
    }
}
