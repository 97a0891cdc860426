package valnetra;

/**
 * Receives recorded trace events.
 */
public interface Sink {
}
