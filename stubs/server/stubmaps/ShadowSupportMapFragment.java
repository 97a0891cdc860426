// Stand-in for the Google Play services map renderer, which this host lacks: a Robolectric shadow of the map fragment.
package stubmaps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzbw;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment's view is a blank frame, and getMapAsync answers each call with the fragment's one GoogleMap, over a
 * delegate that draws nothing and records what the app puts on the map (its camera shows BOUNDS at zoom 12, which its
 * projection lays onto the screen): markers() and polylines() list the options of the markers and lines added
 * since the last reset() that the app has not removed (one by one, or by clearing their map), a moved marker at its
 * new place; a snapshot is a blank bitmap. Registered for all tests and the start in robolectric.properties.
 */
@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    private static final List<MarkerOptions> MARKERS = Collections.synchronizedList(new ArrayList<>());
    private static final List<PolylineOptions> POLYLINES = Collections.synchronizedList(new ArrayList<>());
    private static final int SNAPSHOT_SIZE = 200;
    private static final int SCREEN = 1000;
    private static final LatLng CENTER = new LatLng(52.2297, 21.0122);
    private static final LatLngBounds BOUNDS = new LatLngBounds(new LatLng(52.1, 20.8), new LatLng(52.4, 21.3));

    public static List<MarkerOptions> markers() {
        return new ArrayList<>(MARKERS);
    }

    public static List<PolylineOptions> polylines() {
        return new ArrayList<>(POLYLINES);
    }

    public static void reset() {
        MARKERS.clear();
        POLYLINES.clear();
    }

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** The fragment's one map, which answers each of its getMapAsync calls (a real fragment has one map too). */
    private GoogleMap map;

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (map == null)
            map = new GoogleMap(proxy(IGoogleMapDelegate.class, null));
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    static {
        try {
            Field factory = CameraUpdateFactory.class.getDeclaredField("zza");
            factory.setAccessible(true);
            factory.set(null, proxy(ICameraUpdateFactoryDelegate.class, null));
            for (Method m : BitmapDescriptorFactory.class.getMethods())
                if (m.getName().equals("zza") && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInterface())
                    m.invoke(null, proxy(m.getParameterTypes()[0], null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An object of the interface type whose methods answer from their return type; a marker or a line answers from its
     * options and its remove() takes them off the lists, a map's clear() takes off what was added on it.
     */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Object options) {
        MarkerOptions marker = options instanceof MarkerOptions ? (MarkerOptions) options : null;
        List<Object> added = new ArrayList<>();
        Object[] self = new Object[1];
        self[0] = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            Class<?> r = method.getReturnType();
            if (method.getDeclaringClass() == Object.class) {
                if (method.getName().equals("equals")) return p == args[0];
                if (method.getName().equals("hashCode")) return System.identityHashCode(p);
                return type.getSimpleName() + "@" + System.identityHashCode(p);
            }
            // The projection lays the bounds onto a screen of SCREEN x SCREEN pixels, the north-west corner at (0, 0).
            if (method.getName().equals("toScreenLocation")) {
                LatLng at = (LatLng) args[0];
                return ObjectWrapper.wrap(new Point((int) Math.round((at.longitude - BOUNDS.southwest.longitude) / (BOUNDS.northeast.longitude - BOUNDS.southwest.longitude) * SCREEN),
                        (int) Math.round((BOUNDS.northeast.latitude - at.latitude) / (BOUNDS.northeast.latitude - BOUNDS.southwest.latitude) * SCREEN)));
            }
            if (method.getName().equals("fromScreenLocation")) {
                Point at = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return new LatLng(BOUNDS.northeast.latitude - at.y * (BOUNDS.northeast.latitude - BOUNDS.southwest.latitude) / SCREEN,
                        BOUNDS.southwest.longitude + at.x * (BOUNDS.northeast.longitude - BOUNDS.southwest.longitude) / SCREEN);
            }
            if (method.getName().equals("snapshot") && args[0] instanceof zzbw) {
                ((zzbw) args[0]).zzb(Bitmap.createBitmap(SNAPSHOT_SIZE, SNAPSHOT_SIZE, Bitmap.Config.ARGB_8888));
                return null;
            }
            if (args != null && args.length == 1 && args[0] instanceof MarkerOptions) {
                MARKERS.add((MarkerOptions) args[0]);
                added.add(args[0]);
                return proxy(r, args[0]);
            }
            if (args != null && args.length == 1 && args[0] instanceof PolylineOptions) {
                POLYLINES.add((PolylineOptions) args[0]);
                added.add(args[0]);
                return proxy(r, args[0]);
            }
            // Marker.setPosition() reaches its delegate as its one void method of a LatLng: the marker moves.
            if (marker != null && r == void.class && args != null && args.length == 1 && args[0] instanceof LatLng)
                marker.position((LatLng) args[0]);
            // Marker.remove() and Polyline.remove() reach their delegates as zzo() and zzp() (play-services-maps 19.0.0).
            if (method.getName().equals(marker != null ? "zzo" : "zzp") && options != null && (args == null || args.length == 0)) {
                MARKERS.remove(options);
                POLYLINES.remove(options);
            }
            if (method.getName().equals("clear") && (args == null || args.length == 0)) {
                MARKERS.removeAll(added);
                POLYLINES.removeAll(added);
            }
            if (r == void.class) return null;
            if (r == boolean.class) return args != null && args.length == 1 && args[0] == p;
            if (r == int.class) return System.identityHashCode(p);
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            if (r == long.class) return 0L;
            if (r == LatLng.class) return marker != null ? marker.getPosition() : CENTER;
            if (r == String.class) return marker != null ? marker.getTitle() : null;
            if (r == CameraPosition.class) return new CameraPosition(CENTER, 12f, 0f, 0f);
            if (r == LatLngBounds.class) return BOUNDS;
            if (r == VisibleRegion.class) return new VisibleRegion(BOUNDS.southwest, new LatLng(BOUNDS.southwest.latitude, BOUNDS.northeast.longitude),
                    new LatLng(BOUNDS.northeast.latitude, BOUNDS.southwest.longitude), BOUNDS.northeast, BOUNDS);
            if (r == Point.class) return new Point(0, 0);
            if (r == IObjectWrapper.class) return ObjectWrapper.wrap(new Point(0, 0));
            if (r.isInterface() && r.getName().startsWith("com.google.android.gms")) return proxy(r, options);
            return null;
        });
        return (T) self[0];
    }
}
