// Stand-in for the Android-Week-View fork API (com.alamkanak.weekview, WeekViewDisplayable generation), which no Maven registry here serves; android-week-view 1.2.6 on Central has an older API.
package com.alamkanak.weekview;

import java.util.Calendar;

public interface OnEmptyViewClickListener {
    /** time: the day and hour (minutes rounded down to the quarter) under the tap. */
    void onEmptyViewClicked(Calendar time);
}
