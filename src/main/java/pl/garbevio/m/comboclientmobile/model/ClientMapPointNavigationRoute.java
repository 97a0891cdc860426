/*
 * Describes a navigation route as a list of ClientMapPoints with start and stop addresses, a
 * length and travel times. Accessors give the end points, a LatLng list and the travel time to
 * use.
 */
package pl.garbevio.m.comboclientmobile.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import pl.cysavo.reflect.FieldCopier;

public class ClientMapPointNavigationRoute {
	public ClientMapPointNavigationRoute() {
	}

	public ClientMapPointNavigationRoute(ClientMapPointNavigationRoute route) {
		FieldCopier.copyFields(route, this, ClientMapPointNavigationRoute.class);
	}

	public ArrayList<ClientMapPoint> Route;
	
	public String StartAddress;
	
	public String StopAddress;
	public Integer Length;
	public Long TravelTime;
	public Long TravelTimeInTraffic;
	
	
	public long getFinalTravelTime()
	{
		// The traffic time is used only when it is present and positive, so TravelTimeInTraffic 0
		// with TravelTime 600 gives 600.
		return (TravelTimeInTraffic != null && TravelTimeInTraffic > 0) ? TravelTimeInTraffic : TravelTime;
	}

	public ArrayList<LatLng> getRouteAsLatLng() {
		return ClientMapPoint.toLatLng(Route);
	}

	public ClientMapPoint getStart() {
		// An empty route yields null rather than a start point.
		return Route.size() > 0 ? Route.get(0) : null;
	}

    public ClientMapPoint getStop() {
        return Route.size() > 0 ? Route.get(Route.size() - 1) : null;
    }

	public boolean isEmpty() {
		return Route == null || Route.size() == 0;
	}
}
