/*
 * Receiver of map tap and zoom events; DelayedEventHandler both implements it and forwards to one.
 */
package map.events;

public interface EventReceiver {

	public boolean onTap(MapTapEvent e);

	public boolean onZoom(ZoomEvent e);
}
