/*
 * Sets a FrameLayout's bottom margin and, when a callback is given, runs that callback once after
 * the next layout pass following the change. The static fields hold at most one pending layout
 * listener and the view it is attached to, and they are shared across all calls. A new call with a
 * callback therefore first detaches the listener left by the previous call. The listener removes
 * itself and clears that shared state before invoking the callback, so each callback fires at most
 * once.
 */
package app.beacon.scan;

import android.content.Context;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

public class BottomMarginHelper {

    // =====================================================
    // Listeners
    // =====================================================

    private static OnGlobalLayoutListener layoutListener;
    /**
     * The view whose tree observer holds layoutListener; a later call uses it to detach the
     * listener it replaces.
     */
    private static FrameLayout listenerView;
    /**
     * Counts listeners currently registered: incremented on register, decremented when one is
     * replaced or fires.
     */
    private static int listenerCount = 0;

    // =====================================================
    // Public Methods
    // =====================================================

    public static void applyBottomMargin(Context context,
                                         final FrameLayout view,
                                         int bottomMargin,
                                         final Callback callback) {

        // ============================
        // Layout Params
        // ============================
        LayoutParams params =
                (LayoutParams) view.getLayoutParams();

        // The view's layout params must be FrameLayout.LayoutParams, or the cast above throws;
        // setting them back through setLayoutParams is what requests the new layout.
        params.bottomMargin = bottomMargin;

        view.setLayoutParams(params);


        // Without a callback the margin still changes, but any listener pending from an earlier
        // call stays in place.
        if (callback != null) {

            // ============================
            // Replace Listener
            // ============================
            if (layoutListener != null) {

                listenerView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(layoutListener);

                listenerCount--;
            }

            layoutListener =
                    new OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {

                            // Removing itself here keeps the callback from running again on later
                            // layout passes.
                            view.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);

                            listenerCount--;

                            layoutListener = null;
                            listenerView = null;

                            // Runs after the static state is cleared, so the callback may call
                            // applyBottomMargin again and register a fresh listener.
                            callback.onLayoutDone();
                        }
                    };
        }


        // ============================
        // Register Listener
        // ============================
        if (callback != null) {
            view.getViewTreeObserver()
                    .addOnGlobalLayoutListener(layoutListener);
            listenerView = view;

            listenerCount++;
        }


        // ============================
        // Invalidate
        // ============================
        view.invalidate();
    }

    // =====================================================
    // Callback
    // =====================================================

    public interface Callback {
        void onLayoutDone();
    }
}
