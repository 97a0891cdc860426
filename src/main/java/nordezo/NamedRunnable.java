package nordezo;

/**
 * Runnable that sets the thread name while it runs and restores the previous name afterwards.
 */
public abstract class NamedRunnable implements Runnable {
    protected final String threadName;

    /**
     * The name is formatted once here, and a malformed format throws at construction.
     */
    public NamedRunnable(String format, Object... args) {
        this.threadName = String.format(format, args);
    }

    protected abstract void execute();

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(threadName);
        try {
            execute();
        } finally {
            // Because this is in finally, the name is restored even if execute throws, so pooled
            // threads do not keep it.
            Thread.currentThread().setName(oldName);
        }
    }
}
