/*
 * A LinearLayoutManager whose scrolling can be switched off at runtime. While scrolling is off,
 * both scroll-capability checks report false, so the RecyclerView ignores scroll gestures in
 * either direction. Turning it back on restores the normal checks for the current orientation.
 */
package pl.cysavo.tools.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public ScrollLinearLayoutManager(Context ctx) {
        super(ctx);
    }

    public ScrollLinearLayoutManager(Context ctx, boolean scrollingEnabled) {
        super(ctx);
        this.setScrollEnabled(scrollingEnabled);
    }

    /**
     * This constructor leaves scrolling enabled.
     */
    public ScrollLinearLayoutManager(Context ctx, int orientation, boolean reverseLayout) {
        super(ctx, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both the flag and the orientation must allow scrolling on this axis.
        return this.scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return this.scrollEnabled && super.canScrollVertically();
    }
}
