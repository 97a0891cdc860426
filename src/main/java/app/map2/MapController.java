/*
 * Base class for a map wrapper that decides which items to show as the camera moves, while
 * subclasses do the drawing and camera work. Items that support dynamic map actions are filed in a
 * two-way zoom index: itemsByZoom lists items by the zoom they become visible from, and zoomByItem
 * remembers where each item was filed. Adding, refreshing, removing and zoom changes check each
 * item's position, its visibility at the current zoom, device compatibility and the viewport
 * bounds, then call the abstract per-type show or hide methods. Many changes run with commit false
 * and are flushed by one commitChanges call.
 */
package app.map2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import device.DeviceInfo;
import geo.MapUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import pl.cysavo.map.data.CircleShape;
import pl.cysavo.map.data.KmlMapLayer;
import pl.cysavo.map.data.LatLngPair;
import pl.cysavo.map.data.MapItem;
import pl.cysavo.map.data.MapMarker;
import pl.cysavo.map.data.PolygonShape;
import pl.cysavo.map.data.PolyShape;

public abstract class MapController {

    public static final LatLng DEFAULT_CENTER = new LatLng(
            52.249663,
            21.008480
    );

    /**
     * Maps a threshold zoom, taken from visibleFromZoom, to the items filed under it; lists are
     * created on first use and may stay empty after removals.
     */
    private HashMap<Integer, ArrayList<MapItem>> itemsByZoom =
            new HashMap<Integer, ArrayList<MapItem>>();

    /**
     * Reverse index holding the zoom each item was first filed under, used to find its list when
     * the item is refiled or forgotten. Both maps depend on MapItem equality and hashing.
     */
    private HashMap<MapItem, Integer> zoomByItem = new HashMap<MapItem, Integer>();

    protected Activity activity = null;

    protected Object mapObject = null;

    protected int paddingLeft = 0;

    protected int paddingTop = 0;

    protected int paddingRight = 0;

    protected int paddingBottom = 0;

    protected int spare0 = 0;

    protected int spare1 = 0;

    protected int spare2 = 0;

    protected int spare3 = 0;

    protected MapEventListener itemListener;

    protected ZoomChangeListener zoomListener;

    protected ReadyCallback readyListener;

    /**
     * Resolved colors keyed by color resource id, filled lazily by getAreaColor.
     */
    protected HashMap<Integer, Integer> colorCache = new HashMap<Integer, Integer>();

    /**
     * Null until isCompatibleDevice first runs, then holds its result for the rest of the
     * controller's life.
     */
    private Boolean compatibleCache = null;

    public MapController(
            Activity activity,
            Object mapObject,
            MapEventListener itemListener,
            final ReadyCallback readyListener,
            boolean interactive
    ) {
        this.activity = activity;
        this.mapObject = mapObject;
        this.itemListener = itemListener;
        // The field stores a wrapper, not the caller's callback: firing it first refreshes and
        // commits the items in the viewport, then forwards to the caller's callback if one was
        // given.
        this.readyListener = new ReadyCallback() {
            @Override
            public void onLoaded() {
                refreshVisibleItems();

                if (readyListener != null) {
                    readyListener.onLoaded();
                }
            }
        };
        // Runs the abstract setInteractive during construction, before any subclass field
        // initializers and before zoomListener is assigned below, so an override must not rely on
        // either.
        setInteractive(interactive);
        // Forwards camera zoom changes to the private onZoomChanged, which shows and hides indexed
        // items.
        zoomListener = new ZoomChangeListener() {
            @Override
            public void onZoomChanged(int oldZoom, int newZoom) {
                MapController.this.onZoomChanged(
                        oldZoom,
                        newZoom
                );
            }
        };
    }

    /**
     * Default camera animation length in the units animateCamera takes; zoomToPolygonsAuto uses
     * half of it, 600 unless overridden.
     */
    public int getAnimationDuration() {
        return 1200;
    }

