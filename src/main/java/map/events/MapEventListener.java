/*
 * Callbacks for touch down and touch up on the map, each given the touched geographic point.
 */
package map.events;

import org.osmdroid.util.GeoPoint;

public interface MapEventListener {
	public boolean onTouchDown(GeoPoint GeoPoint);
	public boolean onTouchUp(GeoPoint GeoPoint);
}
