// Stand-in for the Android-Week-View fork API (com.alamkanak.weekview, WeekViewDisplayable generation), which no Maven registry here serves; android-week-view 1.2.6 on Central has an older API.
package com.alamkanak.weekview;

import java.util.Calendar;
import java.util.List;

public interface OnMonthChangeListener<T> {
    /** The items to show between startDate and endDate (the visible days). */
    List<? extends WeekViewDisplayable<T>> onMonthChange(Calendar startDate, Calendar endDate);
}
