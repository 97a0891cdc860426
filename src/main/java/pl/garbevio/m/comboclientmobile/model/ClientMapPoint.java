/*
 * Stores a map position as integer microdegrees, X for longitude and Y for latitude, and converts
 * to and from LatLng. Points are compared either exactly or within a MapUtils distance tolerance.
 */
package pl.garbevio.m.comboclientmobile.model;

import com.google.android.gms.maps.model.LatLng;

import geo.MapUtils;

import java.util.ArrayList;

public class ClientMapPoint {
	public int X;
	public int Y;

	public ClientMapPoint(int x, int y) {
		X = x;
		Y = y;
	}

	/**
	 * A zero tolerance compares the integer fields exactly; any other value compares
	 * MapUtils.distance between the two LatLng forms against it.
	 */
	public boolean isTheSame(ClientMapPoint p, double tolerance) {
		if (tolerance == 0) {
			if (X == p.X && Y == p.Y)
				return true;
			else
				return false;
		} else {
			double d = MapUtils.distance(this.toLatLng(), p.toLatLng());
			if (d <= tolerance)
				return true;
			else
				return false;
		}
	}

	public LatLng toLatLng() {
		return new LatLng(((double) Y / 1E6), ((double) X / 1E6));
	}

	public ClientMapPoint(LatLng p) {
		// The cast truncates, so 52.2297001 degrees becomes 52229700.
		X = (int) (p.longitude * 1E6);
		Y = (int) (p.latitude * 1E6);
	}

	public static ArrayList<LatLng> toLatLng(ArrayList<ClientMapPoint> route) {
		if (route == null)
			return null;
		ArrayList<LatLng> result = new ArrayList<LatLng>();
		for (ClientMapPoint p : route)
			result.add(p.toLatLng());
		return result;
	}

	public ClientMapPoint() {
	}
}
