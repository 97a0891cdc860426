/*
 * Shows one period of a tracked object's history on a map, either Google Maps or OSM, and keeps
 * the drawn overlays in step with what the hosting ClientDataSource has selected. setPeriod asks
 * the controller for history, setHistory stores it, and applyViewMode rebuilds the overlays for
 * the current view mode. Trace polygons, stop markers, rec markers and event markers are kept in
 * maps keyed by id, so selection callbacks can find and restyle them. All map work goes through
 * runWhenMapReady, which queues callbacks in pendingActions and polls every 200 ms until the map
 * helper exists and accepts interaction. Items are added without refreshing, and notifyMapChanged
 * later applies the batch in one commitChanges call.
 */
package app.carcontrol.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

import app.async.ProgressFragment;
import app.async2.DelayedRunner;
import app.beacon.scan.BottomMarginHelper;
import app.bitmap.ResourceCache;
import app.carcontrol.markers.EventMarker;
import app.carcontrol.markers.FuelFillingMarker;
import app.carcontrol.markers.RecMarker;
import app.carcontrol.markers.StopMarker;
import app.map.GoogleMapHelper;
import app.map2.MapController;
import app.monitoring.ClientDataSource;
import app.monitoring.ClientDataSource.ViewMode;
import app.monitoring.HistoryListener;
import app.monitoring.RecListener;
import app.monitoring.SimpleEventListener;
import app.monitoring.TrackListener;
import app.monitoring.ViewModeListener;
import app.osm.OsmMapHelper;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.settings.AppSettings;
import pl.cysavo.map.GoogleMapFragment;
import pl.cysavo.map.data.BaseMapMarker;
import pl.cysavo.map.data.MapMarker;
import pl.cysavo.map.data.PointListShape;
import pl.cysavo.map.data.PolyShape;
import pl.cysavo.map.data.PolygonShape;
import pl.cysavo.pda.android.shared.data.AreaRuleData;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.Pair;

/**
 * The host activity must implement ClientDataSource: onAttach casts it and registers this fragment
 * for view-mode, history, track, rec and event callbacks, and onDetach unregisters it. The map
 * helper is built in onActivityCreated, so every map call before that point must wait in the
 * pending queue.
 */
