/*
 * Adapts an osmdroid MapView to the MapController contract by turning MapMarker, PolyShape,
 * PolygonShape and CircleShape data into osmdroid overlays. Each data kind has a forward HashMap
 * from data to overlay and a reverse one from overlay to data. The draw methods fill both maps,
 * the show methods draw on first sight and update in place afterwards, and the hide methods and
 * clearNative empty them. Settled scroll and zoom events come back through onScroll and onZoom,
 * which track an integer zoom that decides what is shown. Most mutators take a commit flag, and a
 * commit only invalidates the view.
 */
package app.osm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.views.MapView;

import app.async2.DelayedRunner;
import app.bitmap.ResourceCache;
import app.bitmap2.BitmapUtils;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import geo.RentedVehicleItemView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import app.res.DrawableIds;
import app.map2.MapController;
import org.osmdroid.api.IMapController;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import display.DensityUtils;

import pl.cysavo.map.data.CircleShape;
import pl.cysavo.map.data.KmlMapLayer;
import pl.cysavo.map.data.LatLngPair;
import pl.cysavo.map.data.MapMarker;
import pl.cysavo.map.data.PolyShape;
import pl.cysavo.map.data.PolygonShape;

/**
 * One instance is the click listener for every Marker and Polyline it draws, and, through a delay
 * wrapper, the MapView's move listener.
 */
public class OsmMapHelper extends MapController implements Marker.OnMarkerClickListener, Polyline.OnClickListener, MapListener {

    /**
     * Static bounds that getMinZoom returns as maxZoom and getMaxZoom returns as minZoom; nothing
     * in this class assigns them.
     */
    private static float minZoom = 10;
    private static float maxZoom = 15;

    /**
     * updateMarker compares against this to reopen the info window of the marker being refreshed,
     * so new title and snippet text appear.
     */
    private Marker selectedMarker = null;

    private HashMap<MapMarker, Marker> markerOverlays = new HashMap<MapMarker, Marker>();               //markery do handlowania onClick i overlayViews
    /**
     * Reverse of markerOverlays; the draw, hide and clear methods put and remove both maps
     * together to keep them in step.
     */
    private HashMap<Marker, MapMarker> markersByOverlay = new HashMap<Marker, MapMarker>();

    /**
     * Extra area polygon drawn around a marker, present only while the marker has a position and a
     * positive additional area range.
     */
    private HashMap<MapMarker, Polygon> rangeCircles = new HashMap<MapMarker, Polygon>();
    private HashMap<Polygon, MapMarker> rangeCirclesByMarker = new HashMap<Polygon, MapMarker>();

    private HashMap<PolyShape, Polyline> polylines = new HashMap<PolyShape, Polyline>();                //linie do handlowania onClick i overlayViews
    private HashMap<Polyline, PolyShape> polylinesByData = new HashMap<Polyline, PolyShape>();

    /**
     * PolygonShape data goes through the *LineItem methods and becomes Polygon overlays, while
     * PolyShape data goes through the *PolygonItem methods and becomes Polylines.
     */
    private HashMap<PolygonShape, Polygon> polygons = new HashMap<PolygonShape, Polygon>();
    private HashMap<Polygon, PolygonShape> polygonsByData = new HashMap<Polygon, PolygonShape>();

    /**
     * CircleShape data goes through the *OverlayItem methods; each circle is a 360-vertex Polygon.
     */
    private HashMap<CircleShape, Polygon> circles = new HashMap<CircleShape, Polygon>();
    private HashMap<Polygon, CircleShape> circlesByOverlay = new HashMap<Polygon, CircleShape>();

    private HashMap<Integer, Drawable> iconCache = new HashMap<Integer, Drawable>();
    /**
     * Exists only between setInteractive(true) and setInteractive(false); clearNative adds it back
     * to the overlay list when it is non-null.
     */
    private MyLocationNewOverlay locationOverlay;
    private MapEventsOverlay tapOverlay;

    /**
     * Field initializers run after the super constructor returns, so getMapObject already yields
     * the view built by createMapView.
     */
    private IMapController mapController = getMapObject().getController();
    /**
     * Last integer zoom stored by updateZoomLevel and the zoom every update method tests
     * visibility against; it stays 0 until the first scroll or zoom event.
     */
    private int zoomLevel;


