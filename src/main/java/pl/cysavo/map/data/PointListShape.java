/*
 * Describes a line through a list of points, with its own selection, highlight, dash and dot
 * flags. Its bounds are recomputed from the points on each call, and both the centre point and the
 * overlap test build on them. Stroke width depends on state and screen size. The z-index puts
 * selected lines above plain ones and highlighted lines below both.
 */
package pl.cysavo.map.data;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import display.DensityUtils;

public class PointListShape implements PolyShape {
    protected boolean dashed;
    protected boolean dotted;
    /**
     * Kept by reference, so later changes a caller makes to the same list are seen by getBounds
     * and hasPosition.
     */
    private ArrayList<LatLng> points;
    private boolean selectable = true;
    private boolean selected = false;
    private boolean highlighted = false;
    private int width = 0;
    private int strokeColor;
    private int selectedColor;

    public PointListShape(ArrayList<LatLng> points, boolean selectable, int selectedStrokeColor, int strokeColor, boolean dotted, boolean dashed) {
        setPoints(points);
        setSelectable(selectable);
        this.selectedColor = selectedStrokeColor;
        this.strokeColor = strokeColor;
        this.dotted = dotted;
        this.dashed = dashed;
    }

    /**
     * Zwraca narożniki (północno-zachodni, południowo-wschodni) obejmujące wszystkie punkty.
     */
    public Pair<LatLng, LatLng> getBounds() {
        // getCenterPoint and isInBounds dereference this result, so they need non-null points.
        if (points == null) {
            return null;
        }

        // The start values are the opposite extremes, so the first point replaces all four. An
        // empty list leaves them untouched and yields the inverted box (-90,180)-(90,-180).
        double maxLat = -90;
        double minLat = 90;
        double maxLon = -180;
        double minLon = 180;

        for (LatLng ll : points) {
            if (ll.latitude < minLat) {
                minLat = ll.latitude;
            }

            if (ll.longitude < minLon) {
                minLon = ll.longitude;
            }

            if (ll.latitude > maxLat) {
                maxLat = ll.latitude;
            }

            if (ll.longitude > maxLon) {
                maxLon = ll.longitude;
            }
        }

        // Returns (north-west, south-east): points (50,20), (52,21) and (51,23) give (52,20) and
        // (50,23).
        return new Pair<LatLng, LatLng>(new LatLng(maxLat, minLon), new LatLng(minLat, maxLon));
    }


    @Override
    public LatLng getCenterPoint() {
        Pair<LatLng, LatLng> bounds = getBounds();
        // This is the midpoint of the bounding box, not the average of the points: for the box
        // (52,20)-(50,23) it is (51,21.5).
        double lat = (bounds.first.latitude + bounds.second.latitude) / 2;
        double lon = (bounds.first.longitude + bounds.second.longitude) / 2;
        return new LatLng(lat, lon);
    }

    @Override
    public int getWidth(Context ctx) {
        int newwidth;

        // Priority order: a positive fixed width wins, then highlighted, then selected, then the
        // default. A line that is both highlighted and selected on a large screen therefore gets
        // 14.
        if (width > 0) {
            newwidth = width;
        } else if (highlighted) {
            newwidth = highlightedWidth(ctx);
        } else if(selected) {
            newwidth = selectedWidth(ctx);
        } else {
            newwidth = defaultWidth(ctx);
        }

        return newwidth;
    }

    /**
     * Sprawdza, czy prostokąt obejmujący kształt nachodzi na podany obszar.
     */
    @Override
    public boolean isInBounds(Pair<LatLng, LatLng> bounds) {
        Pair<LatLng, LatLng> shapeBounds = getBounds();
        // The comparisons are strict, so boxes that only touch along an edge do not count. For
        // example, area (52,20)-(50,22) and shape (51,21)-(49,23) give 52>49, 50<51, 20<23 and
        // 22>21, so the result is true.
        return bounds.first.latitude > shapeBounds.second.latitude && bounds.second.latitude < shapeBounds.first.latitude &&
                bounds.first.longitude < shapeBounds.second.longitude && bounds.second.longitude > shapeBounds.first.longitude;
    }

    /**
     * Widths depend only on DensityUtils.isLargeScreen: 28, 14 and 32 on large screens, against
     * 12, 6 and 16 otherwise, for default, highlighted and selected.
     */
    protected int defaultWidth(Context ctx) {
        return DensityUtils.isLargeScreen(ctx) ? 28 : 12;
    }

    protected int highlightedWidth(Context ctx) {
        return DensityUtils.isLargeScreen(ctx) ? 14 : 6;
    }

    protected int selectedWidth(Context ctx) {
        return DensityUtils.isLargeScreen(ctx) ? 32 : 16;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setPoints(ArrayList<LatLng> points) {
        this.points = points;
    }

    @Override
    public ArrayList<LatLng> getPoints() {
        return points;
    }

    @Override
    public int getStrokeColor(Context context) {
        return isSelected() ? selectedColor : strokeColor;
    }

    @Override
    public int getZIndex() {
        // Highlighted lines go lowest at 0 even when selected; otherwise selected lines at 2 sit
        // above unselected ones at 1.
        return highlighted ? 0 : selected ? 2 : 1;
    }


    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean hasPosition() {
        // An empty list counts as having no position, although getBounds still returns a box for
        // it.
        return points != null && points.size() > 0;
    }

    @Override
    public boolean isVisible(boolean highZoom, float zoom) {
        return true;
    }

    @Override
    public int visibleFromZoom(boolean detailed) {
        return -1;
    }

    @Override
    public boolean supportsDynamicMapActions() {
        return true;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isDashed() {
        return dashed;
    }

    @Override
    public boolean isDotted() {
        return dotted;
    }
}
