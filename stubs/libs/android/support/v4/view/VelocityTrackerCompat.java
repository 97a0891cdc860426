// Stand-in for the old support library's VelocityTrackerCompat (android.support.v4, not served here; the app is on AndroidX),
// which the served sliding panel (com.sothree.slidinguppanel 3.4.0) calls: only those members, on the platform's VelocityTracker.
package android.support.v4.view;

import android.view.VelocityTracker;

public final class VelocityTrackerCompat {
    private VelocityTrackerCompat() {
    }

    public static float getXVelocity(VelocityTracker tracker, int pointerId) { return tracker.getXVelocity(pointerId); }
    public static float getYVelocity(VelocityTracker tracker, int pointerId) { return tracker.getYVelocity(pointerId); }
}
