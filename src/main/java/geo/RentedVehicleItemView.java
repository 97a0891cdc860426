package geo;

/**
 * Map item of a rented vehicle on the OSM map; its icons share one size in pixels.
 */
public class RentedVehicleItemView {

    private static int iconSize;

    public static void setIconSize(int size) {
        iconSize = size;
    }
}
