/*
 * Listener that supplies its own start and end time and receives history as day data and extended
 * data.
 */
package app.monitoring;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;

public interface HistoryListener {

    DateTime getStartTime();
    DateTime getEndTime();

    void onHistoryDay(HistoryDayData data);
    void onHistoryExtended(HistoryExtendedData data);
}
