// Stand-in for the Google Play services Street View panorama, which this host lacks: a Robolectric shadow of its fragment.
package stubmaps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;
import com.google.android.gms.maps.internal.zzbn;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Proxy;
import java.util.Locale;

/**
 * The fragment's view is a plain panel of one colour, and getStreetViewPanoramaAsync answers each call with the
 * fragment's one StreetViewPanorama, over a delegate that takes the change listener and setPosition(LatLng, radius):
 * it keeps the position (position(fragment) reads it) and reports it to the listener as a panorama location there
 * with one link to the next panorama along the street; at 0,0, where there is no street, it reports null. The
 * delegate's other members, which the app does not call, throw. Registered for all tests and the start in
 * robolectric.properties.
 */
@Implements(StreetViewPanoramaFragment.class)
public class ShadowStreetViewPanoramaFragment {

    private static final int COLOR = 0xFF90A4AE;

    /** The fragment's one panorama, its change listener and the last position set on it. */
    private StreetViewPanorama panorama;
    private zzbn listener;
    private LatLng position;

    /** The position last set on the fragment's panorama, or null. */
    public static LatLng position(Fragment fragment) {
        return ((ShadowStreetViewPanoramaFragment) Shadow.extract(fragment)).position;
    }

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(COLOR);
        return view;
    }

    @Implementation
    protected void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (panorama == null)
            panorama = new StreetViewPanorama((IStreetViewPanoramaDelegate) Proxy.newProxyInstance(
                    IStreetViewPanoramaDelegate.class.getClassLoader(), new Class<?>[]{IStreetViewPanoramaDelegate.class}, (p, method, args) -> {
                        switch (method.getName()) {
                            case "setOnStreetViewPanoramaChangeListener":
                                listener = (zzbn) args[0];
                                return null;
                            case "setPositionWithRadius":
                                setPosition((LatLng) args[0]);
                                return null;
                            case "hashCode":
                                return System.identityHashCode(p);
                            case "equals":
                                return p == args[0];
                            case "toString":
                                return "StreetViewPanorama stand-in at " + position;
                            default:
                                throw new UnsupportedOperationException("the panorama stand-in has no " + method.getName());
                        }
                    }));
        new Handler(Looper.getMainLooper()).post(() -> callback.onStreetViewPanoramaReady(panorama));
    }

    /**
     * The panorama stands at the point itself, whatever the radius; as with the real one, the change reaches the
     * listener after the call, on the main thread.
     */
    private void setPosition(LatLng at) {
        position = at;
        StreetViewPanoramaLocation location = at.latitude == 0 && at.longitude == 0 ? null
                : new StreetViewPanoramaLocation(new StreetViewPanoramaLink[]{new StreetViewPanoramaLink(panoId(at.latitude + 0.0001, at.longitude), 0f)},
                at, panoId(at.latitude, at.longitude));
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (listener != null)
                    listener.zzb(location);
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String panoId(double latitude, double longitude) {
        return String.format(Locale.ROOT, "pano_%.6f_%.6f", latitude, longitude);
    }
}
