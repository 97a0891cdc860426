/*
 * Adds a fill colour and an optional stroke to PolyShape.
 */
package pl.cysavo.map.data;

import android.content.Context;

public interface PolygonShape extends PolyShape {
    int getFillColor(Context context);

    boolean useStroke();
}
