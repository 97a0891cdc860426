/*
 * Pairs a month calendar with a list of dated items, marks each item's date on the calendar, and
 * collapses or expands the calendar on fast vertical flings. In onCreateView the subclass layout
 * is inflated and the optional container and calendar are looked up by ID. After that the adapter
 * is created, the selection listener is attached and the gesture detector is built, in that order.
 * Callbacks must be set before any fling, markItems call or selection event, because every use of
 * callbacks here dereferences it without a null check. collapseChart and expandChart share
 * lastSwipeTime, so together they act at most once per 200 ms.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.async.BaseRecyclerFragment2;
import app.async.ItemAdapter;

import display.DensityUtils;

import calendar.CalendarView;

import calendar.DayMarker;

import app.async.ListItem;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

public abstract class PeriodPagerFragment<T extends ListItem> extends Fragment {
    protected View rootView;
    protected CalendarView chart;
    protected LinearLayout container;
    protected GestureDetector gestureDetector;
    private BaseRecyclerFragment2<T> adapter;

    protected Callbacks callbacks;
    /**
     * Starts at construction time, so a fling within the first 200 ms after the fragment is built
     * is ignored as well.
     */
    protected Date lastSwipeTime = new Date();

    protected abstract BaseRecyclerFragment2<T> createAdapter();
    protected abstract DateTime getDate(T item);
    protected abstract Integer getExpandedHeightDp();
    protected abstract boolean isBusy();
    protected abstract int getLayoutId();
    protected abstract int getContainerId();
    protected abstract int getChartId();
    protected abstract Boolean isEnabled();

    public interface Callbacks<T> {
        void onDateSelected(DateTime date);
        void onExpand();
        void onCollapse();
        DayMarker getStatistics(T item);
        void onItemChanged(T oldItem, T newItem);
    }

    /**
     * Hook for subclasses, fed from the detector's onScroll with the negated distanceY.
     * GestureDetector reports distanceY as previous minus current position, so the value passed
     * here is positive when the finger moves down.
     */
    protected void onScrolled(int dy) {
    }

   /**
    * Steps the calendar one month per call until its shown month matches date. For example, with
    * March shown and a date in May, scrollForward runs twice. The loop stops only when isSameMonth
    * turns true.
    */
   private void scrollToDate(DateTime date)
    {
        while (!isSameMonth(new DateTime(chart.getFirstDayOfCurrentMonth()), date)) {
            if (chart.getFirstDayOfCurrentMonth().getTime() < date.toDate().getTime()) {
                chart.scrollForward();
            } else {
                chart.scrollBackward();
            }
        }
    }

    protected boolean isSameMonth(DateTime date1, DateTime date2)
    {
        // Both values must be non-null, and both year and month must match, so the same month in
        // two different years gives false.
        return (date1 != null && date2 != null) && (date1.getYear() == date2.getYear()) && (date1.getMonthOfYear() == date2.getMonthOfYear());
    }

    /**
     * Touches on the calendar feed this detector. Scroll distances go to onScrolled, and flings
     * faster than 2000 px/s collapse or expand the calendar.
     */
    private void initGestures() {

        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector keep tracking the rest of the
                // gesture, without which onScroll and onFling would not be delivered.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                onScrolled((int)-distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fast upward fling collapses the calendar, a fast downward one expands it
                if (velocityY < -2000) {
                    collapseChart();
                } else if (velocityY > 2000) {
                    expandChart();
                }
                // The fling result is false, so onTouch reports the final event as not consumed
                // even when the calendar was resized.
                return false;
            }
        });

        // Routes every touch on the calendar into the detector. This does nothing when the layout
        // has no calendar.
        attachTouchListener();

        // Enables CHANGING animations only when the container already has a LayoutTransition, so
        // the height changes made by collapseChart and expandChart animate inside it.
        if (container != null && container.getLayoutTransition() != null) {
            container.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
    }

    /**
     * For each row, adds its date as selected and applies the marker from callbacks.getStatistics.
     * The calendar is redrawn once after the loop. An empty list only triggers the redraw, and
     * with no calendar nothing happens.
     */
    public void markItems(final ArrayList<T> allRows)
    {
        for (T item:allRows)
        {
            if (chart != null) {
                chart.addSelectedDate(getDate(item).toDate());
                chart.setMarker(this.callbacks.getStatistics(item), false);
            }
        }

        if (chart != null) {
            chart.invalidate();
        }
    }

    protected void attachTouchListener() {
        if (chart != null) {
            chart.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    protected void collapseChart() {
        // The checks run in order: no calendar, busy subclass, then the 200 ms throttle. Any of
        // them returning early leaves lastSwipeTime unchanged.
        if (chart == null) {
            return;
        }

        if (isBusy()) {
            return;
        }

        // Ignore swipes that follow the previous one too closely
        if (new Date().getTime() - lastSwipeTime.getTime() < 200)
        {
            return;
        }

        // The timestamp is updated only after all checks pass, so rejected flings do not extend
        // the throttle window.
        lastSwipeTime = new Date();

        ViewGroup.LayoutParams params = chart.getLayoutParams();
        // A height of 0 hides the calendar while keeping it in the layout, and expandChart
        // restores it to the subclass height.
        params.height = 0;
        chart.setLayoutParams(params);

        callbacks.onCollapse();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the parent. A container or calendar ID of
        // zero or below means that view is absent and its field stays null.
        rootView = inflater.inflate(getLayoutId(), container, false);
        this.container = getContainerId() > 0 ? (LinearLayout)rootView.findViewById(getContainerId()) : null;
        this.chart = getChartId() > 0 ? (CalendarView) rootView.findViewById(getChartId()) : null;

        if (this.chart != null) {
            setupChartListener();
        }

        // The adapter must exist before attachSelectionListener, which calls a method on it
        // straight away.
        this.adapter = createAdapter();

        attachSelectionListener();
        initGestures();
        return rootView;
    }

    private void setupChartListener() {
        // Registers a listener that overrides nothing, so calendar events are not handled here.
        this.chart.setListener(new CalendarView.CalendarListener() {

        });
    }

    protected void expandChart() {
        if (chart == null) {
            return;
        }

        if (isBusy()) {
            return;
        }

        if (new Date().getTime() - lastSwipeTime.getTime() < 200)
        {
            return;
        }

        lastSwipeTime = new Date();

        ViewGroup.LayoutParams params = chart.getLayoutParams();
        // The expanded height comes from the subclass in dp and is converted to pixels for the
        // layout params.
        params.height = (int) DensityUtils.dpToPx(getExpandedHeightDp(), getActivity());
        chart.setLayoutParams(params);

        callbacks.onExpand();
    }

    public final void removeItem(final T item) {
        // Hands the item to the adapter's refreshItem. Nothing is removed by this class itself.
        adapter.refreshItem(item);
    }

    public void addItems(final ArrayList<T> newItems)
    {
        // Replaces the adapter's items only. Calendar marks are set separately through markItems.
        adapter.setItems(newItems);
    }

    public void setCallbacks(Callbacks callbacks)
    {
        // The raw Callbacks type is stored, so getStatistics and onItemChanged receive items
        // unchecked.
        this.callbacks = callbacks;
    }

    private void attachSelectionListener() {
        adapter.setSelectionListener(new ItemAdapter.ItemListener<T>() {
            @Override
            public void onItemReplaced(T oldItem, T newItem) {
                // Dates are reported only while the subclass is enabled and there was a previous
                // item.
                if (isEnabled() && oldItem != null) {
                    // Reports the date of oldItem. The calendar is scrolled only when a chart exists
                    // and neither item falls in the shown month.
                    callbacks.onDateSelected(getDate(oldItem));

                    if (chart != null
                        &&
                        !isSameMonth(getDate(oldItem), new DateTime(chart.getFirstDayOfCurrentMonth()))
                        &&
                        !isSameMonth(getDate(newItem), new DateTime(chart.getFirstDayOfCurrentMonth()))) {
                            scrollToDate(getDate(oldItem));
                    }
                }
            }

            @Override
            public void onItemRemoved(ItemAdapter.ItemViewHolder<T> holder, T removedItem, int position) {
            }

            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder<T> holder, T item, int position) {
            }

            @Override
            public boolean canUndo() {
                return false;
            }

            @Override
            public void onSelectionChanged(ItemAdapter.ItemViewHolder<T> holder, T oldItem, T newItem) {
                // Every selection change is forwarded, whether or not isEnabled is true.
                callbacks.onItemChanged(oldItem, newItem);
            }
        });
    }

    public void setSelectable(boolean isSelectable) {
       // The flag is passed to the adapter as its scroll-enabled state.
       adapter.setScrollEnabled(isSelectable);
    }
}
