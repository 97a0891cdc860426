/*
 * Supplies navigation routes, answering from an in-memory list of earlier results when one matches
 * and otherwise requesting a new route through SessionManager. A cached route matches when it is
 * non-empty, its endpoints lie within maxPositionError of the requested ones, and its server type
 * and travel mode are equal. Each remote request logs an analytics event named by travel mode. A
 * successful result is wrapped, tagged with the request parameters and added to the list. The list
 * belongs to the provider instance, so separate instances share no routes.
 */
package app.beacon.scan;

import android.content.Context;
import android.os.Bundle;

import org.slf4j.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import base.BaseApplication;
import app.beacons.SessionManager;
import callbacks.ResultCallback;
import app.res.StringIds;
import pl.garbevio.m.comboclientmobile.model.ClientMapPoint;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRoute;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;

public class RouteProvider {

    // ------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------

    private final Context context;
    private final Logger logger;

    /**
     * Routes received so far, searched in insertion order; the first match wins.
     */
    private final ArrayList<ClientMapPointNavigationRouteExtended> routes;

    private static final String drivingSource = "directions_api_drive_traffic";
    private static final String walkingSource = "directions_api_walk";

    // -------------------------------
    // Constructor
    // -------------------------------
    public RouteProvider(Context context) {

        this.context = context;
        this.logger = BaseApplication
                .getInstance()
                .getLogger();
        routes = new ArrayList<>();
    }

    // ------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------

    public final void getRoute(
            ClientMapPointNavigationRouteExtended.NavServerType navServerType,
            ClientMapPoint start,
            ClientMapPoint stop,
            ClientMapPointNavigationRouteExtended.TravelMode travelMode,
            Object data,
            double maxPositionError,
            ResultCallback<ClientMapPointNavigationRouteExtended> handler) {

        /* ===========================
           Cache lookup
           =========================== */

        ClientMapPointNavigationRouteExtended cachedRoute =
                routes.stream()
                        .filter(r ->
                                !r.isEmpty()
                                        && start.isTheSame(r.getStart(), maxPositionError)
                                        && stop.isTheSame(r.getStop(), maxPositionError)
                                        && navServerType == r.navServerType
                                        && travelMode == r.travelMode
                        )
                        .findFirst()
                        .orElse(null);

        // A cache hit calls only onSuccess, and does so synchronously; onComplete is reached only
        // on the remote path.
        if (cachedRoute != null) {

            // Attach the caller's data
            cachedRoute.data = data;

            // The cached object is shared, so the data assigned above replaces whatever an earlier
            // caller attached to the same route.
            handler.onSuccess(cachedRoute);
            return;
        }

        /* ===========================
           Remote request
           =========================== */

        String id = travelMode == ClientMapPointNavigationRouteExtended.TravelMode.driving
                ? drivingSource : walkingSource;

        // Any travel mode other than driving is logged under the walking event name, and the event
        // carries an empty bundle.
        Bundle bundle = new Bundle();

        FirebaseAnalytics
                .getInstance(context)
                .logEvent(id, bundle);

        SessionManager.getInstance().requestRoute(navServerType, start, stop, travelMode, new SessionManager.RouteListener() {
            @Override
            public void onRoute(ClientMapPointNavigationRoute _route) {

                /* ---------------------------
                   Failure path
                   --------------------------- */

                if (_route == null) {
                    logger.warn("computeRouteAsync returned null in onSuccess");
                    handler.onError(StringIds.routeError);
                    return;
                }

                /* ---------------------------
                   Success path
                   --------------------------- */

                ClientMapPointNavigationRouteExtended newRoute =
                        new ClientMapPointNavigationRouteExtended(_route);

                // Attach the caller's data and the request parameters
                newRoute.data = data;
                // Storing the request's server type and travel mode on the route is what lets
                // later cache lookups match it.
                newRoute.navServerType = navServerType;
                newRoute.travelMode = travelMode;

                // Cache
                routes.add(newRoute);

                handler.onSuccess(newRoute);
            }

            @Override
            public void onComplete() {
                handler.onComplete();
            }

            @Override
            public void onError(int resErrorMessage, Exception exception) {
                // Every remote error is reported as routeError; the supplied message id and
                // exception are not passed on.
                handler.onError(StringIds.routeError);
            }
        });
    }
}
