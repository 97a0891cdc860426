/*
 * Declares the data source behind one client's monitoring views. It answers history queries for a
 * time range and holds the currently selected object, track, record, simple event and view mode.
 * UI parts subscribe to changes of each through paired add and remove methods. The fetch and load
 * methods take a row's data together with its view holder.
 */
package app.monitoring;

import app.async.ItemAdapter;

import app.clientlist.ClientTrackAdapter;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.cysavo.pda.android.shared.data.TraceConversionModes;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.Pair;

public interface ClientDataSource {

    /**
     * Four display modes; a change is reported to each ViewModeListener with both the old and new
     * value.
     */
    enum ViewMode {Day, Trace, Event, Rec}

    /**
     * Returns the day data and the extended data for the range together as one pair.
     */
    Pair<HistoryDayData, HistoryExtendedData> getHistory(DateTime startTime, DateTime endTime);

    void addHistoryListener(HistoryListener listener);

    void removeHistoryListener(HistoryListener listener);

    void addTrackListener(TrackListener listener);

    void removeTrackListener(TrackListener listener);

    void addRecListener(RecListener listener);

    void removeRecListener(RecListener listener);

    void addSimpleEventListener(SimpleEventListener listener);

    void removeSimpleEventListener(SimpleEventListener listener);

    void addViewModeListener(ViewModeListener listener);

    void removeViewModeListener(ViewModeListener listener);

    void fetchTrackWithCallback(ClientTrackDataExtended track, ClientTrackAdapter.TrackViewHolder holder);

    void fetchTrack(ClientTrackDataExtended track, ClientTrackAdapter.TrackViewHolder holder);

    void fetchTrackPeriod(ClientTrackDataExtended track, ClientTrackAdapter.TrackViewHolder holder);

    void fetchTraceWithMode(ClientTrackDataExtended track, ClientTrackAdapter.TrackViewHolder holder, TraceConversionModes mode);

    void loadHistoryDay(HistoryDayData data, ItemAdapter.ItemViewHolder<HistoryDayData> holder, int position);

    void loadEvent(ClientSimpleEventData data, ItemAdapter.ItemViewHolder holder);

    void loadRec(BravaRaData data, ItemAdapter.ItemViewHolder holder);

    ClientObjDataExtended getClientObjData();

    ClientTrackDataExtended getClientTrackData();

    BravaRaData getBravaRaData();

    ClientSimpleEventData getClientSimpleEventData();

    ViewMode getViewMode();
}
