package map.events;

/**
 * An event of the map view handed to an EventReceiver (see DelayedEventHandler).
 */
public interface MapEvent {
}
