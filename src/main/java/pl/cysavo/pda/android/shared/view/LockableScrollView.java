/*
 * NestedScrollView whose touch scrolling can be switched off, and which reports when the scroll
 * position reaches the top or the bottom. While disabled, it stops intercepting touches, so
 * children still get them, and it declines the initial ACTION_DOWN, so it does not start handling
 * the gesture itself. After each scroll change, a registered listener hears about the bottom when
 * the last child's bottom meets the visible bottom, and about the top when scrollY is 0.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class LockableScrollView extends NestedScrollView {

    private boolean enabled = true;
    private OnScrollToTopBottomListener scrollListener;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.enabled) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

        if (this.scrollListener != null) {
            View view = this.getChildAt(this.getChildCount() - 1);
            // diff is the distance left between the visible bottom edge and the last child's
            // bottom. With a child bottom of 1200, a height of 800 and scrollY at 400, it is 0,
            // which counts as the bottom. Only an exact 0 triggers the callback.
            int diff = (view.getBottom() - (this.getHeight() + this.getScrollY()));

            if (diff == 0) {
                this.scrollListener.onScrollToBottom();
            }

            // Checked separately from the bottom, so content exactly as tall as the view reports
            // both the top and the bottom at scrollY 0.
            if (this.getScrollY() == 0) {
                this.scrollListener.onScrollToTop();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.enabled) {
                return super.onTouchEvent(ev);
            } else {
                // Do not consume touch events
                return this.enabled;
            }
        }

        return super.onTouchEvent(ev);
    }

    public void setOnScrollToTopBottomListener(OnScrollToTopBottomListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Only touch handling reads this flag, so scrolling done from code still works while it is
     * false.
     */
    public void setScrollingEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public interface OnScrollToTopBottomListener {

        void onScrollToTop();

        void onScrollToBottom();
    }
}