public class HistoryMapFragment extends ProgressFragment
        implements MapController.MapEventListener, HistoryListener, TrackListener, RecListener, SimpleEventListener, ViewModeListener {

    /**
     * Latest extended history, or null when none is loaded; findAreaRule and selectTrack read it
     * without a null check.
     */
    private HistoryExtendedData history;
    private DateTime startTime;
    private DateTime endTime;
    private FrameLayout mapContainer;
    /**
     * Null outside the attach–detach window, which is why fitCameraToSelection returns early when
     * it is unset.
     */
    private ClientDataSource controller;
    /**
     * Null until a helper is created; for Google Maps this happens later, inside the getMapAsync
     * callback.
     */
    private MapController mapView;
    /**
     * Keyed by the track id from getId(); lets a click on a polygon be mapped back to a track, and
     * lets selection restyle the right shape.
     */
    private HashMap<Long, PolyShape> traceOverlays = new HashMap<Long, PolyShape>();
    /**
     * Holds both StopMarker and FuelFillingMarker instances under the track id, so a track has at
     * most one point marker here.
     */
    private HashMap<Long, StopMarker> stopOverlays = new HashMap<Long, StopMarker>();
    /**
     * Per-track detail markers; updateTrackSelection empties this map and the event map each time
     * the track selection changes.
     */
    private HashMap<Long, RecMarker> recOverlays = new HashMap<Long, RecMarker>();
    private HashMap<Long, EventMarker> eventOverlays = new HashMap<Long, EventMarker>();
    /**
     * Optimal route of the selected track, if any.
     */
    private PointListShape routeOverlay;

    /**
     * Padding is stored here as soon as setMapPadding is called, before the map is ready; the
     * bottom value is later used as the container margin.
     */
    protected int paddingLeft = 0;
    protected int paddingTop = 0;
    protected int paddingRight = 0;
    protected int paddingBottom = 0;

    private void setDay(HistoryDayData day) {
    }

    /**
     * Deferred until the map is ready. It removes every per-track detail (event markers, rec
     * markers, route) and unselects the old track's overlay. It then adds the new track's details,
     * selects its overlay and moves the camera. A single notify flag collects whether anything
     * changed, so the map is committed at most once.
     */
    private void updateTrackSelection(final ClientTrackDataExtended previousTrack, final ClientTrackDataExtended newTrack){
        runWhenMapReady(new MapController.LoadCallback(){
            @Override
            public void onFinished() {
                boolean notify = false;
                //remove the event and rec markers
                for(final EventMarker r : eventOverlays.values()){
                    mapView.removeItem(r, false);
                }
                for(final RecMarker r : recOverlays.values()){
                    mapView.removeItem(r, false);
                }
                eventOverlays.clear();
                recOverlays.clear();
                if (routeOverlay != null){
                    mapView.removeItem(routeOverlay, false);
                    routeOverlay = null;
                    notify = true;
                }
                // Skipped when the same track is selected again, so its overlay is not unselected
                // and then selected again.
                if (previousTrack != null && previousTrack != newTrack){
                    // A track shows either as a trace polygon or as a stop or fuel-filling marker,
                    // so at most one of the two maps is checked successfully.
                    if (traceOverlays.containsKey(previousTrack.clientTrackData.TrackId)){
                        PolyShape od = traceOverlays.get(previousTrack.clientTrackData.TrackId);
                        od.setSelected(false);
                        mapView.refreshItemState(od, false);
                        notify = true;
                    } else if (stopOverlays.containsKey(previousTrack.clientTrackData.TrackId)){
                        StopMarker od = stopOverlays.get(previousTrack.clientTrackData.TrackId);
                        od.setSelected(false);
                        mapView.refreshItemState(od, false);
                        notify = true;
                    }
                }
                if (newTrack != null){
                    //add event, rec and route details of the new track
                    addTrackDetails(newTrack);
                    if (traceOverlays.containsKey(newTrack.clientTrackData.TrackId)){
                        PolyShape sd = traceOverlays.get(newTrack.clientTrackData.TrackId);
                        sd.setSelected(true);
                        mapView.refreshItemState(sd, false);
                        // This overrides any earlier true value: while the map is still loading,
                        // the final commit is skipped.
                        notify = !mapView.isLoading();
                        if (newTrack.clientTrackData.hasValidPosition()) {
                            // Selecting the same track again fits it together with all other
                            // traces; a new track is animated to over half the usual duration.
                            if (previousTrack == newTrack) {
                                mapView.zoomToPolygonsAuto(sd, traceOverlays.values());
                            } else {
                                mapView.zoomToPolygon(sd, mapView.getAnimationDuration()/2, null);
                            }
                        }
                    }
                    else if (stopOverlays.containsKey(newTrack.clientTrackData.TrackId)){
                        StopMarker sd = stopOverlays.get(newTrack.clientTrackData.TrackId);
                        sd.setSelected(true);
                        mapView.refreshItemState(sd, false);
                        notify = true;
                        // A stop at latitude 0 and longitude 0 is treated as having no position:
                        // the camera stays where it is and notify stays true.
                        if (sd.getPosition().latitude != 0 || sd.getPosition().longitude != 0) {
                            notify = !mapView.isLoading();
                            if(newTrack.clientTrackData.hasValidPosition()) {
                                if (previousTrack == newTrack) {
                                    mapView.centerAndZoom(sd.getPosition());
                                } else {
                                    // Coordinates are integers scaled by one million; 52229676
                                    // becomes 52.229676 degrees. The current zoom is kept if the
                                    // marker is already visible at that zoom; otherwise the camera
                                    // zooms to the level where the marker first appears. The
                                    // animation lasts a third of the usual duration.
                                    mapView.animateCamera(new LatLng(newTrack.clientTrackData.StartPosLat / 1000000d, newTrack.clientTrackData.StartPosLon / 1000000d),
                                            sd.isVisible(mapView.isCompatibleDevice(), mapView.getZoom()) ? mapView.getZoom() : sd.visibleFromZoom(mapView.isCompatibleDevice()), mapView.getAnimationDuration()/3, null);
                                }
                            }
                        }
                    }
                } else if (traceOverlays.size() > 0 && controller.getClientSimpleEventData() == null && controller.getBravaRaData() == null){
                    notify = notify && !mapView.isLoading();
                    mapView.animateToPolygons(traceOverlays.values(), mapView.getAnimationDuration()/2, null);
                }
                if (notify){
                    notifyMapChanged();
                }
            }
        });
    }

    /**
     * Deferred until the map is ready. It swaps the selected rec marker and moves the camera to
     * the new rec. A rec may have no marker, because addRecOverlays skips recs without valid GPS.
     * In that case the camera still moves when the rec's GPS is valid, keeping the current zoom.
     */
    private void updateRecSelection(final BravaRaData previousRec, final BravaRaData newRec){
        runWhenMapReady(new MapController.LoadCallback(){
            @Override
            public void onFinished() {
                boolean notify = false;
                if (previousRec != null ){
                    final BaseMapMarker pm = recOverlays.get(previousRec.RecId);
                    if(pm != null) {
                        pm.setSelected(false);
                        mapView.refreshItemState(pm, false);
                        notify = true;
                    }
                }
                if (newRec != null){
                    final RecMarker nm = recOverlays.get(newRec.RecId);
                    if(nm != null) {
                        nm.setSelected(true);
                        mapView.refreshItemState(nm, false);
                        notify = true;
                    }
                    if (newRec.isGpsValid()){
                        // A camera move is coming, so the commit is skipped while the map is still
                        // loading.
                        notify = notify && !mapView.isLoading();
                        // Selecting the same rec again re-centres and zooms on it instead of
                        // animating there.
                        if (newRec == previousRec){
                            mapView.centerAndZoom(new LatLng(newRec.Lat / 1000000d, newRec.Lon / 1000000d));
                        } else {
                            mapView.animateCamera(new LatLng(newRec.Lat / 1000000d, newRec.Lon / 1000000d),
                                    (nm != null && nm.isVisible(mapView.isCompatibleDevice(), mapView.getZoom())) ? mapView.getZoom() : (nm != null ? nm.visibleFromZoom(mapView.isCompatibleDevice()) : mapView.getZoom()), mapView.getAnimationDuration()/3, null);
                        }
                    }
                }
                if (notify){
                    notifyMapChanged();
                }
            }
        });
    }

    /**
     * Deferred until the map is ready. It removes the previous event's area rule, swaps the
     * selected event marker, and shows the new event's area rule with a stroke. The camera moves
     * only when the event has coordinates; without them, only the area rule is added.
     */
    private void updateEventSelection(final ClientSimpleEventData previousEvent, final ClientSimpleEventData newEvent){
        runWhenMapReady(new MapController.LoadCallback(){
            @Override
            public void onFinished() {
                boolean notify = false;
                if (previousEvent != null) {
                    //remove area-rule
                    AreaRuleData arr = findAreaRule(previousEvent.RuleId);
                    if (arr != null) {
                        mapView.removeItem(arr, false);
                    }
                    //deselect prev event marker
                    final BaseMapMarker pm = eventOverlays.get(previousEvent.NewEventRecId);
                    if (pm != null) {
                        pm.setSelected(false);
                        mapView.refreshItemState(pm, false);
                        notify = true;
                    }
                }
                if (newEvent != null) {
                    //select new event marker
                    final BaseMapMarker nm = eventOverlays.get(newEvent.NewEventRecId);
                    if (nm != null) {
                        nm.setSelected(true);
                        mapView.refreshItemState(nm, false);
                        notify = true;
                    }
                    //show the area rule and move the camera to the event
                    AreaRuleData arr = findAreaRule(newEvent.RuleId);
                    if (newEvent.hasCoordinates()) {
                        if (arr != null) {
                            arr.setUseStroke(true);
                            mapView.addItem(arr, false);
                            notify = true;
                        }
                        // Set after the area rule was added, so while the map is loading the rule
                        // stays uncommitted until a later commit.
                        if (mapView.isLoading()) {
                            notify = false;
                        }
                        if (newEvent == previousEvent) {
                            mapView.centerAndZoom(new LatLng(newEvent.Lat / 1000000d, newEvent.Lon / 1000000d));
                        } else {
                            mapView.animateCamera(new LatLng(newEvent.Lat / 1000000d, newEvent.Lon / 1000000d),
                                    (nm != null && nm.isVisible(mapView.isCompatibleDevice(), mapView.getZoom())) ? mapView.getZoom() : (nm != null ? nm.visibleFromZoom(mapView.isCompatibleDevice()) : mapView.getZoom()), mapView.getAnimationDuration()/3, null);
                        }
                    } else if (arr != null) {
                        //no position: only show the area rule
                        arr.setUseStroke(true);
                        mapView.addItem(arr, false);
                        notify = true;
                    }
                }
                if (notify){
                    notifyMapChanged();
                }
            }
        });
    }

    /**
     * Passes the previous mode through to the show method; reload decides whether that method also
     * fits the camera.
     */
    private void applyViewMode(ViewMode original, ViewMode viewMode, boolean reload){
        switch(viewMode){
            case Day:
                showDayMode(original, reload);
                break;
            case Trace:
                showTraceMode(original, reload);
                break;
            case Rec:
                showRecMode(original, reload);
                break;
            case Event:
                showEventMode(original, reload);
                break;
        }
    }

    /**
     * Empties the id maps before clearing the map, so no map keeps a reference to a removed item.
     * The null check lets this run before any map helper exists.
     */
    private void clearOverlays(){
        traceOverlays.clear();
        stopOverlays.clear();
        recOverlays.clear();
        eventOverlays.clear();
        routeOverlay = null;
        if (mapView != null) {
            mapView.clearAll();
        }
    }

    /**
     * Ids already present are skipped, so repeated calls for the same track add no duplicates. A
     * marker starts selected when its event has the same getId as the controller's current event.
     */
    private void addEventOverlays(ArrayList<ClientSimpleEventData> notableEventsAndExceeds, boolean notify) {
        for (ClientSimpleEventData event : notableEventsAndExceeds) {
            if (!eventOverlays.containsKey(event.NewEventRecId)) {
                EventMarker sm = new EventMarker(event);
                if (controller.getClientSimpleEventData() != null && controller.getClientSimpleEventData().getId() == event.getId()) {
                    sm.setSelected(true);
                }
                mapView.addItem(sm, false);
                eventOverlays.put(event.NewEventRecId, sm);
            }
        }
        if (notify) {
            notifyMapChanged();
        }
    }

    /**
     * Adds the route drawn highlighted and records it in routeOverlay. A null route adds nothing,
     * returns null and leaves routeOverlay unchanged.
     */
    private PointListShape addRouteOverlay(ArrayList<LatLng> route, int strokeColor){
        PointListShape polyOverlay;
        if (route != null){
            // This overlay is kept in routeOverlay and removed when the track selection changes or
            // the map is cleared.
            polyOverlay = new PointListShape(route, false, Color.WHITE, strokeColor, false, false);
            polyOverlay.setHighlighted(true);
            mapView.addItem(polyOverlay, false);
            routeOverlay = polyOverlay;
            return polyOverlay;
        }
        return null;
    }

    /**
     * Only recs with valid GPS and an id not already present get a marker. The marker starts
     * selected when its rec matches the controller's current rec by getId.
     */
    private void addRecOverlays(ArrayList<BravaRaData> recs, boolean notify) {
        for(BravaRaData rec: recs){
            if (rec.isGpsValid() && !recOverlays.containsKey(rec.RecId)) {
                RecMarker sm = new RecMarker(getActivity(), rec);
                if (controller.getBravaRaData() != null && controller.getBravaRaData().getId() == rec.getId()) {
                    sm.setSelected(true);
                }
                mapView.addItem(sm, false);
                recOverlays.put(rec.RecId, sm);
            }
        }
        if (notify) {
            notifyMapChanged();
        }
    }

    /**
     * Events and speed exceeds are added for every track; recs and the optimal route only for
     * traces. The route comes from the track itself, or else from its parent. For example, a
     * sub-track with no route of its own inherits its parent's route.
     */
    private void addTrackDetails(ClientTrackDataExtended trackData) {
        //add events and speed exceeds
        addEventOverlays(trackData.eventsAndExceeds, false);
        if (trackData.clientTrackData.isTrace()) {
            //add recs
            addRecOverlays(trackData.recs, false);
            ArrayList<LatLng> route = null;
            if (trackData.optimalRoute != null){
                route = trackData.optimalRoute;
            } else if(trackData.parent != null && trackData.parent.optimalRoute != null){
                route = trackData.parent.optimalRoute;
            }
            if (route != null){
                //add route
                addRouteOverlay(route, getResources().getColor(ColorIds.optimalRoute));
            }
        }
    }

    /**
     * Only stop and fuel-filling tracks get a marker here; traces are skipped. A track flagged as
     * both stop and fuel filling gets a StopMarker, because the IsStop check comes first. An id
     * already in stopOverlays is not added again.
     */
    private void addStopOverlays(ArrayList<ClientTrackDataExtended> routes, boolean notify) {
        for(ClientTrackDataExtended route: routes){
            if (route.clientTrackData.IsStop) {
                if (!stopOverlays.containsKey(route.clientTrackData.TrackId)) {
                    StopMarker sm = new StopMarker(route);
                    if (controller.getClientTrackData() != null && controller.getClientTrackData().getId() == route.clientTrackData.getId()) {
                        sm.setSelected(true);
                    }
                    mapView.addItem(sm, false);
                    stopOverlays.put(route.clientTrackData.TrackId, sm);
                }
            } else if (route.clientTrackData.IsFuelFilling) {
                if (!stopOverlays.containsKey(route.clientTrackData.TrackId)) {
                    FuelFillingMarker sm = new FuelFillingMarker(controller.getClientObjData(), route);
                    if (controller.getClientTrackData() != null && controller.getClientTrackData().getId() == route.clientTrackData.getId()) {
                        sm.setSelected(true);
                    }
                    mapView.addItem(sm, false);
                    stopOverlays.put(route.clientTrackData.TrackId, sm);
                }
            }
        }
        if (notify) {
            notifyMapChanged();
        }
    }

    /**
     * Returns a colour resource id, not a colour; callers resolve it through ResourceCache. For
     * example, a private, selected track gives privateTraceSelected.
     */
    private int traceColor(ClientTrackDataExtended route, boolean selected){
        int color;
        if(route.clientTrackData.IsPrivate) {
            color = selected ? ColorIds.privateTraceSelected : ColorIds.privateTrace;
        } else {
            color = selected ? ColorIds.traceSelected : ColorIds.trace;
        }
        return color;
    }

    /**
     * A track with no route points gets no polygon and no entry in traceOverlays, so selecting it
     * later finds nothing to highlight. The polygon starts selected only if the controller's
     * current track is this same object; this is a reference comparison, not an id comparison.
     */
    private PointListShape addTraceOverlay(ClientTrackDataExtended route, int fillColor, int strokeColor){
        PointListShape polyOverlay;
        ArrayList<LatLng> points = route.getRoute();
        if (points != null && points.size() > 0){
            polyOverlay = new PointListShape(points, true, strokeColor, fillColor, false, false);
            if (controller.getClientTrackData() != null && controller.getClientTrackData() == route) {
                polyOverlay.setSelected(true);
            }
            mapView.addItem(polyOverlay, false);
            traceOverlays.put(route.getId(), polyOverlay);
            return polyOverlay;
        }
        return null;
    }

    /**
     * Each trace uses its unselected colour as fill and its selected colour as stroke. With
     * refresh true, the map is committed here; otherwise the caller must commit.
     */
    private ArrayList<PointListShape> addTraceOverlays(ArrayList<ClientTrackDataExtended> routes, boolean refresh) {
        ArrayList<PointListShape> polyOverlays = new ArrayList<PointListShape>();
        for (ClientTrackDataExtended route : routes) {
            if (route.clientTrackData.isTrace()){
                int fillColor = ResourceCache.getColor(getContext(), traceColor(route, false));
                int strokeColor = ResourceCache.getColor(getContext(), traceColor(route, true));
                addTraceOverlay(route, fillColor, strokeColor);
            }
        }
        if (refresh){
            mapView.commitChanges();
        }
        return polyOverlays;
    }

    /**
     * Replaces each expanded track that has sub-tracks by those sub-tracks. For example, [A
     * expanded with a1 and a2, B] becomes [a1, a2, B]. A new list is built on each call.
     */
    private ArrayList<ClientTrackDataExtended> flattenTracks(HistoryExtendedData historyData){
        ArrayList<ClientTrackDataExtended> tracks = new ArrayList<ClientTrackDataExtended>();
        for(ClientTrackDataExtended track: historyData.getTracks()){
            if (track.isExpanded && track.hasSubTracks()){
                tracks.addAll(track.subTracks);
            } else {
                tracks.add(track);
            }
        }
        return tracks;
    }

    /**
     * A new history triggers a full rebuild with reload true once the map is ready. A null history
     * rebuilds only if the map is ready now; the show methods then clear all overlays and add
     * nothing.
     */
    private void setHistory(HistoryExtendedData history){
        this.history = history;
        if (this.history != null) {
            runWhenMapReady(new MapController.LoadCallback() {
                @Override
                public void onFinished() {
                    applyViewMode(controller.getViewMode(), controller.getViewMode(), true);
                }
            });
        } else {
            if (isMapReady()) {
                applyViewMode(controller.getViewMode(), controller.getViewMode(), true);
            }
        }
    }

    /**
     * Rebuilds from scratch: traces first, then stop and fuel-filling markers, so the markers are
     * added after the polygons. The commit is skipped while the map is still loading.
     */
    private void showDayMode(ViewMode previousMode, boolean reload){
        clearOverlays();
        if (history != null) {
            addTraceOverlays(flattenTracks(history), false);
            //add stop and fuel-filling markers after the traces
            addStopOverlays(flattenTracks(history), false);
            if (!mapView.isLoading()){
                notifyMapChanged();
            }
            if (reload){
                fitCameraToSelection();
            }
        }
    }

    /**
     * Like day mode, but it also adds the details of the controller's current track, and it always
     * commits.
     */
    private void showTraceMode(ViewMode previousMode, boolean reload){
        clearOverlays();
        if (history != null){
            addTraceOverlays(flattenTracks(history), false);
            //add stop and fuel-filling markers after the traces
            addStopOverlays(flattenTracks(history), false);
            addTrackDetails(controller.getClientTrackData());
            notifyMapChanged();
            if (reload){
                fitCameraToSelection();
            }
        }
    }

    private void showEventMode(ViewMode previousMode, boolean reload){

    }

    private void showRecMode(ViewMode previousMode, boolean reload){

    }

    /**
     * Positions the camera for the current view mode. In Day mode it prefers traces, then stop
     * markers, then event markers. In Trace mode it zooms to the selected trace polygon, or
     * centres on a stop's start position. In Event and Rec modes it centres on the selection, or
     * fits every marker when nothing is selected.
     */
    private void fitCameraToSelection(){
        if (controller == null) return;
        switch(controller.getViewMode()){
            case Day:
                if (traceOverlays.size() > 0){
                    mapView.animateToPolygons(traceOverlays.values(), mapView.getAnimationDuration()/2, null);
                } else if (stopOverlays.size() > 0){
                    // The cast through a raw Collection reuses the values view as a Collection of
                    // MapMarker without copying it.
                    mapView.zoomToMarkers((Collection<MapMarker>) (Collection) stopOverlays.values(), null);
                } else if (eventOverlays.size() > 0){
                    mapView.zoomToMarkers((Collection<MapMarker>) (Collection) eventOverlays.values(), null);
                }
                break;
            case Trace:
                if(controller.getClientTrackData() != null) {
                    if (controller.getClientTrackData().clientTrackData.isTrace() && traceOverlays.containsKey(controller.getClientTrackData().getId())){
                        mapView.zoomToPolygon(traceOverlays.get(controller.getClientTrackData().getId()), mapView.getAnimationDuration()/2, null);
                    } else {
                        // Used for stops and for traces that have no polygon: the camera centres
                        // on the track's start coordinates.
                        mapView.centerAndZoom(new LatLng(controller.getClientTrackData().clientTrackData.StartPosLat / 1000000d, controller.getClientTrackData().clientTrackData.StartPosLon / 1000000d));
                    }
                } else {
                    if (traceOverlays.size() > 0){
                        mapView.animateToPolygons(traceOverlays.values(), mapView.getAnimationDuration()/2, null);
                    }
                }
                break;
            case Event:
                if (controller.getClientSimpleEventData() != null){
                    mapView.centerAndZoom(new LatLng(controller.getClientSimpleEventData().Lat / 1000000d, controller.getClientSimpleEventData().Lon / 1000000d));
                } else {
                    if(eventOverlays.size() > 0){
                        ArrayList<LatLng> points = new ArrayList<>();
                        for(EventMarker s: eventOverlays.values()){
                            points.add(s.getPosition());
                        }
                        mapView.zoomToPoints(points, null);
                    }
                }
                break;
            case Rec:
                if (controller.getBravaRaData() != null){
                    mapView.centerAndZoom(new LatLng(controller.getBravaRaData().Lat / 1000000d, controller.getBravaRaData().Lon / 1000000d));
                } else {
                    if(recOverlays.size() > 0){
                        ArrayList<LatLng> points = new ArrayList<>();
                        for(RecMarker s: recOverlays.values()){
                            points.add(s.getPosition());
                        }
                        mapView.zoomToPoints(points, null);
                    }
                }
                break;
        }
    }

    /**
     * Polls every 200 ms until the map is ready, then runs the queued callbacks in the order they
     * were added and empties the queue. While the map stays ready, a callback that calls
     * runWhenMapReady runs at once instead of appending, so the list is not changed during the
     * loop.
     */
    private void runPendingActions(){
        if (!isMapReady()){
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback(){
                @Override
                public void delayedMethodToCall() {
                    runPendingActions();
                }}, 200);
        } else {
            for (MapController.LoadCallback cb: pendingActions){
                cb.onFinished();
            }
            pendingActions.clear();
        }
    }

    /**
     * The controller returns the day summary and the extended history as a pair. Without a
     * controller, both are set to null, which clears the map if it is ready.
     */
    private void reloadHistory(){
        if (controller != null){
            Pair<HistoryDayData, HistoryExtendedData> h = controller.getHistory(startTime, endTime);
            setDay(h.getL());
            setHistory(h.getR());
        } else {
            setDay(null);
            setHistory(null);
        }
    }

    /**
     * Linear search by rule id; returns null when there is no area list or no match.
     */
    private  AreaRuleData findAreaRule(int ruleId){
        if (history.getAreas() == null) return null;
        for(AreaRuleData arr: history.getAreas()){
            if (arr.getId() == ruleId){
                return arr;
            }
        }
        return null;
    }

    /**
     * Null until onCreateView has inflated the layout.
     */
    @Override
    protected FrameLayout getProgressContainer() {
        return mapContainer;
    }

    /**
     * Runs the callback synchronously when the map is ready. Otherwise it queues the callback, and
     * only the first queued callback starts the polling loop, so only one loop is active at a
     * time. Callbacks run in first-in, first-out order.
     */
    public void runWhenMapReady(MapController.LoadCallback cb){
        if (!isMapReady()){
            pendingActions.add(cb);
            if (pendingActions.size() == 1){
                runPendingActions();
            }
        } else {
            cb.onFinished();
        }
    }

    /**
     * The fields are updated immediately, while applying them waits for the map. When the helper
     * reports ready, the padding is set on the map and the camera is refitted only if resetZoom is
     * true. Otherwise, once the view has a height, the bottom value becomes a container margin and
     * the camera is refitted after layout, whatever resetZoom is.
     */
    public void setMapPadding(final int left, final int top, final int right, final int bottom, final boolean resetZoom){
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        this.runWhenMapReady(new MapController.LoadCallback() {
            @Override
            public void onFinished() {
                if (mapView.isReady()){
                    mapView.setPadding(left, top, right, bottom);
                    if (resetZoom){
                        fitCameraToSelection();
                    }
                }else if (getView().getHeight() > 0){
                    BottomMarginHelper.applyBottomMargin(getActivity(), mapContainer, paddingBottom, new BottomMarginHelper.Callback() {
                        @Override
                        public void onLayoutDone() {
                            fitCameraToSelection();
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks for the id among top-level tracks first, then among sub-tracks, and asks the
     * controller to fetch that track's period. The map itself changes only through the listener
     * callbacks. An unknown id does nothing.
     */
    public void selectTrack(long trackId){
        //search in currently loaded data
        boolean found = false;
        for(ClientTrackDataExtended t: history.getTracks()){
            if (t.clientTrackData.TrackId == trackId){
                controller.fetchTrackPeriod(t, null);
                found = true;
                break;
            }
        }
        if (!found){
            //search in subtracks
            for(ClientTrackDataExtended t: history.getSubTracks()){
                if (t.clientTrackData.TrackId == trackId){
                    controller.fetchTrackPeriod(t, null);
                    found = true;
                    break;
                }
            }
        }
    }

    /**
     * True only when a map helper exists and reports that padding has been applied.
     */
    public boolean isMapInteractive(){
        return mapView != null && mapView.hasPadding();
    }

    @Override
    public DateTime getStartTime(){
        return startTime;
    }

    @Override
    public DateTime getEndTime(){
        return endTime;
    }

    /**
     * Clears the map at once if it is ready, so old overlays vanish before the new history is
     * requested and drawn.
     */
    public void setPeriod(DateTime startTime, DateTime endTime){
        this.startTime = startTime;
        this.endTime = endTime;
        if (isMapReady()) {
            mapView.clearAll();
        }
        reloadHistory();
    }

    /**
     * Each click goes to the controller rather than selecting anything here. FuelFillingMarker is
     * stored as a StopMarker, so it takes the first branch.
     */
    @Override
    public void onMarkerClick(MapMarker marker) {
        if (marker instanceof StopMarker) {
            controller.fetchTrackPeriod(((StopMarker) marker).getTrack(), null);
        } else if (marker instanceof EventMarker) {
            controller.loadEvent(((EventMarker) marker).getEvent(), null);
        } else if (marker instanceof RecMarker) {
            controller.loadRec(((RecMarker) marker).getRec(), null);
        }
    }

    @Override
    public void onMapLongClick(LatLng pos) {
        //ignore
    }

    @Override
    public void onMapClick(LatLng pos) {
        //ignore
    }

    @Override
    public void onLineClick(PolygonShape ps) {
        //ignore
    }

    /**
     * Finds the clicked shape by reference among the trace polygons. The route overlay is not in
     * this map, so clicks on it do nothing.
     */
    @Override
    public void onPolygonClick(PolyShape ps) {
        for(Map.Entry<Long, PolyShape> od: traceOverlays.entrySet()){
            if (ps == od.getValue()){
                selectTrack(od.getKey());
                break;
            }
        }
    }

    @Override
    public void onHistoryExtended(HistoryExtendedData history) {
        setHistory(history);
    }

    @Override
    public void onHistoryDay(HistoryDayData day) {
        setDay(day);
    }

    /**
     * Builds the map helper. For Google Maps, the child fragment added in onCreateView or restored
     * by the framework is looked up, and the helper is created asynchronously. For OSM, the helper
     * is created at once and its map view is added to the container.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppSettings.Companion settings = AppSettings.Companion;
        if (settings.getInstance().isDefaultMapType()) {
            final GoogleMapFragment fragment = (GoogleMapFragment) getChildFragmentManager().findFragmentById(ViewIds.mapContainer);
            final MapController.MapEventListener listener = this;
            fragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    // The Google map helper is assigned only here, asynchronously. Until then
                    // isMapReady() is false and all map work waits in pendingActions.
                    mapView = new GoogleMapHelper(getActivity(), fragment, map, listener, null, false, false);
                }
            });
        } else {
            OsmMapHelper mh = new OsmMapHelper(getActivity(), this, null, false, settings.getInstance().getOsmMapUrls());
            mapView = mh;
            mapContainer.addView((org.osmdroid.views.MapView) mapView.getMapObject());
        }
    }

    /**
     * Throws ClassCastException if the host activity does not implement ClientDataSource.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.controller = (ClientDataSource) activity;
        this.controller.addViewModeListener(this);
        this.controller.addHistoryListener(this);
        this.controller.addTrackListener(this);
        this.controller.addRecListener(this);
        this.controller.addSimpleEventListener(this);
    }

    /**
     * The Google map fragment is added only on first creation, because a recreated fragment gets
     * its child restored by the fragment manager. Running the pending transactions at once lets
     * onActivityCreated find the child by id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentHistoryMap, container, false);
        mapContainer = (FrameLayout) view.findViewById(ViewIds.mapContainer);
        if (savedInstanceState == null){
            if (AppSettings.Companion.getInstance().isDefaultMapType()) {
                GoogleMapFragment mapFragment = new GoogleMapFragment();
                FragmentManager fragMgr = getChildFragmentManager();
                FragmentTransaction ft = fragMgr.beginTransaction();
                ft.disallowAddToBackStack();
                ft.add(ViewIds.mapContainer, mapFragment);
                ft.commit();
                getChildFragmentManager().executePendingTransactions();
            }
        }
        return view;
    }

    /**
     * Unregisters every listener added in onAttach and drops the controller reference.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.controller.removeViewModeListener(this);
        this.controller.removeHistoryListener(this);
        this.controller.removeTrackListener(this);
        this.controller.removeRecListener(this);
        this.controller.removeSimpleEventListener(this);
        this.controller = null;
    }

    @Override
    public void onSimpleEvent(ClientSimpleEventData previous, ClientSimpleEventData current) {
        updateEventSelection(previous, current);
    }

    @Override
    public void onRecChanged(BravaRaData previous, BravaRaData current) {
        updateRecSelection(previous, current);
    }

    @Override
    public void onTrackChanged(ClientTrackDataExtended previous, ClientTrackDataExtended current) {
        updateTrackSelection(previous, current);
    }

    /**
     * Day mode always refits the camera. Trace mode refits only when coming from Event or Rec, so
     * switching from Day to Trace keeps the current camera. Any other mode is applied without a
     * refit.
     */
    @Override
    public void onViewModeChanged(final ViewMode original, final ViewMode viewMode) {
        runWhenMapReady(new MapController.LoadCallback(){
            @Override
            public void onFinished() {
                boolean reload = false;
                switch (viewMode){
                    case Day:
                        reload = true;
                        break;
                    case Trace:
                        if (original == ViewMode.Event || original == ViewMode.Rec){
                            reload = true;
                        }
                        break;
                }
                applyViewMode(original, viewMode, reload);
            }
        });
    }

    /**
     * A map helper alone is not enough; it must also accept interaction before queued work runs.
     */
    private boolean isMapReady(){
        return mapView != null && mapView.isInteractionEnabled();
    }

    /**
     * First-in, first-out queue of map work waiting for isMapReady; runPendingActions empties it.
     */
    private java.util.ArrayList<app.map2.MapController.LoadCallback> pendingActions = new ArrayList<app.map2.MapController.LoadCallback>();

    /**
     * Returns null until the map helper has been created.
     */
    public MapController getMapView(){
        return mapView;
    }

    /**
     * Applies the items that were added or changed with refresh false; mapView must not be null.
     */
    private void notifyMapChanged(){
        mapView.commitChanges();
    }
}
