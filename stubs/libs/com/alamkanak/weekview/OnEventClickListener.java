// Stand-in for the Android-Week-View fork API (com.alamkanak.weekview, WeekViewDisplayable generation), which no Maven registry here serves; android-week-view 1.2.6 on Central has an older API.
package com.alamkanak.weekview;

import android.graphics.RectF;

public interface OnEventClickListener<T> {
    void onEventClick(T data, RectF eventRect);
}
