/*
 * Reports elapsed time since a start time to a listener every intervalMillis. begin records the
 * start and schedules the first tick. Each tick reposts itself until stop sets the stopped flag,
 * clears the queue and calls onStop2.
 */
package app.beacon.scan;

import android.os.Handler;

import java.util.Date;

import pl.cysavo.tools.date.DateHelper;

public class CountdownTimer {

    private boolean running = false;
    private boolean stopped = false;
    private Date startTime;
    private long intervalMillis;

    public interface TickListener {
        void onTick(double seconds);
        void onStop2();
    }

    private TickListener listener;

    /**
     * A Handler built with no Looper binds to the constructing thread's Looper, so ticks run on
     * that thread.
     */
    Handler h = new Handler();
    Runnable run = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                // Elapsed seconds come from an exact minute difference times 60; for example, 1.5
                // minutes reports 90.0.
                listener.onTick(DateHelper.GetExactMinutesDiff(DateHelper.Now(), startTime) * 60.0);

                // Reposting here makes the ticks repeat; the stopped check above ends the chain.
                h.postDelayed(run, intervalMillis);
            }
        }
    };

    public CountdownTimer(long intervalMillis, TickListener listener) {
        this.intervalMillis = intervalMillis;
        this.listener = listener;
    }

    public static CountdownTimer startNew(long intervalMillis, TickListener listener) {
        CountdownTimer cdt = new CountdownTimer(intervalMillis, listener);
        cdt.begin();

        return cdt;
    }

    public void begin() {
        startTime = DateHelper.Now();
        stopped = false;

        h.postDelayed(run, intervalMillis);
        running = true;
    }

    public void stop() {
        // stopped is cleared again by a later begin(). running is false after stop().
        stopped = true;
        running = false;
        // Passing null removes every pending post on this handler, including a queued tick.
        h.removeCallbacksAndMessages(null);
        listener.onStop2();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Later ticks measure from the new time; the schedule itself is not changed.
     */
    public void setStartTime(Date newTime) {
        startTime = newTime;
    }
}
