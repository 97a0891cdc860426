package app.timing;

/**
 * Measures elapsed time in nanoseconds between start and stop; getElapsed includes a running
 * interval. reset clears the total.
 */
public class StopwatchTimer {
    private long startNanos;
    private long elapsedNanos;
    private boolean running;

    public void reset() {
        elapsedNanos = 0;
        running = false;
    }

    public void start() {
        startNanos = System.nanoTime();
        running = true;
    }

    public void stop() {
        if (running) {
            elapsedNanos += System.nanoTime() - startNanos;
            running = false;
        }
    }

    public long getElapsed() {
        return running ? elapsedNanos + (System.nanoTime() - startNanos) : elapsedNanos;
    }
}
