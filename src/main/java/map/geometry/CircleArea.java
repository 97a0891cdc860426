/*
 * Circle of a given radius around a centre, tested against a Box in degree space by isDisjoint.
 * The radius is turned into latitude and longitude half-extents through the north and east points
 * from geo.MapUtils.
 */
package map.geometry;

import com.google.android.gms.maps.model.LatLng;

public class CircleArea {
    protected LatLng center;

    protected double radius;

    public CircleArea(LatLng center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    public boolean isDisjoint(Box box) {
        double circleDistanceX = Math.abs(getCenter().longitude - box.getCenter().longitude);
        double circleDistanceY = Math.abs(getCenter().latitude - box.getCenter().latitude);

        LatLng eastPoint = getEastPoint();
        LatLng northPoint = getNorthPoint();

        LatLng halfMapSize = new LatLng(Math.abs(getCenter().latitude - northPoint.latitude),
                Math.abs(getCenter().longitude - eastPoint.longitude));

        // boxHalfLength is half the box width, on the longitude axis, and boxHalfWidth is half its
        // height, on the latitude axis.
        double boxHalfLength = box.getWidth() / 2;
        double boxHalfWidth = box.getHeight() / 2;

        if (circleDistanceX > (boxHalfLength + halfMapSize.longitude)) {
            return true;
        }
        if (circleDistanceY > (boxHalfWidth + halfMapSize.latitude)) {
            return true;
        }

        // Once both gap tests have passed, a centre within the box half-size on one axis means the
        // circle reaches the box, so the two overlap.
        if (circleDistanceX <= (boxHalfLength)) {
            return false;
        }
        if (circleDistanceY <= (boxHalfWidth)) {
            return false;
        }

        // Otherwise the centre lies off a box corner. Its squared distance from that corner is
        // compared with the product of the two half-extents; for example, half-extents of 0.02 and
        // 0.01 give 0.0002.
        double cornerDistance_sq = ((circleDistanceX - boxHalfLength) * (circleDistanceX - boxHalfLength)) +
                ((circleDistanceY - boxHalfWidth) * (circleDistanceY - boxHalfWidth));

        return !(cornerDistance_sq <= (halfMapSize.longitude * halfMapSize.latitude));
    }

    public LatLng getCenter() {
        return center;
    }

    public LatLng getNorthPoint() {
        return geo.MapUtils.computeOffset(center, radius, 0);
    }

    public LatLng getEastPoint() {
        return geo.MapUtils.computeShift(center, 0, radius);
    }
}
