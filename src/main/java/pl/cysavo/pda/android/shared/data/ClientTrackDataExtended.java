/*
 * Wraps one track with its neighbouring tracks, its records, its events and limit exceeds, and its
 * shipment items, and adds list state (expanded, selected) plus a tree link of sub-tracks and a
 * parent. Callers build a node through the constructor, then link it by adding children to
 * subTracks and setting each child's parent, which isPartOfShipmentTrace reads. Counts, the
 * drawable GPS route and the shipment-trace test come from the stored lists and flags. Id,
 * filtering and text come from the wrapped track.
 */
package pl.cysavo.pda.android.shared.data;

import com.google.android.gms.maps.model.LatLng;

import app.async.ListItem;

import java.util.ArrayList;

import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.ClientTrackData;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;

public class ClientTrackDataExtended implements ListItem {
    /**
     * One shared comparator instance, so sorting code does not need to create one per call.
     */
    public static final ClientTrackDataExtendedTimeComparator TIME_COMPARATOR = new ClientTrackDataExtendedTimeComparator();

    public ClientTrackData clientTrackData;
    public ClientTrackData previousTrack;
    public ClientTrackData nextTrack;
    public ArrayList<BravaRaData> recs;
    public ArrayList<ClientSimpleEventData> eventsAndExceeds;
    public ArrayList<ShipmentItem> shipmentItems;
    public boolean isExpanded;
    public boolean isSelected;
    public ArrayList<ClientTrackDataExtended> subTracks;
    public ClientTrackDataExtended parent;

    /**
     * The constructor leaves the optimal route fields unset, so they stay 0 and null until a
     * caller fills them.
     */
    public double optimalDistanceInMeters;
    public double optimalTimeInSeconds;
    public ArrayList<LatLng> optimalRoute;

    private boolean isFirst;
    private boolean isLast;

    public ClientTrackDataExtended(ClientTrackData track, ClientTrackData previousTrack, ClientTrackData nextTrack,
                                   ArrayList<ClientSimpleEventData> eventsAndExceeds,
                                   ArrayList<BravaRaData> recs,
                                   ArrayList<ShipmentItem> shipmentItems,
                                   boolean isFirst,
                                   boolean isLast) {
        clientTrackData = track;
        this.previousTrack = previousTrack;
        this.nextTrack = nextTrack;
        this.eventsAndExceeds = eventsAndExceeds;
        this.recs = recs;
        this.shipmentItems = shipmentItems;
        subTracks = new ArrayList<>();
        parent = null;
        this.isFirst = isFirst;
        this.isLast = isLast;
    }

    /**
     * Counts entries whose isExceed is false, and getExceedsCount counts the rest, so the two
     * always add up to the list size. A null or empty list yields 0 for both.
     */
    public int getEventsCount() {
        int result = 0;
        if (eventsAndExceeds != null
                && eventsAndExceeds.size() != 0)
            for(ClientSimpleEventData evt : eventsAndExceeds)
                if (!evt.isExceed())
                    ++result;

        return result;
    }

    public int getExceedsCount() {
        int result = 0;
        if (eventsAndExceeds != null
                && eventsAndExceeds.size() != 0)
            for(ClientSimpleEventData exceed : eventsAndExceeds)
                if (exceed.isExceed())
                    ++result;

        return result;
    }

    /**
     * Keeps only records with valid GPS that are not marked deleted, and divides the stored
     * integer coordinates by one million for LatLng: Lat 52123456 becomes 52.123456. recs must be
     * non-null or the loop throws.
     */
    public ArrayList<LatLng> getRoute() {
        ArrayList<LatLng> route = new ArrayList<>();
        for(BravaRaData rec : recs)
            if (rec.isGpsValid()
                    && !rec.isCalcDeleted())
                route.add(new LatLng(rec.Lat/1000000.0, rec.Lon/1000000.0));

        return route;
    }

    public boolean hasTraceSubTracks() {
        for(ClientTrackDataExtended subTrack : subTracks)
            if (subTrack.clientTrackData.isTrace())
                return true;

        return false;
    }

    @Override
    public long getId() {
        return clientTrackData.getId();
    }

    public boolean hasSubTracks() {
        return subTracks != null && subTracks.size() > 0;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isLast() {
        return isLast;
    }

    /**
     * True when any sub-track is a trace, when this node is itself a child, or when any of the
     * four track flags is set. An unlinked node with no children relies on the flags alone.
     */
    public boolean isPartOfShipmentTrace() {
        return hasTraceSubTracks()
                || parent != null
                || clientTrackData.IsShipmentItemRealization
                || clientTrackData.IsMergedTrace
                || clientTrackData.IsCompany
                || clientTrackData.IsPrivate;
    }

    @Override
    public boolean meetsCondition(CharSequence constraint) {
        return clientTrackData.meetsCondition(constraint);
    }

    @Override
    public String toString() {
        return clientTrackData.toString();
    }
}
