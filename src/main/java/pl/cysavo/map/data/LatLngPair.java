/*
 * Mutable holder for two LatLng values; the constructor goes through the setters, and nothing
 * checks for null or relates the two points to each other.
 */
package pl.cysavo.map.data;

import com.google.android.gms.maps.model.LatLng;

public class LatLngPair {
    private LatLng first;
    private LatLng second;

    public LatLngPair(LatLng first, LatLng second) {
        setFirst(first);
        setSecond(second);
    }

    public LatLng getSecond() {
        return second;
    }

    public LatLng getFirst() {
        return first;
    }

    public void setSecond(LatLng second) {
        this.second = second;
    }

    public void setFirst(LatLng first) {
        this.first = first;
    }
}