    public void zoomToPolygonsAuto(PolyShape polygon, Collection<PolyShape> polygons) {
        final int halfAnimationDuration = getAnimationDuration() / 2;

        // When the shape's center lies within 2% of the visible span from the camera center, the
        // view fits all the shapes instead of this one.
        if (isNearCenter(polygon.getCenterPoint())) {
            animateToPolygons(polygons, halfAnimationDuration, null);
        } else {
            zoomToPolygon(polygon, halfAnimationDuration, null);
        }
    }

    public void zoomToPoints(List<LatLng> locations, MapReadyCallback callback) {
        // Expects at least one location, since an empty list fails at get(0). Several points are
        // fitted as bounds; a single point is centered at maximum zoom.
        if (locations.size() > 1) {
            final int animationDuration = getAnimationDuration();

            animateToBounds(locations.toArray(new LatLng[locations.size()]), animationDuration, callback);
        } else {
            LatLng location = locations.get(0);
            animateToCenter(location, callback);
        }
    }

    public void zoomToMarkers(Collection<MapMarker> markers, MapReadyCallback callback) {
        // Returns without moving the camera when there are no markers.
        if (markers.size() == 0) {
            return;
        }

        LatLng[] locations = new LatLng[markers.size()];

        int i = 0;

        for (MapMarker marker : markers) {
            // Copies each marker position into a new LatLng so the array can go straight to the
            // camera methods.
            locations[i] = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
            i++;
        }

        if (locations.length > 1) {
            final int animationDuration = getAnimationDuration();

            animateToBounds(locations, animationDuration, callback);
        } else {
            // A single marker ends up in animateToCenter at maximum zoom.
            zoomToLatLngs(locations, callback);
        }
    }

    public void zoomToPolygon(PolyShape polygon, int animationDuration, MapReadyCallback callback) {
        // Wraps the one shape in a list so the subclass's multi-shape fit handles it.
        ArrayList<PolyShape> polygons = new ArrayList<PolyShape>();
        polygons.add(polygon);

        animateToPolygons(
                polygons,
                animationDuration,
                callback
        );
    }

    public void animateToPolygon(PolyShape polygon, MapReadyCallback callback) {
        final int animationDuration = getAnimationDuration();
        zoomToPolygon(polygon, animationDuration, callback);
    }

    public void zoomToLatLngs(LatLng[] latLngs, MapReadyCallback callback) {
        // Same rule as zoomToPoints for arrays; an empty array fails when index 0 is read.
        if (latLngs.length > 1) {
            final int animationDuration = getAnimationDuration();

            animateToBounds(latLngs, animationDuration, callback);
        } else {
            LatLng location = latLngs[0];
            animateToCenter(location, callback);
        }
    }

    public void centerAndZoom(LatLng location) {
        // Near the center the target is minimum zoom unless the current zoom is above maximum;
        // elsewhere a zoom above 1 is kept and anything else becomes maximum. Example with min 3
        // and max 20: zoom 15 near the center gives 3, the same zoom away from it gives 15, and
        // zoom 1 away from it gives 20.
        if (isNearCenter(location)) {
            animateCameraDefault(
                    location,
                    getZoom() <= getMaxZoom() ? getMinZoom() : getMaxZoom(),
                    null
            );
        } else {
            animateCameraDefault(
                    location,
                    getZoom() > 1 ? getZoom() : getMaxZoom(),
                    null
            );
        }
    }

    public void hideItems(Collection<? extends MapItem> items, boolean commit) {
        // Each item goes through refreshItemState without animation, so an item that still passes
        // its checks is shown again rather than hidden.
        for (MapItem item : items) {
            refreshItemState(item, false);
        }

        if (commit) {
            commitChanges();
        }
    }

    protected int getAreaColor(MapMarker marker) {
        final int areaColor;

        // Looks the color up by resource id so each color is resolved from resources only once per
        // controller.
        if (colorCache.containsKey(marker.getAdditionalAreaColorResId())) {
            areaColor = colorCache.get(marker.getAdditionalAreaColorResId());
        } else {
            areaColor = activity.getResources().getColor(marker.getAdditionalAreaColorResId());
            colorCache.put(marker.getAdditionalAreaColorResId(), areaColor);
        }

        return areaColor;
    }

