/*
 * Runs a callback once after a delay in milliseconds on the calling thread's Looper, using a new
 * Handler per call; one variant also passes an argument through.
 */
package app.async2;

import android.os.Handler;

public class DelayedRunner {

    public static Handler postDelayedHandler(final DelayedCallback callback, final long delay) {

        // The no-argument constructor binds to the calling thread's Looper, which that thread must
        // have.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.delayedMethodToCall();
            }
        }, delay);
        // Lets the caller cancel the pending run.
        return handler;
    }

    public static void postDelayedWithArg(final ArgCallback callback, final long delay, final Object arg) {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onDelayedResult(arg);
            }
        }, delay);
    }

    public interface DelayedCallback {

        void delayedMethodToCall();
    }

    public interface ArgCallback {

        void onDelayedResult(Object arg);
    }
}
