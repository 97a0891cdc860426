package pl.cysavo.map.data;

/**
 * An element picked on the map (MainActivity.onMapElementSelected); it carries no data of its own.
 */
public interface MapElement {
}