    /**
     * Unlike updateItem, an item that fails a check is actively hidden. Items without dynamic map
     * actions are shown whenever they have a position; the others must also be visible at the
     * current zoom and inside the viewport.
     */
    public void refreshItemState(MapItem item, boolean animate) {
        boolean compatible = isCompatibleDevice();

        if (item.supportsDynamicMapActions()) {
            // Refiles the item first so a changed visibleFromZoom moves it to the right list
            // before the checks run.
            reinsertItem(item, compatible);
        }

        if (
                item.hasPosition() && (
                        !item.supportsDynamicMapActions() || (
                                item.isVisible(compatible, getZoom()) && item.isInBounds(getExpandedBounds(getBoundsPadding()))
                        )
                )
        ) {
            showByType(item, compatible, animate);
        } else {
            hideItem(item, animate);
        }
    }

    private void reinsertItem(MapItem item, boolean compatible) {
        // Removes the old entry using the zoom recorded at filing time, since visibleFromZoom may
        // now return another value; addItemToMap then files the item afresh.
        if (zoomByItem.containsKey(item)) {
            final Integer zoom = zoomByItem.get(item);
            zoomByItem.remove(item);
            itemsByZoom.get(zoom).remove(item);
        }

        addItemToMap(item, compatible);
    }

    /**
     * Dispatches by runtime type in a fixed order; the first match wins and any other type throws
     * RuntimeException.
     */
    private void showByType(MapItem item, boolean compatible, boolean animate) {
        if (item instanceof MapMarker) {
            showMarkerItem((MapMarker) item, compatible, animate);
        } else if (item instanceof PolygonShape) {
            showLineItem((PolygonShape) item, compatible, animate);
        } else if (item instanceof PolyShape) {
            showPolygonItem((PolyShape) item, compatible, animate);
        } else if (item instanceof CircleShape) {
            showOverlayItem((CircleShape) item, compatible, animate);
        } else if (item instanceof KmlMapLayer) {
            showCircleItem((KmlMapLayer) item, compatible, animate);
        } else {
            throw new RuntimeException("This type is not supported");
        }
    }

    private void refreshVisibleItems() {
        // Only thresholds at or below the current zoom are touched: at zoom 12.5 the lists filed
        // under 12 and lower are checked and those under 13 are left alone. Checked items are
        // shown inside the bounds and hidden outside, then everything is committed once.
        final Pair<LatLng, LatLng> bounds = getExpandedBounds(getBoundsPadding());

        for (int zoom : itemsByZoom.keySet()) {
            if (getZoom() < zoom) {
                continue;
            }

            ArrayList<MapItem> items = itemsByZoom.get(zoom);
            boolean compatible = isCompatibleDevice();

            for (MapItem item : items) {
                if (!item.supportsDynamicMapActions()) {
                    continue;
                }

                if (item.isInBounds(bounds)) {
                    showByType(item, compatible, false);
                } else {
                    hideItem(item, false);
                }
            }
        }

        commitChanges();
    }

    /**
     * Zero, so every getExpandedBounds call in this class returns the plain viewport bounds.
     */
    private float getBoundsPadding() {
        return 0;
    }

    // Returns the north-west and south-east corners enclosing all points.
    protected Pair<LatLng, LatLng> computeBounds(List<LatLng> latLngs) {
        // Each edge starts at the opposite extreme so the first point sets all four. Example: (10,
        // 20) and (12, 18) give north-west (12, 18) and south-east (10, 20). An empty list returns
        // the start values, with north below south.
        double south = 90;
        double north = -90;
        double west = 180;
        double east = -180;

        for (LatLng latLng : latLngs) {
            if (latLng.latitude < south) {
                south = latLng.latitude;
            }

            if (latLng.longitude < west) {
                west = latLng.longitude;
            }

            if (latLng.latitude > north) {
                north = latLng.latitude;
            }

            if (latLng.longitude > east) {
                east = latLng.longitude;
            }
        }

        LatLng first = new LatLng(north, west);
        LatLng second = new LatLng(south, east);

        return new Pair<LatLng, LatLng>(first, second);
    }

