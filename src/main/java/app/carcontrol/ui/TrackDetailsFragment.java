package app.carcontrol.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.joda.time.DateTime;

import app.async.ItemAdapter;
import app.clientlist.DataPagerAdapter;
import app.clientlist.TrackEventsAdapter;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

/**
 * Pages through tracks, one TrackFragment a page. The track pages scroll only while expanded.
 */
public abstract class TrackDetailsFragment extends DataPagerFragment<ClientTrackDataExtended> {
    private ClientObjData objData;
    private ItemAdapter.ItemListener<ClientSimpleEventData> eventListener;
    private boolean expanded = false;

    public abstract DateTime getStartTime();

    public abstract DateTime getEndTime();

    @Override
    protected DataPagerAdapter<ClientTrackDataExtended> createAdapter() {
        return new TrackEventsAdapter(getChildFragmentManager(), this, expanded, objData, eventListener);
    }

    /**
     * Read when the adapter is created, so call this before the view exists.
     */
    public void setObjData(ClientObjData objData) {
        this.objData = objData;
    }

    public void setEventListener(ItemAdapter.ItemListener<ClientSimpleEventData> listener) {
        this.eventListener = listener;
        if (adapter != null)
            ((TrackEventsAdapter) adapter).setEventListener(listener);
    }

    public void setTracks(List<ClientTrackDataExtended> tracks) {
        setItems(tracks);
    }

    /**
     * Enables scrolling inside the track pages; the page shown follows at once, the others when
     * they are fetched again.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (adapter != null)
            ((TrackEventsAdapter) adapter).setSelectable(expanded);
        Fragment page = getCurrentPageFragment();
        if (page instanceof TrackFragment)
            ((TrackFragment) page).setEnabled(expanded);
    }

    /**
     * The scroll view of the track shown, or null while there is none.
     */
    public View getScrollableView() {
        Fragment page = getCurrentPageFragment();
        return page instanceof TrackFragment ? ((TrackFragment) page).getScrollView() : null;
    }
}
