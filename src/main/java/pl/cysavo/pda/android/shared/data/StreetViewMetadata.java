package pl.cysavo.pda.android.shared.data;

/**
 * Street View metadata as Google's metadata call answers it.
 */
public class StreetViewMetadata {
    public static class Location {
        public double lat;
        public double lng;
    }

    public String status;
    public String pano_id;
    public Location location;
}
