package map.events;

import org.osmdroid.views.MapView;

/** Tap (scroll) event carrying its source and the zoom level at the time of the event.
 */
public class MapTapEvent implements MapEvent {

	protected MapView source;
	protected double zoomLevel;

	public MapTapEvent(MapView source, double zoomLevel) {
		this.source = source;
		this.zoomLevel = zoomLevel;
	}

	public double getZoomLevel() {
		return zoomLevel;
	}

	@Override
	public String toString() {
		return "MapTapEvent [source=" + source + ", zoomLevel=" + zoomLevel
				+ "]";
	}
}
