// Stand-in for the Android-Week-View fork API (com.alamkanak.weekview, WeekViewDisplayable generation), which no Maven registry here serves; android-week-view 1.2.6 on Central has an older API.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A calendar of some days side by side with the hours of the day down the side. The events of the
 * visible days come from the OnMonthChangeListener (asked again after notifyDataSetChanged or when
 * the days change); a tap on an event or on free time is reported. A horizontal swipe moves by
 * the number of visible days, within the min and max dates.
 */
public class WeekView<T> extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final GestureDetector gestureDetector;

    private int numberOfVisibleDays = 3;
    private float hourHeight = 50f;
    private int eventCornerRadius;
    private Calendar minDate;
    private Calendar maxDate;
    private Calendar firstVisibleDay;
    private DateTimeInterpreter dateTimeInterpreter;
    private OnEventClickListener<T> eventClickListener;
    private OnEmptyViewClickListener emptyViewClickListener;
    private OnMonthChangeListener<T> monthChangeListener;

    private List<WeekViewEvent<T>> events;
    private final List<RectF> eventRects = new ArrayList<>();
    private final List<T> eventRectData = new ArrayList<>();
    private float scrollY;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(12 * density);
        firstVisibleDay = startOfDay(Calendar.getInstance());
        // No scale gesture is handled, so the hour height changes only through setHourHeight,
        // whereas the library lets a pinch zoom it.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollY = Math.max(0, Math.min(scrollY + distanceY, Math.max(0, 24 * getHourHeightPx() - (getHeight() - getHeaderHeight()))));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY))
                    moveDays(velocityX < 0 ? numberOfVisibleDays : -numberOfVisibleDays);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setNumberOfVisibleDays(int days) {
        numberOfVisibleDays = Math.max(1, days);
        if (dateTimeInterpreter != null)
            dateTimeInterpreter.onSetNumberOfDays(numberOfVisibleDays);
        events = null;
        invalidate();
    }

    public int getNumberOfVisibleDays() {
        return numberOfVisibleDays;
    }

    /** Height of one hour, in dp. */
    public void setHourHeight(float hourHeight) {
        this.hourHeight = hourHeight;
        invalidate();
    }

    public void setEventCornerRadius(int radius) {
        this.eventCornerRadius = radius;
        invalidate();
    }

    public void setDateTimeInterpreter(DateTimeInterpreter interpreter) {
        this.dateTimeInterpreter = interpreter;
        if (interpreter != null)
            interpreter.onSetNumberOfDays(numberOfVisibleDays);
        invalidate();
    }

    public void setOnEventClickListener(OnEventClickListener<T> listener) {
        this.eventClickListener = listener;
    }

    public void setOnEmptyViewClickListener(OnEmptyViewClickListener listener) {
        this.emptyViewClickListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener<T> listener) {
        this.monthChangeListener = listener;
        events = null;
        invalidate();
    }

    /** The first day that may be shown; earlier days are never shown. */
    public void setMinDate(Calendar minDate) {
        this.minDate = minDate != null ? startOfDay(minDate) : null;
        if (this.minDate != null && firstVisibleDay.before(this.minDate))
            firstVisibleDay = (Calendar) this.minDate.clone();
        events = null;
        invalidate();
    }

    /** The last day that may be shown. */
    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate != null ? startOfDay(maxDate) : null;
        invalidate();
    }

    public Calendar getFirstVisibleDay() {
        return (Calendar) firstVisibleDay.clone();
    }

    /** Asks the listener for the events again and redraws. */
    public void notifyDataSetChanged() {
        events = null;
        invalidate();
    }

    private void moveDays(int days) {
        Calendar next = (Calendar) firstVisibleDay.clone();
        next.add(Calendar.DAY_OF_YEAR, days);
        if (minDate != null && next.before(minDate))
            next = (Calendar) minDate.clone();
        if (maxDate != null && next.after(maxDate))
            return;
        if (!next.equals(firstVisibleDay)) {
            firstVisibleDay = next;
            events = null;
            invalidate();
        }
    }

    private static Calendar startOfDay(Calendar c) {
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private float getHourHeightPx() {
        return hourHeight * density;
    }

    private float getHeaderHeight() {
        return textPaint.getTextSize() * 2.5f;
    }

    private float getTimeColumnWidth() {
        return textPaint.measureText("00:00") + 8 * density;
    }

    private float getDayWidth() {
        return (getWidth() - getTimeColumnWidth()) / numberOfVisibleDays;
    }

    private void loadEvents() {
        events = new ArrayList<>();
        if (monthChangeListener == null)
            return;
        Calendar end = (Calendar) firstVisibleDay.clone();
        end.add(Calendar.DAY_OF_YEAR, numberOfVisibleDays);
        end.add(Calendar.MILLISECOND, -1);
        // The listener is asked for exactly the visible days, again after each change of the first
        // day; the library asks it for whole months around the visible days.
        List<? extends WeekViewDisplayable<T>> items = monthChangeListener.onMonthChange((Calendar) firstVisibleDay.clone(), end);
        if (items != null)
            for (WeekViewDisplayable<T> item : items)
                events.add(item.toWeekViewEvent());
    }

    private int resolveColor(int resId, int fallback) {
        if (resId == 0)
            return fallback;
        try {
            return getContext().getResources().getColor(resId);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (events == null)
            loadEvents();
        float header = getHeaderHeight();
        float timeWidth = getTimeColumnWidth();
        float dayWidth = getDayWidth();
        float hourPx = getHourHeightPx();

        // hour lines and labels
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFE0E0E0);
        textPaint.setColor(0xFF606060);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        float labelStep = Math.max(1, (int) Math.ceil(textPaint.getTextSize() * 1.5f / hourPx));
        for (int hour = 0; hour < 24; hour++) {
            float y = header + hour * hourPx - scrollY;
            if (y < header)
                continue;
            canvas.drawLine(timeWidth, y, getWidth(), y, paint);
            if (hour % labelStep == 0) {
                String label = dateTimeInterpreter != null ? dateTimeInterpreter.interpretTime(hour) : hour + ":00";
                canvas.drawText(label, timeWidth - 4 * density, y + textPaint.getTextSize() / 3f, textPaint);
            }
        }

        // day headers and separators
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int d = 0; d < numberOfVisibleDays; d++) {
            Calendar day = (Calendar) firstVisibleDay.clone();
            day.add(Calendar.DAY_OF_YEAR, d);
            float left = timeWidth + d * dayWidth;
            canvas.drawLine(left, header, left, getHeight(), paint);
            String label = dateTimeInterpreter != null ? dateTimeInterpreter.interpretDate(day) : (day.get(Calendar.DAY_OF_MONTH) + "." + (day.get(Calendar.MONTH) + 1));
            canvas.drawText(label, left + dayWidth / 2f, header * 0.6f, textPaint);
        }

        // events, clipped to each visible day
        eventRects.clear();
        eventRectData.clear();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(0xFFFFFFFF);
        // Events that overlap in time are drawn over one another at the full day width, and a tap
        // finds the last one drawn; the library places overlapping events side by side.
        for (WeekViewEvent<T> event : events) {
            if (event.getStartTime() == null || event.getEndTime() == null)
                continue;
            for (int d = 0; d < numberOfVisibleDays; d++) {
                Calendar dayStart = (Calendar) firstVisibleDay.clone();
                dayStart.add(Calendar.DAY_OF_YEAR, d);
                Calendar dayEnd = (Calendar) dayStart.clone();
                dayEnd.add(Calendar.DAY_OF_YEAR, 1);
                long start = Math.max(event.getStartTime().getTimeInMillis(), dayStart.getTimeInMillis());
                long end = Math.min(event.getEndTime().getTimeInMillis(), dayEnd.getTimeInMillis());
                if (end <= start)
                    continue;
                float top = header + (start - dayStart.getTimeInMillis()) / 3600000f * hourPx - scrollY;
                float bottom = header + (end - dayStart.getTimeInMillis()) / 3600000f * hourPx - scrollY;
                float left = timeWidth + d * dayWidth + 1;
                RectF rect = new RectF(left, Math.max(top, header), left + dayWidth - 2, bottom);
                if (rect.bottom <= rect.top)
                    continue;
                float radius = eventCornerRadius * density;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(resolveColor(event.getStyle().getBackgroundColorResource(), 0xFF3F51B5));
                canvas.drawRoundRect(rect, radius, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(resolveColor(event.getStyle().getBorderColorResource(), 0xFF303F9F));
                canvas.drawRoundRect(rect, radius, radius, paint);
                CharSequence title = event.getTitleResource() != 0 ? getContext().getText(event.getTitleResource()) : event.getTitle();
                if (title != null && rect.height() > textPaint.getTextSize())
                    canvas.drawText(title.toString(), rect.left + 2 * density, rect.top + textPaint.getTextSize(), textPaint);
                eventRects.add(rect);
                eventRectData.add(event.getData());
            }
        }
        paint.setColor(0xFFE0E0E0);
    }

    private void onTap(float x, float y) {
        for (int i = eventRects.size() - 1; i >= 0; i--) {
            if (eventRects.get(i).contains(x, y)) {
                if (eventClickListener != null)
                    eventClickListener.onEventClick(eventRectData.get(i), eventRects.get(i));
                return;
            }
        }
        float header = getHeaderHeight();
        float timeWidth = getTimeColumnWidth();
        if (emptyViewClickListener == null || x < timeWidth || y < header)
            return;
        int day = (int) ((x - timeWidth) / getDayWidth());
        float minutes = (y - header + scrollY) / getHourHeightPx() * 60f;
        Calendar time = (Calendar) firstVisibleDay.clone();
        time.add(Calendar.DAY_OF_YEAR, day);
        time.add(Calendar.MINUTE, ((int) minutes) / 15 * 15);
        if (maxDate != null && startOfDay(time).after(maxDate))
            return;
        emptyViewClickListener.onEmptyViewClicked(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
