/*
 * Draws the app's map items on a Google Maps view and keeps them in sync with the camera. It maps
 * shape and marker objects to native markers, circles, polylines and polygons. Each drawn item
 * lives in one of five hash maps keyed by the source object, and being in a map is what counts as
 * "drawn". Graphics go through per-type collections from shared managers, which KML layers also
 * reuse. Taps are resolved back to source objects and forwarded to the item listener, and camera
 * idles refresh the padded viewport bounds and zoom-dependent marker circles.
 */
package app.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.collections.CircleManager;
import com.google.maps.android.collections.GroundOverlayManager;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import com.google.maps.android.PolyUtil;
import app.map2.MapController;
import pl.cysavo.map.GoogleMapFragment;
import pl.cysavo.map.data.CircleShape;
import pl.cysavo.map.data.KmlMapLayer;
import pl.cysavo.map.data.LatLngPair;
import pl.cysavo.map.data.MapMarker;
import pl.cysavo.map.data.PolyShape;
import pl.cysavo.map.data.PolygonShape;

public class GoogleMapHelper extends MapController implements
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnInfoWindowClickListener {
    /**
     * Public metadata key name exposed as a constant.
     */
    public static String API_KEY_META_NAME = "com.google.android.geo.API_KEY";
    public static float minRadius = 10;
    public static float maxRadius = 15;

    /**
     * Shared stroke patterns. Dash(20) and Gap(20) are lengths in pixels, and each list starts
     * with a gap before the dash or dot.
     */
    private static final PatternItem dotPattern = new Dot();
    private static final PatternItem dashPattern = new Dash(20);
    private static final PatternItem gapPattern = new Gap(20);
    private static final List<PatternItem> dashedPattern = Arrays.asList(gapPattern, dashPattern);
    private static final List<PatternItem> dottedPattern = Arrays.asList(gapPattern, dotPattern);

    /**
     * Its view is checked before camera moves and padding math, which all return early or give 0
     * while the fragment has no view.
     */
    private GoogleMapFragment mapFragment;
    /**
     * First is the north-west corner and second the south-east, both widened by the current
     * padding; it is rebuilt in updateBounds.
     */
    private Pair<LatLng, LatLng> visibleBounds; //nw + se

    /**
     * The managers are created once in the constructor and handed to KML layers, so KML features
     * and this helper's collections share one click dispatch per type.
     */
    private MarkerManager markerManager = null;
    private CircleManager circleManager = null;
    private GroundOverlayManager groundOverlayManager = null;
    private PolygonManager polygonManager = null;
    private PolylineManager polylineManager = null;

    /**
     * A collection holds only this helper's own graphics, so removing through it leaves KML
     * graphics alone.
     */
    private MarkerManager.Collection markerCollection;
    private CircleManager.Collection circleCollection;
    private GroundOverlayManager.Collection overlayCollection;
    private PolygonManager.Collection polygonCollection;
    private PolylineManager.Collection polylineCollection;

    /**
     * Each key is present only while its graphic is on the map, which the is*Visible methods rely
     * on. circles holds the range circles drawn around markers, and areaCircles holds standalone
     * circle shapes, though both go into the same circleCollection.
     */
    private HashMap<MapMarker, Marker> markers = new HashMap<>();
    private HashMap<MapMarker, Circle> circles = new HashMap<>();
    private HashMap<PolyShape, Polyline> polylines = new HashMap<>();
    private HashMap<PolygonShape, Polygon> polygons = new HashMap<>();
    private HashMap<CircleShape, Circle> areaCircles = new HashMap<>();
    /**
     * Indexed by integer zoom level, from 0 to 20, filled by fillZoomScales.
     */
    private ArrayList<Float> zoomScales = new ArrayList<>();

    /**
     * Cache so a Bitmap reused across markers or refreshes is turned into a descriptor only once.
     */
    private HashMap<Bitmap, BitmapDescriptor> bitmapDescriptors = new HashMap<>();

    /**
     * Integer zoom seen at the last camera idle, used to detect zoom-level changes; it starts at
     * 0.
     */
    private int lastZoom = 0;
    /**
     * The only marker whose info window this helper opened, so that at most one is tracked at a
     * time.
     */
    private Marker selectedMarker = null;

    public GoogleMapHelper(Activity _activity, GoogleMapFragment mapFragment, GoogleMap _mapView, MapController.MapEventListener eventListener, MapController.ReadyCallback readyCallback, boolean isInterractable, boolean canShowLocation) {
        super(_activity, _mapView, eventListener, readyCallback, isInterractable);
        this.mapFragment = mapFragment;

        // Computed once here so getViewportBounds has a value before the first camera idle.
        updateBounds();

        _mapView.setOnMapClickListener(this);
        _mapView.setOnMapLongClickListener(this);
        markerManager = new MarkerManager(_mapView);
        circleManager = new CircleManager(_mapView);
        groundOverlayManager = new GroundOverlayManager(_mapView);
        polygonManager = new PolygonManager(_mapView);
        polylineManager = new PolylineManager(_mapView);
        markerCollection = markerManager.newCollection();
        circleCollection = circleManager.newCollection();
        overlayCollection = groundOverlayManager.newCollection();
        polygonCollection = polygonManager.newCollection();
        polylineCollection = polylineManager.newCollection();
        // Marker clicks are registered on the collection rather than on the map, because
        // MarkerManager takes over the map's marker listener.
        markerCollection.setOnMarkerClickListener(this);
        markerCollection.setOnInfoWindowClickListener(this);

        // The check reads the current visible region and moves to DEFAULT_CENTER when the far-left
        // longitude is negative.
        if (_mapView.getProjection().getVisibleRegion().farLeft.longitude < 0)
            moveToCenter(DEFAULT_CENTER);

        // setInteractive later overwrites this button setting, turning the button off in both of
        // its branches.
        _mapView.getUiSettings().setMyLocationButtonEnabled(canShowLocation);

        fillZoomScales(zoomScales);

        _mapView.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Recomputed on every idle, because pans and zooms both change the padded corners.
                updateBounds();

                // Comparing truncated zooms means a change from 14.2 to 14.8 is ignored, while
                // 14.8 to 15.1 triggers the refresh.
                if ((int) _mapView.getCameraPosition().zoom != lastZoom) {
                    boolean isCompatibleDevice = isCompatibleDevice();

                    // Iterates a copy because showMarkerItem can remove entries from circles when
                    // a range drops to 0, which would break iteration over the live key set. A
                    // refresh recomputes each radius against the new meters per pixel.
                    for (MapMarker key : new ArrayList<>(circles.keySet()))
                        showMarkerItem(key, isCompatibleDevice, true);

                    if (zoomListener != null)
                        zoomListener.onZoomChanged(lastZoom, (int) _mapView.getCameraPosition().zoom);
                    // Updated after the listener call, so the listener receives the previous level
                    // as its first argument.
                    lastZoom = (int) _mapView.getCameraPosition().zoom;
                }

                // Fires on every idle, not only the first one.
                if (readyListener != null)
                    readyListener.onLoaded();
            }
        });
    }

    /**
     * Does nothing when the marker has no position or a range of 0 or less, so no circles entry is
     * created for it.
     */
    private void addCircle(MapMarker marker, boolean isCompatibleDevice) {
        if (marker.getPosition() != null && marker.getAdditionalAreaRange() > 0) {
            int fillColor = getAreaColor(marker);

            // The radius is clamped to at least getMetersPerPixel(). For example, a range of 5
            // with 19 meters per pixel gives a radius of 19. The stroke is transparent, so only
            // the fill shows.
            CircleOptions circleOptions = new CircleOptions()
                    .center(marker.getPosition())
                    .radius(Math.max(marker.getAdditionalAreaRange(), getMetersPerPixel()))
                    .fillColor(fillColor)
                    .strokeColor(Color.TRANSPARENT)
                    .strokeWidth(3)
                    .visible(marker.isVisible(isCompatibleDevice, getZoom()));
            Circle circle = circleCollection.addCircle(circleOptions);

            circles.put(marker, circle);
        }
    }

    /**
     * Returns without animating and without calling back when the fragment has no view.
     */
    private void animateCameraWithCallback(CameraUpdate cameraUpdate, int animationDuration, final MapReadyCallback callback) {
        if (mapFragment.getView() == null) return;

        getMapObject().animateCamera(cameraUpdate, animationDuration, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // The callback runs only when the animation finishes. A cancelled or interrupted
                // animation never reaches the caller.
                if (callback != null)
                    callback.onComplete(GoogleMapHelper.this);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Returns 0 without a view.
     */
    private int getCameraPadding() {
        if (mapFragment.getView() == null) return 0;

        if (hasPadding()) {
            // Takes the largest of the right, left and bottom paddings and caps it at a third of
            // the smaller view side. For example, paddings of 50, 200 and 80 on a 1080×1920 view
            // give min(200, 360) = 200.
            return Math.min(Math.max(paddingRight, Math.max(paddingLeft, Math.max(paddingBottom, paddingBottom))),
                    Math.min(mapFragment.getView().getWidth() / 3, mapFragment.getView().getHeight() / 3));
        } else
            return getDefaultPadding();
    }

    /**
     * Descriptors are created lazily and kept in bitmapDescriptors. A later call with the same key
     * returns the cached descriptor.
     */
    private BitmapDescriptor getBitmapDescriptor(Bitmap bitmap) {
        BitmapDescriptor desc;

        if (bitmapDescriptors.containsKey(bitmap))
            desc = bitmapDescriptors.get(bitmap);
        else {
            desc = BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmapDescriptors.put(bitmap, desc);
        }

        return desc;
    }

    /**
     * Index 0 is a placeholder so that each index matches its zoom level. From index 1 on, each
     * value is half of the previous one.
     */
    private void fillZoomScales(ArrayList<Float> scales) {
        scales.add(0f);
        scales.add(591657528f);
        scales.add(295828764f);
        scales.add(147914382f);
        scales.add(73957191f);
        scales.add(36978595.5f);
        scales.add(18489297.75f);
        scales.add(9244648.875f);
        scales.add(4622324.4375f);
        scales.add(2311162.21875f);
        scales.add(1155581.109375f);
        scales.add(577790.5546875f);
        scales.add(288895.27734375f);
        scales.add(144447.638671875f);
        scales.add(72223.8193359375f);
        scales.add(36111.90966796875f);
        scales.add(18055.954833984375f);
        scales.add(9027.977416992188f);
        scales.add(4513.988708496094f);
        scales.add(2256.994354248047f);
        scales.add(1128.4971771240234f);
    }

    /**
     * Widens the visible region by the padding in screen space. The far-left corner moves up and
     * left by paddingLeft and paddingTop, and the near-right corner moves down and right by
     * paddingRight and paddingBottom. Both are converted back to coordinates.
     */
    private void updateBounds() {
        LatLng leftLimit  = getMapObject().getProjection().getVisibleRegion().farLeft;
        Point leftPoint = getMapObject().getProjection().toScreenLocation(leftLimit);
        Point fixLeftPoint = new Point(leftPoint.x - paddingLeft, leftPoint.y - paddingTop);
        LatLng fixedLeftLimit = getMapObject().getProjection().fromScreenLocation(fixLeftPoint);

        LatLng rightLimit = getMapObject().getProjection().getVisibleRegion().nearRight;
        Point rightPoint = getMapObject().getProjection().toScreenLocation(rightLimit);
        Point fixRightPoint = new Point(rightPoint.x + paddingRight, rightPoint.y + paddingBottom);
        LatLng fixedRightLimit = getMapObject().getProjection().fromScreenLocation(fixRightPoint);

        // Min and max are taken per axis, so the pair always comes out as north-west then
        // south-east, whichever corner the projection returned first.
        double leftLat = Math.max(fixedLeftLimit.latitude, fixedRightLimit.latitude);
        double leftLng = Math.min(fixedLeftLimit.longitude, fixedRightLimit.longitude);

        double rightLat = Math.min(fixedLeftLimit.latitude, fixedRightLimit.latitude);
        double rightLng = Math.max(fixedLeftLimit.longitude, fixedRightLimit.longitude);

        visibleBounds = new Pair<>(new LatLng(leftLat, leftLng), new LatLng(rightLat, rightLng));
    }

    @Override
    protected void showOverlayItem(CircleShape circle, boolean isCompatibleDevice, boolean animate) {
        // The circle is removed and recreated on every call rather than updated in place. This
        // also works when it was never drawn.
        hideOverlayItem(circle, animate);
        drawOverlayItem(circle, isCompatibleDevice, animate);
    }

    @Override
    protected void showMarkerItem(MapMarker marker, boolean isCompatibleDevice, boolean animate) {
        // An existing marker is updated in place. A missing one is drawn only if it has a
        // position, and a marker without a position is skipped.
        Marker gMarker = markers.get(marker);

        if (gMarker != null) {
            gMarker.setTitle(marker.getName(activity));
            gMarker.setSnippet(marker.getDetails(activity));
            gMarker.setZIndex(marker.getZIndex());
            if (marker.getPosition() != null && gMarker.getPosition() != marker.getPosition())
                gMarker.setPosition(marker.getPosition());
            // The icon changes only when an image is available, so a null image keeps the previous
            // icon.
            if (marker.getMapImage(activity) != null)
                gMarker.setIcon(getBitmapDescriptor(marker.getMapImage(activity)));
            // Visibility is based on the truncated zoom from getZoom.
            gMarker.setVisible(marker.isVisible(isCompatibleDevice, getZoom()));

            if (gMarker.isInfoWindowShown()) //uaktualniamy kursor tylko wtedy, kiedy jest pokazany
                gMarker.showInfoWindow();
        } else if (marker.getPosition() != null)
            drawMarkerItem(marker, isCompatibleDevice, animate);

        // When drawMarkerItem has just run, it already created the circle, so this lookup finds it
        // and reapplies the same settings.
        Circle circle = circles.get(marker);

        if (circle != null) {
            if (marker.getAdditionalAreaRange() > 0) {
                // The radius is recomputed with the current meters per pixel, which is why camera
                // idle calls this method after zoom changes.
                circle.setRadius(Math.max(marker.getAdditionalAreaRange(), getMetersPerPixel()));
                if (marker.getPosition() != null && circle.getCenter() != marker.getPosition())
                    circle.setCenter(marker.getPosition());
                circle.setVisible(marker.isVisible(isCompatibleDevice, getZoom()));
            } else { //usuwamy okrąg
                circles.get(marker).remove();
                circles.remove(marker);
            }
        } else  //musimy dodać okrąg, bo nie istnieje
            addCircle(marker, isCompatibleDevice);
    }

    @Override
    public void showLineItem(PolygonShape line, boolean isCompatibleDevice, boolean animate) {
        hideLineItem(line, animate); //bez sprawdzeń
        drawLineItem(line, isCompatibleDevice, animate); //rysujemy z wszystkim w środku bez sprawdzeń
    }

    @Override
    protected void showPolygonItem(PolyShape polyline, boolean isCompatibleDevice, boolean animate) {
        // The polyline is updated in place, so updates reuse the existing native object.
        Polyline gPolyline = polylines.get(polyline);

        if (gPolyline != null) {
            gPolyline.setPoints(polyline.getPoints());
            gPolyline.setWidth(polyline.getWidth(activity));
            gPolyline.setZIndex(polyline.getZIndex());
            gPolyline.setColor(polyline.getStrokeColor(activity));
            // Dashed wins over dotted when both flags are set. A null pattern draws a solid line.
            gPolyline.setPattern(polyline.isDashed() ? dashedPattern : (polyline.isDotted() ? dottedPattern : null));
            gPolyline.setVisible(polyline.isVisible(isCompatibleDevice, getZoom()));
        } else  //musimy dodać polilinię, bo nie istnieje
            drawPolygonItem(polyline, isCompatibleDevice, animate);
    }

    @Override
    protected void showCircleItem(KmlMapLayer overlay, boolean isCompatibleDevice, boolean animate) {
        // Adds the KML layer only if it is not already on the map, so repeated calls do not add it
        // twice.
        if (!overlay.isLayerOnMap())
            drawCircleItem(overlay, isCompatibleDevice, animate);
    }

    @Override
    public LatLngPair getVisibleRegion() {
        // Returns the raw far-left and near-right corners with no padding applied, unlike
        // getViewportBounds.
        VisibleRegion visibleRegion = getMapObject().getProjection().getVisibleRegion();
        return new LatLngPair(visibleRegion.farLeft, visibleRegion.nearRight);
    }

    /**
     * Returns null when the stream cannot be parsed or read, so callers must check the result. The
     * shared managers make the KML features part of the same click and collection system.
     */
    public KmlMapLayer createKmlLayer(Context context, InputStream stream) {
        try {
            return new KmlMapLayer(
                    getMapObject(),
                    stream,
                    context,
                    this.markerManager,
                    this.polygonManager,
                    this.polylineManager,
                    this.groundOverlayManager
            );
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when the item has no drawn marker.
     */
    public LatLng getMarkerPosition(MapMarker item) {
        Marker marker = markers.get(item);
        return marker != null ? marker.getPosition() : null;
    }

    /**
     * Ten percent of the smaller view side. For example, a 1080×1920 view gives 108, and a view
     * that is not attached gives 0.
     */
    public int getDefaultPadding() {
        if (mapFragment.getView() == null) return 0;
        return (int) (Math.min(mapFragment.getView().getWidth(), mapFragment.getView().getHeight()) * 0.1);
    }

    /**
     * Collects selectable items whose marker sits at exactly the clicked marker's position, sorts
     * them by ascending z-index and returns the last one, which has the highest z-index. Items
     * with equal z-index keep the unspecified HashMap order, and the result is null when none
     * match.
     */
    public MapMarker findTopMarkerItem(Marker marker) {
        ArrayList<MapMarker> list = new ArrayList<>();

        for (Map.Entry<MapMarker, Marker> item : markers.entrySet())
            if (item.getKey().isSelectable() && item.getValue().getPosition().equals(marker.getPosition()))
                list.add(item.getKey());

        if (list.size() > 0) {
            Collections.sort(list, new Comparator<MapMarker>() {
                @Override
                public int compare(MapMarker marker1, MapMarker marker2) {
                    if(marker1.getZIndex() > marker2.getZIndex())
                        return 1;
                    else if(marker1.getZIndex() < marker2.getZIndex())
                        return -1;
                    return 0;
                }
            });
            return list.get(list.size() - 1);
        } else
            return null;
    }

    // true once the map has a real (non-zero) visible region
    @Override
    public boolean isInteractionEnabled() {
        LatLng nearLeft = getMapObject().getProjection().getVisibleRegion().nearLeft;
        LatLng farRight = getMapObject().getProjection().getVisibleRegion().farRight;
        // Any non-zero coordinate counts, so a real region lying exactly on 0,0 at both corners
        // would also read as false.
        return nearLeft.latitude != 0 || nearLeft.longitude != 0 || farRight.latitude != 0
                || farRight.longitude != 0;
    }

    /**
     * Clears the reference even when it was already null, leaving no tracked selection afterwards.
     */
    public void hideSelectedInfoWindow() {
        if (selectedMarker != null)
            selectedMarker.hideInfoWindow();
        selectedMarker = null;
    }

    @Override
    public void commitChanges() { //do nothing
    }

    @Override
    protected void applyPadding() {
        // Padding moves the usable map area, so the padded viewport bounds are recomputed right
        // away instead of waiting for the next idle.
        getMapObject().setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        updateBounds();
    }

    /**
     * Closes any previously tracked info window first, so only one stays open through this helper.
     * An undrawn marker leaves nothing selected.
     */
    public void showInfoWindow(MapMarker marker) {
        hideSelectedInfoWindow();

        selectedMarker = markers.get(marker);

        if (selectedMarker != null)
            selectedMarker.showInfoWindow();
    }

    @Override
    protected void drawOverlayItem(CircleShape overlay, boolean isCompatibleDevice, boolean animate) {
        // The stroke becomes transparent when the shape does not use a stroke. The circle is added
        // to the shared circle collection and recorded in areaCircles.
        CircleOptions circleOptions = new CircleOptions()
                .center(overlay.getCenterPoint())
                .radius(overlay.getRange())
                .zIndex(overlay.getZIndex())
                .fillColor(overlay.getFillColor(activity))
                .strokeColor(overlay.useStroke() ? overlay.getStrokeColor(activity) : Color.TRANSPARENT)
                .visible(overlay.isVisible(isCompatibleDevice, getZoom()));
        Circle overlayGraphic = circleCollection.addCircle(circleOptions);
        areaCircles.put(overlay, overlayGraphic);
    }

    @Override
    protected void drawMarkerItem(MapMarker marker, boolean isCompatibleDevice, boolean animate) {
        // Rotation is fixed at 0. The anchor, z-index and starting visibility come from the item.
        // The position must be non-null here, and showMarkerItem checks this before calling.
        MarkerOptions markerOptions = new MarkerOptions()
                .title(marker.getName(activity))
                .snippet(marker.getDetails(activity))
                .rotation(0)
                .anchor(marker.anchorX(), marker.anchorY())
                .position(marker.getPosition())
                .zIndex(marker.getZIndex())
                .visible(marker.isVisible(isCompatibleDevice, getZoom()));
        if (marker.getMapImage(activity) != null)
            markerOptions.icon(getBitmapDescriptor(marker.getMapImage(activity)));

        Marker markerGraphic = markerCollection.addMarker(markerOptions);
        markers.put(marker, markerGraphic);

        // Each newly drawn marker also gets its range circle when it has a range.
        addCircle(marker, isCompatibleDevice);
    }

    @Override
    public void drawLineItem(PolygonShape line, boolean isCompatibleDevice, boolean animate) {
        // A PolygonShape is drawn as a filled, non-geodesic polygon. The stroke pattern follows
        // the same dashed-before-dotted order as polylines.
        PolygonOptions polygonOptions = new PolygonOptions()
                .addAll(line.getPoints())
                .geodesic(false)
                .zIndex(line.getZIndex())
                .fillColor(line.getFillColor(activity))
                .strokeColor(line.useStroke() ? line.getStrokeColor(activity) : Color.TRANSPARENT)
                .strokePattern(line.isDashed() ? dashedPattern : (line.isDotted() ? dottedPattern : null))
                .visible(line.isVisible(isCompatibleDevice, getZoom()));
        Polygon polygonGraphic = polygonCollection.addPolygon(polygonOptions);
        polygons.put(line, polygonGraphic);
    }

    @Override
    protected void hideOverlayItem(CircleShape overlay, boolean animate) {
        // Hiding a circle that was never drawn does nothing.
        if (areaCircles.containsKey(overlay)) {
            circleCollection.remove(areaCircles.get(overlay));
            areaCircles.remove(overlay);
        }
    }

    @Override
    protected void drawPolygonItem(PolyShape polyline, boolean isCompatibleDevice, boolean animate) {
        // A PolyShape is drawn as a geodesic polyline with its width and stroke colour resolved
        // through the activity.
        PolylineOptions polylineOptions = new PolylineOptions()
                .addAll(polyline.getPoints())
                .width(polyline.getWidth(activity))
                .geodesic(true)
                .zIndex(polyline.getZIndex())
                .color(polyline.getStrokeColor(activity))
                .pattern(polyline.isDashed() ? dashedPattern : (polyline.isDotted() ? dottedPattern : null))
                .visible(polyline.isVisible(isCompatibleDevice, getZoom()));

        Polyline polylineGraphic = polylineCollection.addPolyline(polylineOptions);
        polylines.put(polyline, polylineGraphic);
    }

    @Override
    protected void hideMarkerItem(MapMarker marker, boolean animate) {
        // The marker and its range circle are removed independently, so a circle without a marker
        // is still cleaned up.
        Marker gMarker = markers.get(marker);
        Circle gCircle = circles.get(marker);

        if (gMarker != null) {
            markerCollection.remove(gMarker);
            // The selection is cleared when its marker is removed, so showInfoWindow and
            // hideSelectedInfoWindow never act on a removed marker.
            if (gMarker == this.selectedMarker)
                hideSelectedInfoWindow();

            markers.remove(marker);
        }
        if (gCircle != null) {
            circleCollection.remove(gCircle);
            circles.remove(marker);
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        // Nothing is dispatched without a listener. Otherwise the plain map click always goes
        // first.
        if (itemListener != null) {
            itemListener.onMapClick(point);

            // Reports at most one polyline, the first selectable one within the zoom-based
            // tolerance in HashMap order, through onPolygonClick. The polygon check below runs
            // independently, so one tap can report both.
            for (PolyShape polyline : polylines.keySet())
                if (polyline.isSelectable() && PolyUtil.isLocationOnPath(point, polyline.getPoints(), false, getSelectionTolerance())) {
                    itemListener.onPolygonClick(polyline);
                    break;
                }

            // Reports at most one polygon, the first selectable one containing the point, through
            // onLineClick.
            for (PolygonShape polygon : polygons.keySet())
                if (polygon.isSelectable() && PolyUtil.containsLocation(point, polygon.getPoints(), false)) {
                    itemListener.onLineClick(polygon);
                    break;
                }
        }
    }

    @Override
    public void onMapLongClick(LatLng point) {
        if (itemListener != null) {
            // Same hit testing as onMapClick after the long-click notice, and hits are reported
            // through the regular click callbacks.
            itemListener.onMapLongClick(point);

            for (PolyShape polyline : polylines.keySet())
                if (polyline.isSelectable() && PolyUtil.isLocationOnPath(point, polyline.getPoints(), false, getSelectionTolerance())) {
                    itemListener.onPolygonClick(polyline);
                    break;
                }

            for (PolygonShape polygon : polygons.keySet())
                if (polygon.isSelectable() && PolyUtil.containsLocation(point, polygon.getPoints(), false)) {
                    itemListener.onLineClick(polygon);
                    break;
                }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) { //blokuje otwarcie standardowomego InfoWindow przy kliknięciu na marker
        // The clicked native marker is resolved to the highest-z selectable item at the same spot,
        // and the listener may receive null when none qualifies. Returning true also stops the map
        // from centring on the marker.
        MapMarker topMarker = findTopMarkerItem(marker);
        if (itemListener != null)
            itemListener.onMarkerClick(topMarker);
        return true;
    }

    @Override
    public void hideLineItem(PolygonShape line, boolean animate) {
        // Does nothing when the polygon is not drawn.
        if (polygons.containsKey(line)) {
            polygonCollection.remove(polygons.get(line));
            polygons.remove(line);
        }
    }

    @Override
    protected void hidePolygonItem(PolyShape polyline, boolean isCompatibleDevice) {
        // Does nothing when the polyline is not drawn.
        if (polylines.containsKey(polyline)) {
            polylineCollection.remove(polylines.get(polyline));
            polylines.remove(polyline);
        }
    }

    @Override
    protected void hideCircleItem(KmlMapLayer overlay, boolean isCompatibleDevice) {
        // Any exception while removing the layer is logged and swallowed, so callers never see a
        // failure.
        try {
            overlay.removeLayerFromMap();
        } catch (Exception e) {
            Log.e("GoogleMapHelper", e.toString());
        }
    }

    @Override
    protected void clearNative() {
        // Graphics are removed through their collections before the maps are cleared, so
        // afterwards every is*Visible check returns false. KML layers are not held in these maps
        // and are left on the map.
        for (Marker item : markers.values())
            markerCollection.remove(item);
        for (Circle item : circles.values())
            circleCollection.remove(item);
        for (Polyline item : polylines.values())
            polylineCollection.remove(item);
        for (Polygon item : polygons.values())
            polygonCollection.remove(item);
        for (Circle item : areaCircles.values())
            circleCollection.remove(item);

        markers.clear();
        circles.clear();
        polylines.clear();
        polygons.clear();
        areaCircles.clear();
    }

    @Override
    protected void notifyZoomChanged(int oldZoom, int zoom) {
        // Only visibility is toggled, with the given zoom. Range circle radii are updated by the
        // camera-idle path instead.
        boolean isCompatibleDevice = isCompatibleDevice();

        for (Map.Entry<MapMarker, Marker> item : markers.entrySet())
            item.getValue().setVisible(item.getKey().isVisible(isCompatibleDevice, zoom));
        for (Map.Entry<MapMarker, Circle> item : circles.entrySet())
            item.getValue().setVisible(item.getKey().isVisible(isCompatibleDevice, zoom));
        for (Map.Entry<PolyShape, Polyline> item : polylines.entrySet())
            item.getValue().setVisible(item.getKey().isVisible(isCompatibleDevice, zoom));
        for (Map.Entry<PolygonShape, Polygon> item : polygons.entrySet())
            item.getValue().setVisible(item.getKey().isVisible(isCompatibleDevice, zoom));
        for (Map.Entry<CircleShape, Circle> item : areaCircles.entrySet())
            item.getValue().setVisible(item.getKey().isVisible(isCompatibleDevice, zoom));
    }

    @Override
    public void animateToBounds(LatLng[] boundMarkers, int animationDuration, final MapReadyCallback callback) {
        // LatLngBounds.Builder.build throws IllegalStateException when no points were included, so
        // the array must not be empty.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng marker : boundMarkers)
            builder.include(marker);
        LatLngBounds bounds = builder.build();

        // Uses zero padding, so the points can touch the view edges.
        animateCameraWithCallback(CameraUpdateFactory.newLatLngBounds(bounds, 0), animationDuration, callback);
    }

    @Override
    public void setInteractive(boolean value) {
        // The location layer is enabled only when value is true and fine or coarse location
        // permission is granted. The button is turned off in both branches.
        if(value && ((ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {
            getMapObject().setMyLocationEnabled(value);
            getMapObject().getUiSettings().setMyLocationButtonEnabled(false);
        }
        else {
            getMapObject().setMyLocationEnabled(false);
            getMapObject().getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    @Override
    public boolean isReady() {
        // The map counts as ready and done loading as soon as the helper exists, because it is
        // built with an already created map object.
        return true;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public Pair<LatLng, LatLng> getViewportBounds() {
        // Holds the padded corners from the last updateBounds call, not a live reading.
        return this.visibleBounds;
    }

    @Override
    public float getZoom() {
        // Truncates to a whole level. For example, 14.7 returns 14.0, and visibility checks and
        // the selection tolerance all use this value.
        return (int) getMapObject().getCameraPosition().zoom;
    }

    @Override
    public float getMinZoom() {
        return maxRadius;
    }

    @Override
    public float getMaxZoom() {
        return minRadius;
    }

    @Override
    public LatLng getCenter() {
        return getMapObject().getCameraPosition().target;
    }

    @Override
    protected boolean isOverlayVisible(CircleShape overlay) {
        // These checks report whether an item is drawn, meaning present in its map, even when its
        // graphic is hidden at the current zoom.
        return areaCircles.containsKey(overlay);
    }

    @Override
    protected boolean isMarkerVisible(MapMarker marker) {
        return markers.containsKey(marker);
    }

    @Override
    protected boolean isLineVisible(PolygonShape line) {
        return polygons.containsKey(line);
    }

    public float getSelectionTolerance() {
        // Doubles for each level below 20. At zoom 20 it is 1128.497 / 1000 ≈ 1.13, and at zoom 15
        // it is 32 × 1.128 ≈ 36.1. It is passed to PolyUtil.isLocationOnPath as a tolerance in
        // meters.
        return (float) Math.pow(2, 20 - getZoom()) * zoomScales.get(20) / 1000;
    }

    @Override
    protected boolean isPolygonVisible(PolyShape polyline) {
        return polylines.containsKey(polyline);
    }

    @Override
    public GoogleMap getMapObject() {
        // The base class stores the map object untyped, and here it is always the GoogleMap passed
        // to the constructor.
        return (GoogleMap) super.getMapObject();
    }

    public ArrayList<MapMarker> getMarkerItems() {
        // Returns a copy, so callers can change it without touching the drawn-marker map.
        return new ArrayList<>(this.markers.keySet());
    }

    public LatLng getMyLocation() {
        // Returns null when the location layer is off or no fix is available yet.
        return getMapObject().isMyLocationEnabled() && getMapObject().getMyLocation() != null ? new LatLng(getMapObject().getMyLocation().getLatitude(), getMapObject().getMyLocation().getLongitude()) : null;
    }

    public boolean isInfoWindowShown(MapMarker marker) {
        // False for markers that are not drawn.
        return this.markers.containsKey(marker) && this.markers.get(marker).isInfoWindowShown();
    }

    @Override
    protected void drawCircleItem(KmlMapLayer overlay, boolean isCompatibleDevice, boolean animate) {
        // Adds the layer with no check, and showCircleItem is the path that avoids adding it
        // twice.
        overlay.addLayerToMap();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // An info window tap is handled like a marker tap, so the listener gets the same top item.
        onMarkerClick(marker);
    }

    @Override
    public void animateCamera(LatLng position, float zoom, int animationDuration, MapReadyCallback callback) {
        // Only target and zoom are set, so bearing and tilt go back to 0.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(position).zoom(zoom).build());
        animateCameraWithCallback(cameraUpdate, animationDuration, callback);
    }

    @Override
    public void takeSnapshot(final SnapshotListener listener) {
        getMapObject().snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // The listener receives the bitmap from the map's snapshot callback as is.
                listener.onSnapshotReady(bitmap);
            }
        });
    }

    @Override
    public void animateToPolygons(Collection<PolyShape> polygons, int animationDuration, MapReadyCallback callback) {
        // The bounds come from the base class helper, and the padding from getCameraPadding,
        // capped at a third of the smaller view side.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(buildLatLngBounds(polygons), getCameraPadding());
        animateCameraWithCallback(cameraUpdate, animationDuration, callback);
    }

    @Override
    public void moveCamera(LatLng position, float zoom) {
        // Jumps instantly with no callback, and does nothing while the fragment has no view.
        if (mapFragment.getView() == null) return;

        getMapObject().moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
    }
}
