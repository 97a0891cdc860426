package recorder;

/**
 * Callbacks of a recording: begin, progress updates (two counters) and end.
 */
public interface RecorderListener {
    void begin();

    void update(long first, long second);

    void end();
}
