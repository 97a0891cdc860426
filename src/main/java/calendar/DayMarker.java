package calendar;

/**
 * A coloured mark on one day of the CalendarView, with the data it stands for.
 */
public class DayMarker {

    private final int color;
    private final long timeInMillis;
    private final Object data;

    public DayMarker(int color, long timeInMillis, Object data) {
        this.color = color;
        this.timeInMillis = timeInMillis;
        this.data = data;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public Object getData() {
        return data;
    }
}
