/*
 * Circular rule area built from a stored event record. The center comes from latitude and
 * longitude stored in millionths of a degree and the radius from the absolute event distance. Both
 * are fixed at construction in a CircleArea, which the bounds tests use.
 */
package pl.cysavo.pda.android.shared.data;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import map.geometry.Box;
import map.geometry.CircleArea;

import pl.cysavo.map.data.CircleShape;
import pl.garbevio.m.comboclientmobile.model.DbEventData;

import display.DensityUtils;

public class CircleAreaRuleData extends AreaRuleData implements CircleShape {
    private LatLng centerPoint;
    private CircleArea circle;

    public CircleAreaRuleData(DbEventData dbEventData) {
        super(dbEventData);
        // Integer coordinates are divided by one million; for example, 52229675 becomes 52.229675
        // degrees.
        centerPoint = new LatLng(((double)dbEventData.EventLatitude)/ 1000000.0D, ((double)dbEventData.EventLongitude)/ 1000000.0D);
        circle = new CircleArea(centerPoint, getRange());
    }

    public static boolean isCircleAreaRuleData(DbEventData data) {
        // Records with event type 'P' are treated as circle areas.
        return data.EventType == 'P';
    }

    @Override
    public LatLng getCenterPoint() {
        return centerPoint;
    }

    @Override
    public double getRange() {
        return Math.abs(dbEventData.EventDist);
    }

    @Override
    public int getStrokeWidth(Context context) {
        return DensityUtils.isHighDensity(context)? 8:4;
    }

    @Override
    public boolean isInBounds(Pair<LatLng, LatLng> pair) {
        // Counts as in bounds when the circle and the box spanned by the two corners are not
        // disjoint.
        return !circle.isDisjoint(new Box(pair.first, pair.second));
    }

    public boolean isIntersectionEmpty(Box bounds) {
        return circle.isDisjoint(bounds);
    }
}
