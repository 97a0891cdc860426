/*
 * Draws one month as a seven-column grid and turns taps into dates. The month field is the shared
 * state: onDraw lays out cells from it, and dayAt maps a touch point back to a day. Both use
 * leadingCells and rows, so taps line up with what is drawn. Selected days and markers are
 * compared by their midnight in the default time zone; a day gets a circle if selected and a dot
 * for its first matching marker.
 */
package calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Month calendar: a grid of the days of one month (weeks starting on Monday), with the selected
 * dates circled and a dot under each day that has a marker. Scrolling moves by whole months.
 */
public class CalendarView extends View {

    /**
     * Both methods have empty defaults, so an implementer overrides only the event it needs.
     */
    public interface CalendarListener {
        default void onDayClick(Date date) {
        }

        default void onMonthScroll(Date firstDayOfMonth) {
        }
    }

    /**
     * Always the first day of the shown month at midnight: toFirstDay sets it, and scrollMonths
     * moves it only in whole months, which keeps day 1.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Midnight timestamps from dayStart, so onDraw can match them against each cell's midnight.
     */
    private final List<Long> selectedDays = new ArrayList<>();
    private final List<DayMarker> markers = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector tapDetector;
    private CalendarListener listener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        month.setFirstDayOfWeek(Calendar.MONDAY);
        toFirstDay(month);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.DKGRAY);
        selectionPaint.setColor(Color.LTGRAY);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event keeps the detector receiving the rest of the
                // gesture, so onSingleTapUp can fire.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Date day = dayAt(e.getX(), e.getY());
                if (day != null && listener != null) {
                    listener.onDayClick(day);
                }
                // Reports whether the tap hit a day cell, whether or not a listener is set.
                return day != null;
            }
        });
    }

    private static void toFirstDay(Calendar c) {
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public void setListener(CalendarListener listener) {
        this.listener = listener;
    }

    public Date getFirstDayOfCurrentMonth() {
        return month.getTime();
    }

    public void scrollForward() {
        scrollMonths(1);
    }

    public void scrollBackward() {
        scrollMonths(-1);
    }

    private void scrollMonths(int count) {
        month.add(Calendar.MONTH, count);
        invalidate();
        if (listener != null) {
            listener.onMonthScroll(getFirstDayOfCurrentMonth());
        }
    }

    public void addSelectedDate(Date date) {
        long day = dayStart(date.getTime());
        // A second date on the same day adds nothing.
        if (!selectedDays.contains(day)) {
            selectedDays.add(day);
        }
    }

    /**
     * Adds the marker; the view is redrawn at once only when invalidate is true.
     */
    public void setMarker(DayMarker marker, boolean invalidate) {
        // A null marker is ignored, but the view is still redrawn if invalidate is true.
        if (marker != null) {
            markers.add(marker);
        }
        if (invalidate) {
            invalidate();
        }
    }

    /** Blank cells before the 1st of the month, with weeks starting on Monday. */
    private int leadingCells() {
        // DAY_OF_WEEK counts Sunday as 1, so Monday gives (2 + 5) % 7 = 0 blanks, Wednesday 2 and
        // Sunday 6.
        return (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private int rows() {
        // Rounds up to whole weeks: 6 blanks plus 31 days give 43 / 7 = 6 rows, and 0 blanks plus
        // 28 days give 4 rows.
        return (leadingCells() + month.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    private Date dayAt(float x, float y) {
        // Before layout there is no size, so no cell can be hit.
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        int column = (int) (x / (getWidth() / 7f));
        int row = (int) (y / ((float) getHeight() / rows()));
        // With width 700 and height 500 over 5 rows, point (250, 150) is column 2, row 1; with 3
        // blanks that is day 7 + 2 - 3 + 1 = 7.
        int day = row * 7 + column - leadingCells() + 1;
        // Taps on the blanks before the 1st or after the last day give null.
        if (column < 0 || column > 6 || day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        // Works on a copy so that month stays on day 1.
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tapDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rows = rows();
        if (getWidth() == 0 || getHeight() == 0 || rows == 0) {
            return;
        }
        float cellWidth = getWidth() / 7f;
        float cellHeight = (float) getHeight() / rows;
        // Selection circles fill 80% of the smaller cell side.
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar c = (Calendar) month.clone();
        for (int day = 1; day <= days; day++) {
            c.set(Calendar.DAY_OF_MONTH, day);
            long dayStart = c.getTimeInMillis();
            // The inverse of dayAt's mapping: the cell index is the day's position after the
            // blanks.
            int cell = leadingCells() + day - 1;
            float cx = (cell % 7 + 0.5f) * cellWidth;
            float cy = (cell / 7 + 0.5f) * cellHeight;
            if (selectedDays.contains(dayStart)) {
                canvas.drawCircle(cx, cy, radius, selectionPaint);
            }
            // Ascent is negative, so subtracting half of descent plus ascent centres the digits
            // vertically on cy.
            canvas.drawText(Integer.toString(day), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            for (DayMarker marker : markers) {
                // The break means that only the first marker added for a day is drawn, in its
                // colour.
                if (dayStart(marker.getTimeInMillis()) == dayStart) {
                    markerPaint.setColor(marker.getColor());
                    // A small dot below the centre of the cell, inside the selection circle.
                    canvas.drawCircle(cx, cy + radius * 0.75f, radius * 0.12f, markerPaint);
                    break;
                }
            }
        }
    }
}