    public OsmMapHelper(Activity activity, MapEventListener itemListener, ReadyCallback readyListener, boolean compatibleDevice, List<String> tileUrls) {
        // createMapView is a static call inside the super arguments because no instance exists yet
        // to build the view.
        super(activity, createMapView(activity, tileUrls), itemListener, readyListener, compatibleDevice);

        // The DelayedMapListener wrapper reports scroll and zoom once movement settles rather than
        // for every step of a gesture.
        getMapObject().setMapListener(new DelayedMapListener(this));

        // Overlay that receives touch events
        MapEventsReceiver tapListener = new MapEventsReceiver() {

            @Override
            public boolean longPressHelper(GeoPoint p) {
                Log.d("debug", "LongPressHelper");
                // E6 values are integer microdegrees, so dividing by 1E6 gives degrees, e.g.
                // 52229676 becomes 52.229676. Returning false leaves the long press unconsumed for
                // other overlays.
                OsmMapHelper.this.itemListener.onMapLongClick(new com.google.android.gms.maps.model.LatLng(p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6));
                return false;
            }

            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                Log.d("debug", "Single tap helper");
                // Single taps are only logged and left unconsumed.
                return false;
            }
        };

        // Added here. clearNative empties the overlay list and puts this overlay back.
        tapOverlay = new MapEventsOverlay(tapListener);
        getMapObject().getOverlays().add(tapOverlay);
        // Redraws so the newly added overlay list takes effect.
        getMapObject().invalidate();
    }

    /**
     * Markers without a position or with a range of 0 or less get no entry, so the next
     * showMarkerItem call checks them again through this method.
     */
    private void addRangeCircle(MapMarker marker) {
        if (marker.getPosition() != null && marker.getAdditionalAreaRange() > 0) {
            // This Polygon constructor takes the MapView, so the raw mapObject field is cast.
            Polygon circle = new Polygon((MapView) mapObject);
            updateRangeCircle(circle, marker);
            getMapObject().getOverlays().add(circle);
            rangeCircles.put(marker, circle);
            rangeCirclesByMarker.put(circle, marker);
        }
    }

    /**
     * Approximates the circle with 360 vertices, one per degree of bearing, each placed by
     * destinationPoint at getRange metres from the centre.
     */
    private ArrayList<GeoPoint> circlePoints(CircleShape circle) {
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

        for (float i = 0; i < 360; i += 1) {
            points.add(new GeoPoint(circle.getCenterPoint().latitude, circle.getCenterPoint().longitude).destinationPoint(circle.getRange(), i));
        }

        return points;
    }

    /**
     * The radius is the larger of the range and getMetersPerPixel(), e.g. a 5 m range at a zoom
     * where that value is 20 gives a 20 m circle. Because the radius depends on zoom, onZoom
     * recomputes these points.
     */
    private ArrayList<GeoPoint> rangePoints(MapMarker marker) {
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

        for (float i = 0; i < 360; i += 1) {
            points.add(new GeoPoint(marker.getPosition().latitude, marker.getPosition().longitude).destinationPoint(Math.max(marker.getAdditionalAreaRange(), getMetersPerPixel()), i));
        }

        return points;
    }

    /**
     * Static because the constructor calls it before the instance exists. osmdroid Configuration
     * is loaded from the default shared preferences and the user agent is set to the package name
     * before any view or tile request is made.
     */
    private static MapView createMapView(Context context, List<String> tileURLs) {
        Configuration.getInstance().setUserAgentValue(context.getPackageName());
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
        Context applicationContext = context.getApplicationContext();
        SimpleRegisterReceiver tileCache = new SimpleRegisterReceiver(applicationContext);
        ITileSource tileSource = new XYTileSource("Cysavo_online",
                1, 17, getTileSize(context), ".png", tileURLs.toArray(new String[tileURLs.size()]));
        TileWriter tileWriter = new TileWriter();
        MapTileFilesystemProvider remoteTileLoader = new MapTileFilesystemProvider(tileCache, tileSource);
        NetworkAvailabliltyCheck localTileLoader = new NetworkAvailabliltyCheck(context);
        MapTileDownloader localTileBuilder = new MapTileDownloader(tileSource, tileWriter, localTileLoader);

        // The provider array asks its modules in order: the filesystem provider first, then the
        // downloader, which stores fetched tiles through tileWriter.
        MapTileProviderArray tileLoader = new MapTileProviderArray(tileSource, tileCache, new MapTileModuleProviderBase[]{remoteTileLoader, localTileBuilder});

        MapView mapView = new MapView(context, tileLoader);
        mapView.setTileSource(tileSource);
        mapView.setMultiTouchControls(true);
        mapView.setBuiltInZoomControls(false);
        // Asks parent views not to intercept touches, so pans reach the map inside scrolling
        // containers.
        mapView.requestDisallowInterceptTouchEvent(true);


        // Tiles are scaled to screen density only when DensityUtils reports a tablet of 7 inches
        // or less.
        mapView.setTilesScaledToDpi(((DensityUtils.isTablet(context)) && (DensityUtils.getScreenInches(context) <= 7)));

        // Icon size is half the tile's pixel size times screen density, e.g. 512 × 2.0 × 0.5 = 512
        // px.
        RentedVehicleItemView.setIconSize((int) (tileSource.getTileSizePixels() * context.getResources().getDisplayMetrics().density * 0.5));
        return mapView;
    }

    private List<GeoPoint> toGeoPoints(ArrayList<com.google.android.gms.maps.model.LatLng> points) {
        ArrayList<GeoPoint> result = new ArrayList<GeoPoint>();
        for (com.google.android.gms.maps.model.LatLng point : points) {
            result.add(new GeoPoint(point.latitude, point.longitude));
        }
        return result;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * The listener receives the old zoom before the field changes, and it is called on every
     * update even when old and new are equal, as after a plain scroll.
     */
    private void updateZoomLevel(int zoom) {
        if (zoomListener != null) {
            zoomListener.onZoomChanged(zoomLevel, zoom);
        }

        zoomLevel = zoom;
    }

    @Override
    public float getZoom() {
        return getMapObject().getZoomLevel();
    }

    @Override
    public float getMinZoom() {
        return maxZoom;
    }

    /**
     * Data hidden at the current zoomLevel still gets a marker, but with the default icon instead
     * of its own image.
     */
    private void updateMarker(Marker marker, MapMarker data, boolean compatibleDevice) {
        marker.setPosition(toGeoPoint(data.getPosition()));
        marker.setAnchor(data.anchorX(), data.anchorY());

        Drawable icon;
        if (data.isVisible(compatibleDevice, zoomLevel)) {
            icon = ResourceCache.getBitmapDrawable(activity, data.getMapImage(activity));
        } else {
            icon = ResourceCache.getDrawable(activity, DrawableIds.DEFAULT_MARKER);
        }

        marker.setIcon(icon);
        marker.setInfoWindow(null);
        marker.setTitle(data.getName(activity));
        marker.setSnippet(data.getDetails(activity));

        // Closing and reopening rebuilds the open info window with the title and snippet just set.
        if (marker == selectedMarker) {
            marker.closeInfoWindow();
            marker.showInfoWindow();
        }
    }

    /**
     * When useStroke is false the outline is set to transparent and zero width rather than left
     * alone, so turning the stroke off on a reused Polygon takes effect.
     */
    private void updateCircle(Polygon circle, CircleShape data, boolean compatibleDevice) {
        circle.setFillColor(data.getFillColor(activity));
        if (data.useStroke()) {
            circle.setStrokeColor(data.getStrokeColor(activity));
            circle.setStrokeWidth(data.getStrokeWidth(activity));
        } else {
            circle.setStrokeColor(Color.TRANSPARENT);
            circle.setStrokeWidth(0);
        }
        circle.setPoints(circlePoints(data));
        circle.setVisible(data.isVisible(compatibleDevice, zoomLevel));

    }

    /**
     * Fill and stroke share getAreaColor, and the stroke is 1 px wide.
     */
    private void updateRangeCircle(Polygon circle, MapMarker marker) {
        circle.setPoints(rangePoints(marker));
        circle.setFillColor(getAreaColor(marker));
        circle.setStrokeWidth(1L);
        circle.setStrokeColor(getAreaColor(marker));
    }

    /**
     * The polygon is drawn as its bounding rectangle, not its own vertices: computeBounds reduces
     * the points to a corner pair, which becomes a BoundingBox and then that box's four corners.
     * The raw List cast lets pointsAsRect's result go to setPoints.
     */
    private void updatePolygon(Polygon polygon, PolygonShape data, boolean compatibleDevice, boolean drawStroke) {
        polygon.setFillColor(data.getFillColor(activity));
        if (drawStroke) {
            polygon.setStrokeColor(data.getStrokeColor(activity));
            polygon.setStrokeWidth(data.getWidth(activity));
        } else {
            polygon.setStrokeColor(Color.TRANSPARENT);
            polygon.setStrokeWidth(0);
        }
        polygon.setPoints((List) Polygon.pointsAsRect(toBoundingBoxFromPair(computeBounds(data.getPoints()))));
        polygon.setVisible(data.isVisible(compatibleDevice, zoomLevel));

    }

    /**
     * Vertices are used in the order the data gives them.
     */
    private void updatePolyline(Polyline line, PolyShape data, boolean compatibleDevice) {
        line.setColor(data.getStrokeColor(activity));
        line.setPoints(toGeoPoints(data.getPoints()));
        line.setWidth(data.getWidth(activity));
        line.setVisible(data.isVisible(compatibleDevice, zoomLevel));
    }

    /**
     * Draws on first call and updates in place afterwards. The inner draw gets commit false, so
     * the view is invalidated at most once, here.
     */
    @Override
    protected void showOverlayItem(CircleShape overlayData, boolean compatibleDevice, boolean commit) {
        Polygon circle = circles.get(overlayData);
        if (circle == null) {
            drawOverlayItem(overlayData, compatibleDevice, false);
        } else {
            updateCircle(circle, overlayData, compatibleDevice);
        }

        if (commit) {
            commitChanges();
        }
    }

    /**
     * First corner is north-west, second south-east, the order toBoundingBoxFromPair reads.
     */
    @Override
    public Pair<com.google.android.gms.maps.model.LatLng, com.google.android.gms.maps.model.LatLng> getViewportBounds() {
        BoundingBox viewport = getMapObject().getBoundingBox();
        return new Pair<com.google.android.gms.maps.model.LatLng, com.google.android.gms.maps.model.LatLng>(
                new com.google.android.gms.maps.model.LatLng(viewport.getLatNorth(), viewport.getLonWest()),
                new com.google.android.gms.maps.model.LatLng(viewport.getLatSouth(), viewport.getLonEast())
        );
    }

    /**
     * A new marker without a position is skipped with a warning, but the range step below still
     * runs; addRangeCircle checks the position itself.
     */
    @Override
    protected void showMarkerItem(MapMarker overlayData, boolean compatibleDevice, boolean commit) {
        Marker marker = markerOverlays.get(overlayData);
        if (marker == null) {
            if (overlayData.getPosition() != null) {
                drawMarkerItem(overlayData, compatibleDevice, false);
            } else {
                Log.w("OsmMapHelper", "Trying to updateInner object WITHOUT position");
            }
        } else {
            updateMarker(marker, overlayData, compatibleDevice);
        }

        // The range circle is reconciled apart from the marker. An existing one has only its
        // points recomputed while the range stays positive, so its colours stay as set at
        // creation. It is removed with both map entries when the range drops to 0 or below, and a
        // missing one is created if the marker now qualifies.
        Polygon shape = rangeCircles.get(overlayData);
        if (shape != null) {
            if (overlayData.getAdditionalAreaRange() > 0) {
                shape.setPoints(rangePoints(overlayData));
            } else {
                getMapObject().getOverlays().remove(rangeCircles.get(overlayData));
                rangeCircles.remove(overlayData);
                rangeCirclesByMarker.remove(shape);
            }
        } else {
            addRangeCircle(overlayData);
        }
        if (commit) {
            commitChanges();
        }
    }

    @Override
    protected void showLineItem(PolygonShape polygonShape, boolean compatibleDevice, boolean commit) {
        Polygon overlay = polygons.get(polygonShape);
        if (overlay == null) {
            drawLineItem(polygonShape, compatibleDevice, false);
        } else {
            updatePolygon(overlay, polygonShape, compatibleDevice, polygonShape.useStroke());
        }

        if (commit) {
            commitChanges();
        }
    }

    /**
     * Same draw-or-update pattern as the other show methods, for PolyShape data drawn as a
     * Polyline.
     */
    @Override
    public void showPolygonItem(PolyShape polyShape, boolean compatibleDevice, boolean commit) {
        Polyline line = polylines.get(polyShape);
        if (line == null) {
            drawPolygonItem(polyShape, compatibleDevice, false);
        } else {
            updatePolyline(line, polyShape, compatibleDevice);
        }

        if (commit) {
            commitChanges();
        }
    }

    /**
     * First corner is north-east, second south-west.
     */
    @Override
    public LatLngPair getVisibleRegion() {
        return new LatLngPair(new com.google.android.gms.maps.model.LatLng(getMapObject().getBoundingBox().getLatNorth(), getMapObject().getBoundingBox().getLonEast()),
                new com.google.android.gms.maps.model.LatLng(getMapObject().getBoundingBox().getLatSouth(), getMapObject().getBoundingBox().getLonWest()));
    }

    /**
     * Finds the data by scanning polylines for the identical overlay, linear in the number of
     * drawn lines. It returns true even when no entry matches or no listener is set, so the tap is
     * always consumed.
     */
    @Override
    public boolean onClick(Polyline line, MapView mapView, GeoPoint eventPos) {
        if (itemListener != null) {
            for (Map.Entry<PolyShape, Polyline> entry : polylines.entrySet()) {
                if (entry.getValue() == line) {
                    itemListener.onPolygonClick(entry.getKey());
                    break;
                }
            }
        }

        return true;
    }

    @Override
    public boolean onScroll(final ScrollEvent event) {
        // The current zoom is reported after every settled scroll, so the zoom listener also fires
        // with equal old and new values.
        updateZoomLevel((int) getZoom());
        if (readyListener != null) {
            readyListener.onLoaded();
        }
        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {

        // The device check is read once and reused for every marker in the loop.
        boolean compatibleDevice = isCompatibleDevice();

        // Range-circle radii depend on metres per pixel, so every cached marker is re-shown after
        // a zoom. The loop walks a copy, since a marker whose range dropped to 0 loses its circle
        // here. The view is invalidated once after the loop, and the new zoom is stored after
        // that.
        for (Map.Entry<MapMarker, Polygon> cached : new HashMap<MapMarker, Polygon>(this.rangeCircles).entrySet()) {
            showMarkerItem(cached.getKey(), compatibleDevice, false);
        }

        commitChanges();

        // The cast truncates, e.g. a zoom of 12.7 is stored as 12.
        updateZoomLevel((int) event.getZoomLevel());


        if (readyListener != null) {
            // onLoaded is sent after every settled zoom as well as every scroll.
            readyListener.onLoaded();
        }
        return false;
    }

    /**
     * Same identity scan as the polyline handler over markerOverlays. Returning true consumes the
     * tap, so osmdroid's default marker click handling does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker, MapView mapView) {
        if (itemListener != null) {
            for (Map.Entry<MapMarker, Marker> entry : markerOverlays.entrySet()) {
                if (entry.getValue() == marker) {
                    itemListener.onMarkerClick(entry.getKey());
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public void moveCamera(com.google.android.gms.maps.model.LatLng position, float zoom) {
        // Zoom is truncated to an int, e.g. 14.9 becomes 14, and is set before centring so the
        // centre applies at the new zoom.
        mapController.setZoom((int) zoom);
        mapController.setCenter(toGeoPoint(position));
    }

    @Override
    protected void drawOverlayItem(CircleShape overlayData, boolean compatibleDevice, boolean commit) {
        // Built without a MapView and with no click listener, so circles do not report taps.
        Polygon circle = new Polygon();
        updateCircle(circle, overlayData, compatibleDevice);
        circles.put(overlayData, circle);
        circlesByOverlay.put(circle, overlayData);
        getMapObject().getOverlays().add(circle);

        if (commit) {
            commitChanges();
        }
    }

    @Override
    protected void drawMarkerItem(MapMarker overlayData, boolean compatibleDevice, boolean commit) {
        // Listener set after updateMarker, then both maps filled before the overlay is added.
        Marker marker = new Marker(getMapObject());
        updateMarker(marker, overlayData, compatibleDevice);

        marker.setOnMarkerClickListener(this);
        markerOverlays.put(overlayData, marker);
        markersByOverlay.put(marker, overlayData);
        getMapObject().getOverlays().add(marker);

        if (commit) {
            commitChanges();
        }
    }

    @Override
    protected void drawLineItem(PolygonShape polygonShape, boolean compatibleDevice, boolean commit) {
        // Stroke follows the shape's useStroke flag, as in showLineItem.
        Polygon polygon = new Polygon();
        updatePolygon(polygon, polygonShape, compatibleDevice, polygonShape.useStroke());
        polygons.put(polygonShape, polygon);
        polygonsByData.put(polygon, polygonShape);
        getMapObject().getOverlays().add(polygon);
        if (commit) {
            commitChanges();
        }
    }

    @Override
    protected void hideOverlayItem(CircleShape overlayData, boolean commit) {
        // Unknown data is a no-op, and then commit is ignored too.
        Polygon circle = circles.get(overlayData);
        if (circle != null) {
            getMapObject().getOverlays().remove(circle);
            circles.remove(overlayData);
            circlesByOverlay.remove(circle);
            if (commit) {
                commitChanges();
            }
        }
    }

    @Override
    protected void drawPolygonItem(PolyShape polyShape, boolean compatibleDevice, boolean commit) {
        Polyline line = new Polyline();
        updatePolyline(line, polyShape, compatibleDevice);
        // Polylines, unlike polygons and circles, get this helper as their click listener.
        line.setOnClickListener(this);
        polylines.put(polyShape, line);
        polylinesByData.put(line, polyShape);
        getMapObject().getOverlays().add(line);
        if (commit) {
            commitChanges();
        }
    }

    @Override
    protected void hideMarkerItem(MapMarker overlayData, boolean commit) {
        Marker marker = markerOverlays.get(overlayData);
        if (marker != null) {
            // The listener is cleared first so the removed Marker no longer points back to this
            // helper. Any open info window is closed as it is removed.
            marker.setOnMarkerClickListener(null);
            getMapObject().getOverlays().remove(marker);
            if (marker.isInfoWindowOpen()) {
                marker.closeInfoWindow();
            }

            // The marker's range circle leaves the overlay list with it; its map entry is removed
            // with the others below.
            if (rangeCircles.containsKey(overlayData)) {
                Polygon circle = rangeCircles.get(overlayData);
                getMapObject().getOverlays().remove(circle);
                rangeCirclesByMarker.remove(circle);
            }

            markerOverlays.remove(overlayData);
            markersByOverlay.remove(marker);
            rangeCircles.remove(overlayData);
            if (commit) {
                commitChanges();
            }
        }
    }

    @Override
    protected void hideLineItem(PolygonShape polygonShape, boolean commit) {
        Polygon overlay = polygons.get(polygonShape);
        if (overlay != null) {
            getMapObject().getOverlays().remove(overlay);
            polygons.remove(polygonShape);
            polygonsByData.remove(overlay);
            if (commit) {
                commitChanges();
            }
        }
    }

    @Override
    public void animateCamera(final com.google.android.gms.maps.model.LatLng position, float zoom, int duration, final MapReadyCallback callback) {
        // Zoom jumps at once and only the centre is animated. The callback fires after duration
        // milliseconds on DelayedRunner, a time that comes only from duration and is not tied to
        // the animation's own end.
        mapController.setZoom((int) zoom);
        mapController.animateTo(toGeoPoint(position));

        if (callback != null) {
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    callback.onComplete(OsmMapHelper.this);
                }
            }, duration);
        }
    }

    @Override
    protected void hidePolygonItem(PolyShape polyShape, boolean commit) {
        // Listener detached before removal, as in hideMarkerItem.
        Polyline line = polylines.get(polyShape);
        if (line != null) {
            line.setOnClickListener(null);
            getMapObject().getOverlays().remove(line);
            polylines.remove(polyShape);
            polylinesByData.remove(line);
            if (commit) {
                commitChanges();
            }
        }
    }

    @Override
    protected void clearNative() {

        // Listeners are detached and info windows closed before the overlays go, so no dropped
        // overlay still points back to this helper.
        for (Marker marker : markerOverlays.values()) {
            marker.setOnMarkerClickListener(null);
            marker.setOnMarkerDragListener(null);
            if (marker.isInfoWindowOpen()) {
                marker.closeInfoWindow();
            }
        }

        for (Polyline polyline : polylines.values()) {
            polyline.setOnClickListener(null);
        }

        // Removes child views of the MapView, such as open info window views.
        getMapObject().removeAllViews();
        // Clearing removes every overlay. The tap overlay and the location overlay are put back,
        // and all lookup maps are then emptied to match.
        getMapObject().getOverlays().clear();
        getMapObject().getOverlays().add(tapOverlay);
        if (locationOverlay != null) {
            getMapObject().getOverlays().add(locationOverlay);
        }
        markerOverlays.clear();
        markersByOverlay.clear();
        rangeCircles.clear();
        rangeCirclesByMarker.clear();
        polylines.clear();
        polylinesByData.clear();
        polygons.clear();
        polygonsByData.clear();
        circles.clear();
        circlesByOverlay.clear();
    }

    @Override
    protected void notifyZoomChanged(final int oldZoom, final int newZoom) {
        // Only toggles visibility of what is already drawn; nothing is added, removed or restyled.
        boolean compatibleDevice = isCompatibleDevice();

        // updateInner markers
        for (Map.Entry<MapMarker, Marker> entry : markerOverlays.entrySet()) {
            // Markers are switched with setEnabled, which in osmdroid stops both drawing and touch
            // handling.
            entry.getValue().setEnabled(entry.getKey().isVisible(compatibleDevice, newZoom));
        }

        // updateInner lines
        for (Map.Entry<PolyShape, Polyline> entry : polylines.entrySet()) {
            entry.getValue().setVisible(entry.getKey().isVisible(compatibleDevice, newZoom));
        }

        // updateInner polygons
        for (Map.Entry<PolygonShape, Polygon> entry : polygons.entrySet()) {
            entry.getValue().setVisible(entry.getKey().isVisible(compatibleDevice, newZoom));
        }

        // updateInner circles
        for (Map.Entry<CircleShape, Polygon> entry : circles.entrySet()) {
            entry.getValue().setVisible(entry.getKey().isVisible(compatibleDevice, newZoom));
        }

        // updateInner range circles
        for (Map.Entry<MapMarker, Polygon> entry : rangeCircles.entrySet()) {
            // Each range circle follows its marker's own visibility rule.
            entry.getValue().setVisible(entry.getKey().isVisible(compatibleDevice, newZoom));
        }

        commitChanges();
    }

    @Override
    public void commitChanges() {
        getMapObject().invalidate();
    }

    @Override
    public void animateToBounds(com.google.android.gms.maps.model.LatLng[] bounds, int duration, final MapReadyCallback callback) {
        // The array is copied into an ArrayList for computeBounds, and the resulting corner pair
        // becomes the box zoomed to with animation.
        getMapObject().zoomToBoundingBox(toBoundingBoxFromPair(computeBounds(new ArrayList<com.google.android.gms.maps.model.LatLng>(Arrays.asList(bounds)))), true);
        if (callback != null) {
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    callback.onComplete(OsmMapHelper.this);
                }
            }, duration);
        }
    }

    @Override
    public void setInteractive(boolean interactive) {
        // Repeated true calls keep the existing overlay; false stops following and location
        // updates, removes it and nulls it, so the next true builds a fresh one.
        if (interactive) {
            if (locationOverlay == null) {
                locationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(activity), getMapObject());
                // The same bitmap is used for both the person icon and the direction arrow.
                locationOverlay.setDirectionArrow(BitmapFactory.decodeResource(activity.getResources(), DrawableIds.DEFAULT_LOCATION),
                        BitmapFactory.decodeResource(activity.getResources(), DrawableIds.DEFAULT_LOCATION));
                locationOverlay.enableMyLocation();
                getMapObject().getOverlays().add(locationOverlay);

            }
        } else {
            if (locationOverlay != null) {
                locationOverlay.disableFollowLocation();
                locationOverlay.disableMyLocation();
                getMapObject().getOverlays().remove(locationOverlay);
                locationOverlay = null;
            }
        }
    }


    @Override
    public void animateToPolygons(Collection<PolyShape> polygonsData, int duration, final MapReadyCallback callback) {
        // Zooms to the combined bounds of all given shapes without animation; the callback still
        // waits duration milliseconds.
        getMapObject().zoomToBoundingBox(toBoundingBoxFromBounds(buildLatLngBounds(polygonsData)), false);
        if (callback != null) {
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    callback.onComplete(OsmMapHelper.this);
                }
            }, duration);
        }
    }

    /**
     * Visible here means drawn: the check is presence in the map, whatever setVisible state zoom
     * changes have left.
     */
    @Override
    protected boolean isOverlayVisible(CircleShape overlayData) {
        return circles.containsKey(overlayData);
    }

    @Override
    protected boolean isMarkerVisible(MapMarker overlayData) {
        return markerOverlays.containsKey(overlayData);
    }

    @Override
    protected boolean isLineVisible(PolygonShape polygonShape) {
        return polygons.containsKey(polygonShape);
    }

    @Override
    protected boolean isPolygonVisible(PolyShape polyShape) {
        return polylines.containsKey(polyShape);
    }

    /**
     * first is read as the north-west corner and second as south-east, e.g. first (52.3, 20.8) and
     * second (52.1, 21.1) give north 52.3, east 21.1, south 52.1, west 20.8.
     */
    private BoundingBox toBoundingBoxFromPair(Pair<com.google.android.gms.maps.model.LatLng, com.google.android.gms.maps.model.LatLng> pair) {
        return new BoundingBox(pair.first.latitude, pair.second.longitude, pair.second.latitude, pair.first.longitude);
    }

    private BoundingBox toBoundingBoxFromBounds(com.google.android.gms.maps.model.LatLngBounds bounds) {
        // The BoundingBox arguments are north, east, south, west.
        return new BoundingBox(bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude);
    }

    @Override
    public com.google.android.gms.maps.model.LatLng getCenter() {
        // Converts the osmdroid centre to a LatLng field by field.
        return new com.google.android.gms.maps.model.LatLng(getMapObject().getMapCenter().getLatitude(), getMapObject().getMapCenter().getLongitude());
    }

    @Override
    protected void applyPadding() {
    }


    /**
     * Capture is synchronous, so the listener runs on the calling thread before this method
     * returns.
     */
    @Override
    public void takeSnapshot(final SnapshotListener snapshotListener) {
        Bitmap snapshot = BitmapUtils.captureDrawingCache(getMapObject());
        snapshotListener.onSnapshotReady(snapshot);
    }

    /**
     * The superclass holds the view the constructor passed in, which createMapView builds as a
     * MapView, so the cast matches.
     */
    @Override
    public MapView getMapObject() {
        return (MapView) super.getMapObject();
    }

    /**
     * KML layers go through the *CircleItem methods, and each of the three throws, so callers must
     * not pass a KmlMapLayer here.
     */
    @Override
    protected void showCircleItem(KmlMapLayer polygonShape, boolean compatibleDevice, boolean commit) {
        throw new RuntimeException("KmlLayerBaseImpl is not supported in OSM");
    }


    @Override
    public boolean isInteractionEnabled() {
        // True once the view has a non-zero on-screen height, i.e. after it has been laid out.
        return getMapObject().getScreenRect(null).height() > 0;
    }

    @Override
    protected void drawCircleItem(KmlMapLayer polygonShape, boolean compatibleDevice, boolean commit) {
        throw new RuntimeException("KmlLayerBaseImpl is not supported in OSM");
    }

    @Override
    protected void hideCircleItem(KmlMapLayer polygonShape, boolean commit) {
        throw new RuntimeException("KmlLayerBaseImpl is not supported in OSM");
    }

    private GeoPoint toGeoPoint(com.google.android.gms.maps.model.LatLng coordinates) {
        // Coordinates are copied as-is; a null LatLng throws here.
        return new GeoPoint(coordinates.latitude, coordinates.longitude);
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public float getMaxZoom() {
        return minZoom;
    }

    /**
     * Returns 512 for every device; the tile source and the icon size in createMapView both follow
     * it.
     */
    private static int getTileSize(Context context) {
        final int tileSize = 512;
        return tileSize;
    }

}
