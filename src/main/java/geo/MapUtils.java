package geo;

import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * Distances on the globe and the corners of a rectangle around a centre.
 */
public final class MapUtils {

    private MapUtils() {
    }

    /**
     * Great-circle distance in metres.
     */
    public static double distance(LatLng from, LatLng to) {
        return SphericalUtil.computeDistanceBetween(from, to);
    }

    /**
     * Distance in metres (first) and the heading from the first point to the second in degrees
     * (second).
     */
    public static Pair<Double, Double> computeDistance(LatLng from, LatLng to) {
        return new Pair<>(SphericalUtil.computeDistanceBetween(from, to), SphericalUtil.computeHeading(from, to));
    }

    /**
     * The span of the rectangle with the two corners in degrees: latitude (first) and longitude
     * (second).
     */
    public static Pair<Double, Double> computeSpan(LatLng corner1, LatLng corner2) {
        return new Pair<>(Math.abs(corner1.latitude - corner2.latitude), Math.abs(corner1.longitude - corner2.longitude));
    }

    /**
     * The point distance metres from the start in the heading (degrees clockwise from north).
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        return SphericalUtil.computeOffset(from, distance, heading);
    }

    /**
     * The point north metres to the north and east metres to the east of the start (negative
     * values go south and west).
     */
    public static LatLng computeShift(LatLng from, double north, double east) {
        return SphericalUtil.computeOffset(SphericalUtil.computeOffset(from, north, 0), east, 90);
    }

    /**
     * The corner rangeY metres north or south and rangeX metres east or west of the centre.
     */
    private static LatLng corner(LatLng center, double rangeX, double rangeY, boolean north, boolean east) {
        LatLng vertical = SphericalUtil.computeOffset(center, rangeY, north ? 0 : 180);
        return SphericalUtil.computeOffset(vertical, rangeX, east ? 90 : 270);
    }

    public static LatLng topLeft(LatLng center, double rangeX, double rangeY) {
        return corner(center, rangeX, rangeY, true, false);
    }

    public static LatLng topRight(LatLng center, double rangeX, double rangeY) {
        return corner(center, rangeX, rangeY, true, true);
    }

    public static LatLng bottomLeft(LatLng center, double rangeX, double rangeY) {
        return corner(center, rangeX, rangeY, false, false);
    }

    public static LatLng bottomRight(LatLng center, double rangeX, double rangeY) {
        return corner(center, rangeX, rangeY, false, true);
    }
}
