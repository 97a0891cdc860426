/*
 * Shows track details for a time range and keeps them current from three host feeds: history,
 * track changes and simple events. onAttach registers the fragment with the host ClientDataSource
 * for all three, and onDetach removes it from all three. A history update replaces the track list
 * with a flattened copy, a track change shows the zoomed track, and a simple event refreshes the
 * current presenter.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;

import java.util.ArrayList;

import app.carcontrol.ui.TrackDetailsFragment;
import app.monitoring.ClientDataSource;
import app.monitoring.HistoryListener;
import app.monitoring.SimpleEventListener;
import app.monitoring.TrackListener;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;

public class HistoryMultiTrackDetailsFragment
        extends TrackDetailsFragment
        implements HistoryListener, TrackListener, SimpleEventListener {

    private DateTime rangeEnd;
    private DateTime rangeStart;
    private ClientDataSource host;

    /**
     * Replaces each expanded track that has sub-tracks with those sub-tracks, in order. For
     * example, A expanded with A1 and A2, followed by B, gives [A1, A2, B]. An expanded track
     * without sub-tracks, or a collapsed one, is kept as itself.
     */
    private ArrayList<ClientTrackDataExtended> flattenTracks(HistoryExtendedData days) {
        ArrayList<ClientTrackDataExtended> tracks = new ArrayList<>();
        for (ClientTrackDataExtended track : days.getTracks()) {
            if (track.isExpanded && track.hasSubTracks())
                tracks.addAll(track.subTracks);
            else
                tracks.add(track);
        }
        return tracks;
    }

    /**
     * Null until setRange is called; the same holds for getEndTime.
     */
    @Override
    public DateTime getStartTime() {
        return rangeStart;
    }

    /**
     * Only stores the bounds. Nothing is reloaded here; the values are read through getStartTime
     * and getEndTime.
     */
    public void setRange(DateTime start, DateTime end) {
        rangeStart = start;
        rangeEnd = end;
    }

    @Override
    public DateTime getEndTime() {
        return rangeEnd;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ClientDataSource; the cast fails otherwise.
        host = (ClientDataSource) context;
        host.addHistoryListener(this);
        host.addTrackListener(this);
        host.addSimpleEventListener(this);
    }

    @Override
    public void onDetach() {
        // Removes the fragment from the same three listener lists it joined in onAttach.
        super.onDetach();
        host.removeHistoryListener(this);
        host.removeTrackListener(this);
        host.removeSimpleEventListener(this);
        host = null;
    }

    @Override
    public void onHistoryDay(HistoryDayData day) {

    }

    @Override
    public void onHistoryExtended(HistoryExtendedData days) {
        setTracks(flattenTracks(days));
    }

    @Override
    public void onTrackChanged(ClientTrackDataExtended track, ClientTrackDataExtended trackZoom) {
        // Shows the zoomed variant `trackZoom`, not `track`.
        showItem(trackZoom, true);
    }

    @Override
    public void onSimpleEvent(ClientSimpleEventData old, ClientSimpleEventData altered) {
        // The presenter can be null when no view exists, so the refresh is skipped then.
        if (getPresenter() != null) {
            getPresenter().refreshData();
        }
    }
}
