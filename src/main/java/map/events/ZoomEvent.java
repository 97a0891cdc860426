/*
 * Map event holding the source view and the zoom level. DelayedEventHandler routes it to onZoom,
 * and toString prints both values.
 */
package map.events;

import org.osmdroid.views.MapView;

/** Zoom event carrying its source and the zoom level.
 */
public class ZoomEvent implements MapEvent {

	protected MapView source;
	protected double zoomLevel;

	public ZoomEvent(MapView source, double zoomLevel) {
		this.source = source;
		this.zoomLevel = zoomLevel;
	}

	public double getZoomLevel() {
		return zoomLevel;
	}

	@Override
	public String toString() {
		return "ZoomEvent [source=" + source + ", zoomLevel=" + zoomLevel
				+ "]";
	}

	
}
