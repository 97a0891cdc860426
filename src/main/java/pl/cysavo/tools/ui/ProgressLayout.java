/*
 * A FrameLayout that, while blocked, intercepts every touch so its children receive none; block
 * and unblock switch this on and off.
 */
package pl.cysavo.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ProgressLayout extends FrameLayout {

    private boolean blocked = false;

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void block() {
        this.blocked = true;
    }

    public void unblock() {
        this.blocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        // When unblocked, the usual FrameLayout interception applies.
        return blocked || super.onInterceptTouchEvent(evt);
    }
}
