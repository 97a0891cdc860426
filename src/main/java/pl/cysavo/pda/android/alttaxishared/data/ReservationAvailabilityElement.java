/*
 * Holds one time range with a type and two colour resources for a week calendar, and builds a
 * WeekViewEvent from it when the calendar asks. The event takes the range's start and stop as its
 * bounds and the stored colours as its style, while the type is only kept for getType.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import app.res.StringIds;

import java.util.Calendar;

import pl.garbevio.m.comboclientmobile.model.DateRange;

import com.alamkanak.weekview.WeekViewDisplayable;
import com.alamkanak.weekview.WeekViewEvent;

public class ReservationAvailabilityElement implements WeekViewDisplayable<ReservationAvailabilityElement> {
    public enum AvailabilityType {
        Reserved(0),
        Unavailable(1),
        Added(2);

        public final int value;

        AvailabilityType(int value) {
            this.value = value;
        }
    }

    private ReservationAvailabilityElement.AvailabilityType type;
    private int borderColorResource;
    private int backgroundColorResource;
    private DateRange dateRange;

    public ReservationAvailabilityElement(ReservationAvailabilityElement.AvailabilityType type, DateRange dateRange, int backgroundColorResource, int borderColorResource) {
        this.type = type;
        this.dateRange = dateRange;

        this.backgroundColorResource = backgroundColorResource;
        this.borderColorResource = borderColorResource;
    }

    /**
     * Copies both Joda times into fresh Calendars. The event id is the sum of the start and stop
     * epoch milliseconds, e.g. 1000 and 4000 give 5000, and the title is the free string id for
     * every type.
     */
    @Override
    public WeekViewEvent<ReservationAvailabilityElement> toWeekViewEvent() {
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(dateRange.StartTime.toDate());

        Calendar endTime = Calendar.getInstance();
        endTime.setTime(dateRange.StopTime.toDate());

        return new WeekViewEvent.Builder<>(this).setId(dateRange.StartTime.getMillis() + dateRange.StopTime.getMillis()).setTitle(StringIds.free).setStartTime(startTime)
                .setEndTime(endTime).setStyle(new WeekViewEvent.Style.Builder().setBackgroundColorResource(backgroundColorResource).setBorderColorResource(borderColorResource).build()).build();
    }

    public int getBackgroundColorResource() {
        return backgroundColorResource;
    }

    public int getBorderColorResource() {
        return borderColorResource;
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    public ReservationAvailabilityElement.AvailabilityType getType() {
        return type;
    }
}
