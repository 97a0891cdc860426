/*
 * A panel that slides up from the bottom of a FrameLayout parent by animating its own top margin
 * between collapsed, anchored and expanded positions, which are given as visible heights from the
 * parent's bottom. onInterceptTouchEvent records where a touch starts and takes the gesture once
 * it passes the touch slop. onTouchEvent then drags the margin, or scrolls the content once the
 * panel is fully expanded. On release it either flings the content or picks a state through
 * animateTo, and PanelAnimationListener reports the reached state to the PanelSlideListener.
 */
package pl.cysavo.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class SlidingUpPanel extends LinearLayout {
    /**
     * One instance is shared by every panel and used for both the margin animation and the
     * scroll-back animation.
     */
    private static final Interpolator interpolator = new PanelInterpolator();
    // Topmost position for panel
    private int topMargin;
    // Visible height of the panel when anchored
    private int anchoredHeight;
    // Visible height of the panel when collapsed
    private int collapsedHeight;
    /**
     * When false, touch events go straight to LinearLayout's default handling.
     */
    private boolean enabled;
    /**
     * Set once a move exceeds touchSlop, and cleared on up or cancel; it gates content scrolling
     * in onTouchEvent.
     */
    private boolean dragging;
    /**
     * The touch start from ACTION_DOWN; onTouchEvent measures drag distance from here, and moves
     * it along only while scrolling content.
     */
    private float downX, downY;
    private int touchSlop;
    /**
     * The target of the latest animateTo call, stored before the animation finishes; it stays
     * Initial until the first call.
     */
    private PanelState panelState;
    /**
     * Drives content flings; computeScroll reads its progress each frame.
     */
    private OverScroller scroller;
    /**
     * Null between detach and the next attach.
     */
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity, minFlingVelocity;
    /**
     * The running margin animation; PanelAnimationListener reports a state only while this is set.
     */
    private Animation animation;
    /**
     * The scroll-back animation paired with animation; it stays null when the content was already
     * at the top.
     */
    private Animation offsetAnimation;
    private PanelSlideListener panelSlideListener;
    /**
     * One listener per target state, reused across animations.
     */
    private final PanelAnimationListener collapsedListener = new PanelAnimationListener(PanelState.Collapsed);
    private final PanelAnimationListener anchoredListener = new PanelAnimationListener(PanelState.Anchored);
    private final PanelAnimationListener expandedListener = new PanelAnimationListener(PanelState.Expanded);

    public SlidingUpPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // -1 marks a height not yet set; anchoredHeight must be above 0 for the anchored state to
        // take part in touch releases.
        anchoredHeight = collapsedHeight = -1;
        dragging = false;
        animation = offsetAnimation = null;
        enabled = true;
        panelState = PanelState.Initial;

        init(context);
    }

    /**
     * Cancels any running animation, records the target state, then tweens the top margin from its
     * current value to that state's margin over t milliseconds.
     */
    private void animateTo(PanelState panelState, long t) {
        cancelAnimation();
        Log.i("Animation", "animate start - panelState: " + this.panelState);
        this.panelState = panelState;

        int startMargin = ((FrameLayout.LayoutParams) getLayoutParams()).topMargin;

        // Calculate the margin that is needed
        final int requiredMargin;
        // Margins count from the parent's top, so a visible height h gives the margin maxHeight -
        // h; for example a parent of 1000 with collapsedHeight 100 gives 900. Initial maps to 0.
        switch (panelState) {
            case Collapsed:
                requiredMargin = getMaxHeight() - collapsedHeight;
                break;
            case Anchored:
                requiredMargin = getMaxHeight() - anchoredHeight;
                break;
            case Expanded:
                requiredMargin = topMargin;
                break;
            default:
                requiredMargin = 0;
                break;
        }

        // A negative target, such as a height larger than the parent, starts no animation, though
        // the new panelState is already stored.
        if (requiredMargin < 0)
            return;

        Log.i("Animation", "start margin: " + startMargin);
        Log.i("Animation", "required margin: " + requiredMargin);

        // Animate the top margin
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) getLayoutParams());
                // Linear in the interpolated time: going from 900 to 100, time 0.5 gives 900 +
                // (-800 × 0.5) = 500.
                params.topMargin = startMargin + (int) ((requiredMargin - startMargin) * interpolatedTime);
                setLayoutParams(params);
            }
        };

        // Set the requested animation listener
        animation.setAnimationListener(panelState == PanelState.Anchored ? anchoredListener : (panelState == PanelState.Collapsed ? collapsedListener : expandedListener));

        // Perform the animation
        animation.setInterpolator(interpolator);
        animation.setDuration(t);
        Log.i("Animation", "Starting animation");
        // false keeps each child's own interpolator and duration instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);

        // Animate scroll if needed
        final int scrollY = getScrollY();
        // Scrolls the content back to the top in step with the margin; a scrollY of 300 becomes
        // 150 at half time and 0 at the end.
        if (scrollY != 0) {
            offsetAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    scrollTo(0, (int) ((float) scrollY * (1.0f - interpolatedTime)));
                }
            };

            offsetAnimation.setInterpolator(interpolator);
            offsetAnimation.setDuration(t);
            animationSet.addAnimation(offsetAnimation);
        }

        startAnimation(animationSet);
    }

    /**
     * Does nothing when no margin animation is stored; offsetAnimation is only cancelled together
     * with it.
     */
    private void cancelAnimation() {
        if (animation != null) {
            Log.i("Animation", "Cancelling animation " + animation);
            animation.cancel();
            if (offsetAnimation != null)
                offsetAnimation.cancel();

            animation = offsetAnimation = null;
        }
    }

    /**
     * The VelocityTracker is recycled on detach and obtained again on attach. Slop and fling limits are scaled for the
     * display density.
     */
    private void init(Context context) {
        scroller = new OverScroller(context);
        velocityTracker = VelocityTracker.obtain();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Obtains again the tracker recycled in onDetachedFromWindow, so touch handling has one
        // after reattaching.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (velocityTracker != null) {
            // A recycled tracker must not be used again, hence the null.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void computeScroll() {
        // True while a fling started by fling() is still moving; each frame clamps the new offset
        // to the content and posts another redraw, so computeScroll keeps being called until the
        // scroller finishes.
        if (scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (getChildCount() > 0) {
                View child = getChildAt(0);
                x = clampScroll(x, getWidth() - getPaddingRight() - getPaddingLeft(), child.getWidth());
                y = clampScroll(y, getHeight() - getPaddingBottom() - getPaddingTop(), child.getHeight());

                if (x != oldX || y != oldY) {
                    scrollTo(x, y);
                }
            }
            postInvalidate();
        }
    }

    /**
     * No-op when the margin already equals the anchored margin, so repeated calls don't restart
     * the 400 ms animation.
     */
    public void snapToAnchored() {
        if (((FrameLayout.LayoutParams) getLayoutParams()).topMargin != getMaxHeight() - anchoredHeight) {
            animateTo(PanelState.Anchored, 400);
        }
    }

    public void snapToCollapsed() {
        if (((FrameLayout.LayoutParams) getLayoutParams()).topMargin != getMaxHeight() - collapsedHeight) {
            animateTo(PanelState.Collapsed, 400);
        }
    }

    /**
     * Starts an OverScroller fling of the content from the current offset, with limits of content
     * size minus the padded viewport, floored at 0: content 1500 tall in an 800 viewport allows
     * 0..700. computeScroll applies the motion.
     */
    public void fling(int velocityX, int velocityY) {
        if (getChildCount() > 0) {
            int height = getHeight() - getPaddingBottom() - getPaddingTop();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int bottom = getChildAt(0).getHeight();
            int right = getChildAt(0).getWidth();

            scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, Math.max(0, right - width), 0, Math.max(0, bottom - height));
            invalidate();
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(parentWidthMeasureSpec, height);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        final int width = MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED);
        final int height = MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);
        child.measure(parentWidthMeasureSpec, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return super.onInterceptTouchEvent(ev);
        }

        switch (ev.getAction()) {
            // A new touch stops any content fling and any panel animation, resets velocity
            // tracking, and stores the start point that onTouchEvent uses.
            case MotionEvent.ACTION_DOWN: {
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                velocityTracker.clear();
                velocityTracker.addMovement(ev);

                downX = ev.getX();
                downY = ev.getY();

                // Cancel any running animation
                cancelAnimation();

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                int yDiff = (int) Math.abs(y - downY);
                int xDiff = (int) Math.abs(x - downX);

                // Once past the slop on either axis, the panel takes the gesture from its
                // children, and later events go to onTouchEvent.
                if (yDiff > touchSlop || xDiff > touchSlop) {
                    dragging = true;
                    velocityTracker.addMovement(ev);
                    return true;
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                velocityTracker.clear();
                break;
            }

            case MotionEvent.ACTION_UP: {
                dragging = false;
                velocityTracker.clear();
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return super.onTouchEvent(ev);
        }

        // Every event feeds the tracker so ACTION_UP can compute the release velocity.
        velocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            // Claims the stream so that MOVE and UP follow.
            case MotionEvent.ACTION_DOWN: {
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                float dy = downY - y;
                float dx = downX - x;

                // The margin moves whenever the panel is not at topMargin, or when the finger
                // moves down while the content is already at its top. dy is downY minus the
                // current y, positive for upward motion, and the new margin is clamped so it never
                // rises above topMargin.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

                // Unless the panel is fully expanded and its content can be scrolled, move the panel itself
                if (params.topMargin != topMargin || (dy <= 0 && getScrollY() <= 0)) {
                    // Drag the panel
                    params.topMargin = (int) Math.max(topMargin, params.topMargin - dy);
                    setLayoutParams(params);
                } else {
                    // Content scrolls only after the motion passes the slop; after that downX and
                    // downY advance, so each move scrolls by its own delta.
                    if (!dragging) {
                        if (Math.abs(dy) > touchSlop || Math.abs(dx) > touchSlop) {
                            dragging = true;
                        }
                    }
                    if (dragging) {
                        // Scroll the panel content
                        scrollBy((int) (dx), (int) dy);
                        downX = x;
                        downY = y;
                    }
                }

                // Notified on every move, whether the panel or its content moved.
                if (panelSlideListener != null)
                    panelSlideListener.onPanelDrag();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                // A cancelled gesture also stops any content fling.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                dragging = false;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                // Velocity in pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int xVelocity = (int) velocityTracker.getXVelocity();
                int yVelocity = (int) velocityTracker.getYVelocity();

                // Panel fully expanded: fling its content if the velocity is high enough
                if (params.topMargin == topMargin) {
                    // At the top position the release flings the content instead; the velocities
                    // are negated because the content scrolls opposite to the finger.
                    if (Math.abs(xVelocity) > minFlingVelocity || Math.abs(yVelocity) > minFlingVelocity) {
                        fling(-xVelocity, -yVelocity);
                    }
                }

                // Fast release: choose the next state from the current position and state
                else if (Math.abs(xVelocity) > minFlingVelocity || Math.abs(yVelocity) > minFlingVelocity) {
                    // With a parent of 1000, a collapsed margin of 900 and an anchored margin of
                    // 600: above 600 goes to Expanded, or to Anchored if already Expanded; between
                    // 600 and 900 goes to Collapsed, or to Anchored (Expanded without an anchor)
                    // if already Collapsed; at or below 900 goes to Collapsed. Only speed, not
                    // direction, enters this choice.
                    if (params.topMargin < getMaxHeight() - collapsedHeight) {
                        if (anchoredHeight > 0 && params.topMargin < getMaxHeight() - anchoredHeight) {
                            animateTo((panelState == PanelState.Expanded) ? PanelState.Anchored : PanelState.Expanded, 266);
                        } else {
                            animateTo((panelState == PanelState.Collapsed) ? (anchoredHeight > 0 ? PanelState.Anchored : PanelState.Expanded) : PanelState.Collapsed, 266);
                        }
                    } else {
                        animateTo(PanelState.Collapsed, 266);
                    }
                } else {

                    // Slow release: snap to a state depending on how far the panel has been dragged
                    if (anchoredHeight > 0) {
                        // Each threshold sits 67% of the way down its gap: a parent of 1000,
                        // topMargin 100, anchoredHeight 400 and collapsedHeight 100 give Expanded
                        // below 435, Anchored below 600 + 0.67 × 300 = 801, and Collapsed
                        // otherwise.
                        if (params.topMargin < (getMaxHeight() - topMargin - anchoredHeight) * 0.67f + topMargin) {
                            animateTo(PanelState.Expanded, 266);
                        } else if (params.topMargin < (getMaxHeight() - topMargin - anchoredHeight) + (anchoredHeight - collapsedHeight) * 0.67f + topMargin) {
                            animateTo(PanelState.Anchored, 266);
                        } else {
                            animateTo(PanelState.Collapsed, 266);
                        }
                    } else {
                        // Without an anchor there is a single threshold 67% of the way from top to
                        // collapsed: 100 + 0.67 × 800 = 636 for the same sizes.
                        if (params.topMargin < (getMaxHeight() - topMargin - collapsedHeight) * 0.67f + topMargin) {
                            animateTo(PanelState.Expanded, 266);
                        } else {
                            animateTo(PanelState.Collapsed, 266);
                        }
                    }
                }
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            x = clampScroll(x, getWidth() - getPaddingRight() - getPaddingLeft(), child.getWidth());
            y = clampScroll(y, getHeight() - getPaddingBottom() - getPaddingTop(), child.getHeight());
            if (x != getScrollX() || y != getScrollY()) {
                super.scrollTo(x, y);
            }
        }
    }

    /**
     * These report the last requested target, which may still be animating.
     */
    public boolean isAnchored() {
        return panelState == PanelState.Anchored;
    }

    public boolean isCollapsed() {
        return panelState == PanelState.Collapsed;
    }

    public boolean isExpanded() {
        return panelState == PanelState.Expanded;
    }

    public int getAnchoredHeight() {
        return anchoredHeight;
    }

    public int getCollapsedHeight() {
        return collapsedHeight;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public int getTopMargin() {
        return topMargin;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Re-snaps only when the panel is currently anchored and the value changed, so the panel
     * follows the new height.
     */
    public void setAnchoredHeight(int anchoredHeight) {
        final boolean update = isAnchored() && this.anchoredHeight != anchoredHeight;
        this.anchoredHeight = anchoredHeight;
        if (update)
            snapToAnchored();
    }

    public void setCollapsedHeight(int collapsedHeight) {
        final boolean update = isCollapsed() && this.collapsedHeight != collapsedHeight;
        this.collapsedHeight = collapsedHeight;
        if (update)
            snapToCollapsed();
    }

    public void setPanelSlideListener(PanelSlideListener panelSlideListener) {
        this.panelSlideListener = panelSlideListener;
    }

    public void setPanelState(PanelState panelState) {
        animateTo(panelState, 400);
    }

    /**
     * Takes effect on the next drag or animation; the current margin is not moved.
     */
    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * All positions are relative to the parent's current height, so the parent must be laid out
     * before states are computed.
     */
    private int getMaxHeight() {
        return ((ViewGroup) getParent()).getHeight();
    }

    /**
     * Keeps the offset within 0..child - view: with view 500 and child 800, 400 becomes 300 and -5
     * becomes 0; any offset becomes 0 when the content fits.
     */
    private int clampScroll(int scroll, int view, int child) {
        if (view >= child || scroll < 0) {
            scroll = 0;
        } else if (view + scroll > child) {
            scroll = child - view;
        }
        return scroll;
    }

    /**
     * onPanelDrag fires on each drag move and at each animation start; the other three fire when
     * an animation toward that state ends.
     */
    public interface PanelSlideListener {
        void onPanelAnchored();

        void onPanelCollapsed();

        void onPanelDrag();

        void onPanelExpanded();
    }

    /**
     * Initial means animateTo has not been called yet; its margin target is 0.
     */
    public enum PanelState {
        Initial,
        Collapsed,
        Anchored,
        Expanded
    }

    /**
     * Chosen by target state in animateTo; it reports through the outer panelState field.
     */
    private class PanelAnimationListener implements Animation.AnimationListener {
        private PanelState state;

        public PanelAnimationListener(PanelState state) {
            this.state = state;
        }

        public void onAnimationStart(Animation ani) {

            if (panelSlideListener != null)
                panelSlideListener.onPanelDrag();
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation ani) {

            Log.i("Animation", "Ending animation " + ani);
            // Reports only while a margin animation is stored, then clears it so the panel counts
            // as idle; Initial has no callback.
            if (ani.hasEnded() && (animation != null)) {
                Log.i("Animation", "Animation ended " + ani);
                Log.i("Animation", "State after animation: " + panelState);

                if (panelSlideListener != null) {
                    switch (panelState) {
                        case Anchored:
                            panelSlideListener.onPanelAnchored();
                            break;

                        case Collapsed:
                            panelSlideListener.onPanelCollapsed();
                            break;

                        case Expanded:
                            panelSlideListener.onPanelExpanded();
                            break;
                    }
                }
                animation = null;
            }
        }
    }
}
