/*
 * Reports how far a NestedScrollView is scrolled, for the sliding-up panel library: its offset
 * from the top when isStart is set, otherwise the distance left to the bottom; any other view
 * gives 0.
 */
package app.beacon.scan;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.sothree.slidinguppanel.ScrollableViewHelper;

public class ScrollOffsetCalculator extends ScrollableViewHelper {

    @Override
    public int getScrollableViewScrollPosition(View target, boolean isStart) {

        if (target instanceof NestedScrollView) {

            NestedScrollView nestedScrollView =
                    (NestedScrollView) target;

            if (isStart) {
                return target.getScrollY();
            }
            else {
                View child =
                        nestedScrollView.getChildAt(0);

                // For example, a child bottom of 1500, a view height of 600 and a scrollY of 400
                // leave 500 pixels to scroll; the first child must exist.
                return child.getBottom()
                       - (nestedScrollView.getHeight()
                       + target.getScrollY());
            }
        }
        return 0;
    }
}