    /**
     * Fits every vertex of every shape; LatLngBounds.Builder.build throws IllegalStateException
     * when nothing was included, so at least one point is needed.
     */
    protected LatLngBounds buildLatLngBounds(Collection<PolyShape> polygons) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (PolyShape polygon : polygons) {
            for (LatLng latLng : polygon.getPoints()) {
                builder.include(latLng);
            }
        }

        return builder.build();
    }

    public void updateItems(Collection<? extends MapItem> items, boolean commit) {
        // Zoom, compatibility and bounds are read once for the whole batch, and each item goes in
        // with commit false so only the final commitChanges flushes.
        final float zoom = getZoom();
        final boolean compatible = isCompatibleDevice();
        final Pair<LatLng, LatLng> bounds = getExpandedBounds(getBoundsPadding());

        for (MapItem item : items) {
            updateItem(item, false, zoom, compatible, bounds);
        }

        if (commit) {
            commitChanges();
        }
    }

    public void addItem(MapItem item, boolean commit) {
        // Reads the camera state for this one item and passes commit through to the show call.
        updateItem(item, commit, getZoom(), isCompatibleDevice(), getExpandedBounds(getBoundsPadding()));
    }

    /**
     * Unlike refreshItemState, nothing is hidden here. An item that fails the checks is only filed
     * in the zoom index, and one without a position is never drawn. An item already drawn is
     * updated in place (a marker moved), not drawn again.
     */
    private void updateItem(MapItem item, boolean internalCommit, float zoom, boolean compatible, Pair<LatLng, LatLng> bounds) {
        if (item.supportsDynamicMapActions()) {
            // Files the item in the zoom index without removing any older entry, unlike
            // reinsertItem.
            addItemToMap(item, compatible);
        }

        if (item.hasPosition()) {
            if (!item.supportsDynamicMapActions() || (
                    item.isVisible(compatible, zoom) && item.isInBounds(bounds)
            )) {
                showByType(item, compatible, internalCommit);
            }
        }
    }

    private void drawByType(MapItem item, boolean compatible, boolean internalCommit) {
        if (item instanceof MapMarker) {
            drawMarkerItem((MapMarker) item, compatible, internalCommit);
        } else if (item instanceof PolygonShape) {
            drawLineItem((PolygonShape) item, compatible, internalCommit);
        } else if (item instanceof PolyShape) {
            drawPolygonItem((PolyShape) item, compatible, internalCommit);
        } else if (item instanceof CircleShape) {
            drawOverlayItem((CircleShape) item, compatible, internalCommit);
        } else if (item instanceof KmlMapLayer) {
            drawCircleItem((KmlMapLayer) item, compatible, internalCommit);
        } else {
            throw new RuntimeException("This type is not supported");
        }
    }

    public void removeItems(Collection<? extends MapItem> items, boolean commit) {
        // Removes each item uncommitted, then commits once if asked.
        for (MapItem item : items) {
            removeItem(item, false);
        }

        if (commit) {
            commitChanges();
        }
    }

    public void removeItem(MapItem item, boolean commit) {
        // Hides before forgetting; items without dynamic map actions were never indexed, so for
        // them only the hide applies.
        hideItem(item, commit);

        if (item.supportsDynamicMapActions()) {
            forgetItem(item);
        }
    }

    private void forgetItem(MapItem item) {
        final boolean compatible = isCompatibleDevice();

        // remove returns the zoom the item was filed under, or null if it was never filed.
        final Integer zoom = zoomByItem.remove(item);

        // Removes the item from the list recorded in zoomByItem and from the list under the
        // current visibleFromZoom value.
        if (zoom != null && itemsByZoom.containsKey(zoom)) {
            itemsByZoom.get(zoom).remove(item);
        }

        if (itemsByZoom.containsKey(item.visibleFromZoom(compatible))) {
            itemsByZoom.get(item.visibleFromZoom(compatible)).remove(item);
        }
    }

    /**
     * Same type order as showByType, with commit passed on to the subclass hide method.
     */
    private void hideItem(MapItem item, boolean commit) {
        if (item instanceof MapMarker) {
            hideMarkerItem((MapMarker) item, commit);
        } else if (item instanceof PolygonShape) {
            hideLineItem((PolygonShape) item, commit);
        } else if (item instanceof PolyShape) {
            hidePolygonItem((PolyShape) item, commit);
        } else if (item instanceof CircleShape) {
            hideOverlayItem((CircleShape) item, commit);
        } else if (item instanceof KmlMapLayer) {
            hideCircleItem((KmlMapLayer) item, commit);
        } else {
            throw new RuntimeException("This type is not supported");
        }
    }

    public void clearAll() {
        // Empties both indexes before the subclass clears its drawn objects; commitChanges is not
        // called here.
        itemsByZoom.clear();
        zoomByItem.clear();

        clearNative();
    }

    private void addItemToMap(MapItem item, boolean compatible) {
        // Creates the list for the item's threshold on first use and skips duplicates, so repeated
        // calls leave one entry.
        if (!itemsByZoom.containsKey(item.visibleFromZoom(compatible))) {
            itemsByZoom.put(item.visibleFromZoom(compatible), new ArrayList<MapItem>());
        }

        if (!itemsByZoom.get(item.visibleFromZoom(compatible)).contains(item)) {
            itemsByZoom.get(item.visibleFromZoom(compatible)).add(item);
        }

        // Keeps the first recorded zoom and never overwrites it, which is why reinsertItem removes
        // the entry beforehand.
        if (!zoomByItem.containsKey(item)) {
            zoomByItem.put(item, item.visibleFromZoom(compatible));
        }
    }

    private void hideItemsOutOfBounds(Pair<LatLng, LatLng> bounds, int zoom) {
        ArrayList<Integer> aboveZooms = new ArrayList<Integer>();

        // Hides items filed at or below the given zoom that lie outside the bounds, leaves
        // in-bounds ones untouched, and commits.
        for (int itemZoom : itemsByZoom.keySet()) {
            if (itemZoom > zoom) {
                continue;
            }

            for (MapItem item : itemsByZoom.get(itemZoom)) {
                if (!item.supportsDynamicMapActions()) {
                    continue;
                }

                if (item.isInBounds(bounds)) {
                    continue;
                }

                hideItem(item, false);
            }
        }

        commitChanges();
    }

    private void onZoomChanged(int oldZoom, int newZoom) {
        // Equal zooms do nothing, not even a listener notification.
        if (oldZoom == newZoom) {
            return;
        }

        Pair<LatLng, LatLng> bounds = getExpandedBounds(getBoundsPadding());
        final boolean compatible = isCompatibleDevice();

        // Zooming in shrinks the viewport, so items already eligible at the old zoom are first
        // hidden if now out of bounds, then in-bounds items with a threshold in (old, new] are
        // shown. Example: going from 10 to 12 hides out-of-bounds items filed at 10 or lower and
        // shows in-bounds items filed at 11 and 12.
        if (newZoom > oldZoom) {
            hideItemsOutOfBounds(bounds, oldZoom);

            for (int zoom = oldZoom + 1; zoom <= newZoom; zoom++) {
                ArrayList<MapItem> items = itemsByZoom.get(zoom);

                if (items == null) {
                    continue;
                }

                for (MapItem item : items) {
                    if (!item.supportsDynamicMapActions()) {
                        continue;
                    }

                    if (item.isInBounds(bounds)) {
                        showByType(item, compatible, false);
                    }
                }
            }
        } else {
            // Zooming out hides in-bounds items whose threshold lies in (new, old], then shows
            // in-bounds items filed exactly at the new zoom. Example: going from 12 to 10 hides
            // items filed at 12 and 11 and shows those filed at 10.
            for (int zoom = oldZoom; zoom > newZoom; zoom--) {
                ArrayList<MapItem> items = itemsByZoom.get(zoom);

                if (items == null) {
                    continue;
                }

                for (MapItem item : items) {
                    if (!item.supportsDynamicMapActions()) {
                        continue;
                    }

                    if (item.isInBounds(bounds)) {
                        hideItem(item, false);
                    }
                }
            }

            ArrayList<MapItem> items = itemsByZoom.get(newZoom);

            if (items != null) {
                for (MapItem item : items) {
                    if (!item.supportsDynamicMapActions()) {
                        continue;
                    }

                    if (item.isInBounds(bounds)) {
                        showByType(item, compatible, false);
                    }
                }
            }
        }

        // The subclass is notified before the final commit; on the zoom-in path
        // hideItemsOutOfBounds has already committed once.
        notifyZoomChanged(oldZoom, newZoom);

        commitChanges();
    }

    public Pair<LatLng, LatLng> getExpandedBounds(float expandBy) {
        Pair<LatLng, LatLng> bounds = getViewportBounds();
        // Widens the viewport by expandBy degrees on each side, moving north and south apart in
        // latitude and west and east apart in longitude. Example: 0.5 turns a north-west corner of
        // (52.3, 20.9) into (52.8, 20.4).
        final LatLng northWest = new LatLng(bounds.first.latitude + expandBy, bounds.first.longitude - expandBy);
        final LatLng southEast = new LatLng(bounds.second.latitude - expandBy, bounds.second.longitude + expandBy);

        return new Pair<LatLng, LatLng>(northWest, southEast);
    }

    public abstract Pair<LatLng, LatLng> getViewportBounds();

    protected double getMetersPerPixel() {
        final LatLngPair visibleRegion = getVisibleRegion();
        // Takes the first value of the pair that MapUtils.computeDistance returns for the two
        // corners of the visible region and divides it by 16.
        return MapUtils.computeDistance(visibleRegion.getFirst(), visibleRegion.getSecond()).first / 16.0;
    }

    public boolean isItemDrawable(MapItem item) {
        // Only four types are checked, in the same order as the other dispatchers; anything else,
        // KmlMapLayer included, throws RuntimeException.
        if (item instanceof MapMarker) {
            return isMarkerVisible((MapMarker) item);
        } else if (item instanceof PolygonShape) {
            return isLineVisible((PolygonShape) item);
        } else if (item instanceof PolyShape) {
            return isPolygonVisible((PolyShape) item);
        } else if (item instanceof CircleShape) {
            return isOverlayVisible((CircleShape) item);
        } else {
            throw new RuntimeException("This type is not supported");
        }
    }

    public boolean isNearCenter(LatLng location) {
        final LatLng center = getCenter();
        final LatLngPair region = getVisibleRegion();

        // Near means within 2% of the visible span on both axes. Example: a region spanning 1.5
        // degrees of latitude and 2 of longitude allows differences below 0.03 and 0.04.
        return (
                Math.abs(center.latitude - location.latitude) < (2.0 * Math.abs(region.getFirst().latitude - region.getSecond().latitude) / 100.0)) &&
                (Math.abs(center.longitude - location.longitude) < (2.0 * Math.abs(region.getSecond().longitude - region.getFirst().longitude) / 100.0)
        );
    }

    public boolean isCompatibleDevice() {
        if (compatibleCache != null) {
            return compatibleCache;
        }

        // Assigns and returns in one step, so DeviceInfo is queried at most once per controller.
        return compatibleCache = DeviceInfo.isCompatibleDevice(activity);
    }

    public boolean hasPadding() {
        // True when any side has nonzero padding.
        return (
                paddingLeft != 0 ||
                        paddingTop != 0 ||
                        paddingRight != 0 ||
                        paddingBottom != 0
        );
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        // Stores all four sides before the subclass applies them.
        applyPadding();
    }

    public abstract LatLng getCenter();

    public void moveToCenter(LatLng location) {
        // Jumps without animation straight to maximum zoom, unlike animateToCenter.
        final float zoom = getMaxZoom();

        moveCamera(location, zoom);
    }

    public abstract boolean isInteractionEnabled();

    public abstract boolean isLoading();

    public abstract boolean isReady();

    public abstract float getZoom();

    public abstract float getMinZoom();

    public abstract float getMaxZoom();

    public Object getMapObject() {
        return mapObject;
    }

    public abstract LatLngPair getVisibleRegion();

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public abstract void moveCamera(LatLng location, float zoom);

    public interface MapEventListener {

        public abstract void onMapClick(LatLng location);

        public abstract void onMapLongClick(LatLng location);

        public abstract void onMarkerClick(MapMarker marker);

        public abstract void onLineClick(PolygonShape line);

        public abstract void onPolygonClick(PolyShape polygon);
    }

    public interface MapReadyCallback {
        void onComplete(MapController map);
    }

    public interface SnapshotListener {
        void onSnapshotReady(Bitmap bitmap);
    }

    public interface LoadCallback {
        void onFinished();
    }

    public interface ReadyCallback {
        void onLoaded();
    }

    public interface ZoomChangeListener {

        public abstract void onZoomChanged(int oldZoom, int newZoom);
    }

    protected abstract void showMarkerItem(MapMarker marker, boolean compatible, boolean commit);

    protected abstract void showLineItem(PolygonShape line, boolean compatible, boolean commit);

    protected abstract void showPolygonItem(PolyShape polygon, boolean compatible, boolean commit);

    protected abstract void showOverlayItem(CircleShape overlay, boolean compatible, boolean commit);

    protected abstract void showCircleItem(KmlMapLayer circle, boolean compatible, boolean commit);

    protected abstract void drawMarkerItem(MapMarker marker, boolean compatible, boolean commit);

    protected abstract void drawLineItem(PolygonShape line, boolean compatible, boolean commit);

    protected abstract void drawPolygonItem(PolyShape polygon, boolean compatible, boolean commit);

    protected abstract void drawOverlayItem(CircleShape overlay, boolean compatible, boolean commit);

    protected abstract void drawCircleItem(KmlMapLayer circle, boolean compatible, boolean commit);

    public abstract void animateCamera(LatLng center, float zoom, int duration, MapReadyCallback callback);

    public void animateCameraDefault(LatLng center, float zoom, MapReadyCallback callback) {
        animateCamera(center, zoom, getAnimationDuration(), callback);
    }

    public abstract void animateToBounds(LatLng[] latLngs, int duration, MapReadyCallback callback);

    public void animateToCenter(LatLng center, MapReadyCallback callback) {
        animateCameraDefault(center, getMaxZoom(), callback);
    }

    public abstract void animateToPolygons(Collection<PolyShape> polygons, int duration, MapReadyCallback callback);

    public abstract void setInteractive(boolean interactive);

    public abstract void takeSnapshot(SnapshotListener callback);

    protected abstract void hideMarkerItem(MapMarker marker, boolean commit);

    protected abstract void hideLineItem(PolygonShape line, boolean commit);

    protected abstract void hidePolygonItem(PolyShape polygon, boolean commit);

    protected abstract void hideOverlayItem(CircleShape overlay, boolean commit);

    protected abstract void hideCircleItem(KmlMapLayer circle, boolean commit);

    protected abstract boolean isMarkerVisible(MapMarker marker);

    protected abstract boolean isLineVisible(PolygonShape line);

    protected abstract boolean isPolygonVisible(PolyShape polygon);

    protected abstract boolean isOverlayVisible(CircleShape overlay);

    protected abstract void clearNative();

    protected abstract void notifyZoomChanged(int oldZoom, int newZoom);

    protected abstract void applyPadding();

    public abstract void commitChanges();
}
