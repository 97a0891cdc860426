/*
 * Tracks whether an activity of the app is in the foreground and notifies weakly held listeners
 * when that state flips. A single instance, created by init, receives the activity lifecycle
 * callbacks. A start marks the app as foreground and remembers the started activity, while a stop
 * of that same activity marks it as background. A pause schedules a delayed background check that
 * a following start cancels, and these checks skip activities that are changing configuration.
 * init must be called before getInstance.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {
    private static ForegroundDetector instance;
    public static final String TAG = ForegroundDetector.class.getName();

    public interface ForegroundListener {
        void onForeground();
        void onBackground();
    }

    public interface Registration {
    }

    private static class ListenerRegistry {

        /**
         * The copy-on-write list lets listeners be added while notifyListeners is iterating, and
         * the weak references keep registration from holding listeners alive.
         */
        private List<WeakReference<ForegroundListener>> listeners = new CopyOnWriteArrayList<>();

        public Registration register(final ForegroundListener listener) {
            final WeakReference<ForegroundListener> weakRef = new WeakReference<>(listener);
            listeners.add(weakRef);
            return new Registration() {};
        }

        /**
         * Cleared references are collected during the pass and removed afterwards. An exception
         * from one listener is logged, and the remaining listeners are still notified.
         */
        public void notifyListeners(Dispatcher dispatcher) {
            List<WeakReference<ForegroundListener>> staleEntries = new ArrayList<>();
            for (WeakReference<ForegroundListener> listener : listeners) {
                try {
                    final ForegroundListener tmp = listener.get();
                    if (tmp != null) {
                        dispatcher.dispatch(tmp);
                    } else {
                        staleEntries.add(listener);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Listener threw exception!", e);
                }
            }

            if (!staleEntries.isEmpty()) {
                listeners.removeAll(staleEntries);
            }
        }
    }

    private boolean foreground;

    /**
     * Created with the constructing thread's Looper, so init has to run on a thread that has one,
     * normally the main thread.
     */
    private Handler handler = new Handler();

    private Runnable pendingBackgroundCheck;

    private WeakReference<Activity> foregroundActivity;

    private ListenerRegistry listeners = new ListenerRegistry();

    private interface Dispatcher {
        public void dispatch(ForegroundListener listener);
    }

    private static Dispatcher becameForegroundNotifier = new Dispatcher() {
        @Override
        public void dispatch(ForegroundListener listener) {
            listener.onForeground();
        }
    };
    private static Dispatcher becameBackgroundNotifier = new Dispatcher() {
        @Override
        public void dispatch(ForegroundListener listener) {
            listener.onBackground();
        }
    };

    public static ForegroundDetector getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - first invocation must use parameterised init/get");
        }
        return instance;
    }

    public static ForegroundDetector init(Application application) {
        if (instance == null) {
            instance = new ForegroundDetector();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    private void checkBackground(Activity activity) {
        if (foreground) {
            // Only a stop or delayed check for the last started activity sends the app to the
            // background. Leaving A for B gives pause A, start B (foregroundActivity becomes B),
            // then stop A; A is not B, so the app stays in the foreground. Pressing home on B
            // gives pause B, then stop B; B matches, so listeners get onBackground.
            if (activity == foregroundActivity.get() && activity != null && !activity.isChangingConfigurations()) {
                foreground = false;
                Log.w(TAG, "went background");
                listeners.notifyListeners(becameBackgroundNotifier);
            } else {
                Log.i(TAG, "still foreground");
            }
        } else {
            Log.i(TAG, "still background");
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        if (activity.isChangingConfigurations()) {
            return;
        }

        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        pendingBackgroundCheck = new Runnable() {
            @Override
            public void run() {
                // The activity may have been collected by then; get then returns null, and
                // checkBackground leaves the state unchanged.
                checkBackground(activityRef.get());
            }
        };
        // Fires 2000 ms later unless a start or stop removes it first.
        handler.postDelayed(pendingBackgroundCheck, 2000);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        foregroundActivity = new WeakReference<>(activity);
        if (pendingBackgroundCheck != null) {
            // Cancels the delayed check from the previous activity's pause, because a start means
            // the app is still visible.
            handler.removeCallbacks(pendingBackgroundCheck);
        }
        if (!foreground && activity != null && !activity.isChangingConfigurations()) {
            foreground = true;
            Log.w(TAG, "became foreground");
            listeners.notifyListeners(becameForegroundNotifier);
        } else {
            Log.i(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (pendingBackgroundCheck != null) {
            handler.removeCallbacks(pendingBackgroundCheck);
        }
        checkBackground(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public Registration addListener(ForegroundListener listener) {
        return listeners.register(listener);
    }

    public boolean isForeground() {
        return foreground;
    }
}
