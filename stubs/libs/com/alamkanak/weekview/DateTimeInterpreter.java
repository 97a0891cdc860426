// Stand-in for the Android-Week-View fork API (com.alamkanak.weekview, WeekViewDisplayable generation), which no Maven registry here serves; android-week-view 1.2.6 on Central has an older API.
package com.alamkanak.weekview;

import java.util.Calendar;

/** Texts of the day headers and hour labels. */
public interface DateTimeInterpreter {
    String interpretDate(Calendar date);

    /** Told the number of visible days, e.g. to pick a shorter date text for more days. */
    void onSetNumberOfDays(int days);

    String interpretTime(int hour);
}
