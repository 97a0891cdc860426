/*
 * Models a rectangular geographic area rule whose whole geometry lives in one semicolon-separated
 * string on the shared event record, EventValidityInGeoArea, rather than in fields of its own.
 * Each getter splits that string and parses a field on every call, and each setter splits it,
 * replaces one field and joins it back, so the record always holds the current shape. The corner
 * getters build on the centre and the two ranges through MapUtils, and getPoints, the bounds
 * checks and the description all derive from those corners or the centre. isRectangleAreaRuleData
 * lets callers recognise a rectangle record before wrapping it.
 */
package pl.cysavo.pda.android.shared.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import display.DensityUtils;
import exceptions.UnsupportedFeatureException;
import geo.MapUtils;

import java.util.ArrayList;

import app.beacon.scan.RangeValueFormatter;

import pl.cysavo.map.data.PolygonShape;
import pl.garbevio.m.comboclientmobile.model.ClientRuleAction;
import pl.garbevio.m.comboclientmobile.model.DbEventData;

public class RectangleAreaRuleData extends AreaRuleData implements PolygonShape {
  /**
   * Outline width set through setWidth; zero or below means getWidth falls back to the
   * density-based default.
   */
  private int strokeWidth = 0;

  public RectangleAreaRuleData(DbEventData dbEventData) {
    super(dbEventData);
  }

  public RectangleAreaRuleData(int objId, String name, String comple,
      ClientRuleAction action, LatLng center, int rangeX, int rangeY) {
    super(objId, name, comple, action);
    dbEventData.EventType = 'C';
    // The template must be written before the setters below, because each of them splits this
    // string and writes into indices 3 to 6; split with limit -1 keeps the trailing empty fields,
    // giving eight slots to write into.
    dbEventData.EventValidityInGeoArea = "11;;0;;;;;"; // eventValidityInGeoArea
                                                       // contains:
    // -	[0] “11” – geo-area kind – rectangle
    // -	[3] range X in metres
    // -	[4] range Y in metres
    // -	[5] central point longitude in microdegrees
    // -	[6] central point latitude in microdegrees
    setCenter(center);
    setRangeX(rangeX);
    setRangeY(rangeY);
  }

  /**
   * A record counts as a rectangle only when its type is 'C' and its geo-area string starts with
   * the "11;" kind field; a null string returns false instead of throwing.
   */
  public static boolean isRectangleAreaRuleData(DbEventData dbEventData) {
    if ((dbEventData.EventType != 'C')
        || (dbEventData.EventValidityInGeoArea == null) || (!dbEventData.EventValidityInGeoArea
        .startsWith("11;"))) {
      return (false);
    } else {
      return (true);
    }
  }

  public LatLng getBottomLeft() {
    return MapUtils.bottomLeft(getCenter(), getRangeX(), getRangeY());
  }

  public LatLng getBottomRight() {
    return MapUtils.bottomRight(getCenter(), getRangeX(), getRangeY());
  }

  @Override
  public LatLng getCenterPoint() {
    return this.getCenter();
  }

  public LatLng getCenter() {
    // Longitude comes from index 5 and latitude from index 6, each divided by one million, so
    // 52229676 becomes 52.229676; an empty or non-numeric field throws NumberFormatException.
    final String[] eventValidityInGeoAreaSplit = dbEventData.EventValidityInGeoArea
        .split(";", -1);
    double newpointY_mdeg = Double
        .parseDouble(eventValidityInGeoAreaSplit[6]);
    double newpointX_mdeg = Double
        .parseDouble(eventValidityInGeoAreaSplit[5]);
    LatLng pointLatLng = new LatLng(newpointY_mdeg / 1000000,
        newpointX_mdeg / 1000000);
    return pointLatLng;
  }

  protected int getDefaultPolygonStrokeWidth(final Context context) {
    // Used by getWidth only while no positive width has been set.
    return DensityUtils.isTablet(context) ? 8 : 4;
  }

  public String getDescription() {
    RangeValueFormatter rangeValueFormatter = new RangeValueFormatter("km");
    // Shows full side lengths, twice each stored range, in plain metres below 1000 and through the
    // kilometre formatter otherwise; rangeX 600 and rangeY 300 give the formatted value of 1.2
    // followed by " x 600m".
    return (getRangeX() * 2 >= 1000 ? rangeValueFormatter.getFormattedValue(getRangeX()
        * 2.0f / 1000) : Integer.toString(getRangeX() * 2) + "m")
        + " x "
        + (getRangeY() * 2 >= 1000 ? rangeValueFormatter.getFormattedValue(getRangeY()
            * 2.0f / 1000) : Integer.toString(getRangeY() * 2) + "m");
  }

  public LatLng getTopLeft() {
    return MapUtils.topLeft(getCenter(), getRangeX(), getRangeY());
  }

  public LatLng getTopRight() {
    return MapUtils.topRight(getCenter(), getRangeX(), getRangeY());
  }

  public int getRangeX() {
    final String[] eventValidityInGeoAreaSplit = dbEventData.EventValidityInGeoArea
        .split(";", -1);
    // Index 3 holds range X in whole metres; parsing throws if the field is empty, as on a record
    // not built from the rectangle template.
    int rangeX = Integer.parseInt(eventValidityInGeoAreaSplit[3]);
    return rangeX;
  }

  public int getRangeY() {
    final String[] eventValidityInGeoAreaSplit = dbEventData.EventValidityInGeoArea
        .split(";", -1);
    int rangeY = Integer.parseInt(eventValidityInGeoAreaSplit[4]);
    return rangeY;
  }

  @Override
  public ArrayList<LatLng> getPoints() {
    // Corners go top-left, top-right, bottom-right, bottom-left, so consecutive points trace the
    // rectangle's edges; each corner call re-parses the geometry string.
    ArrayList<LatLng> points = new ArrayList<LatLng>();
    points.add(getTopLeft());
    points.add(getTopRight());
    points.add(getBottomRight());
    points.add(getBottomLeft());
    return points;
  }

  @Override
  public int getWidth(final Context context) {
    return strokeWidth <= 0 ? getDefaultPolygonStrokeWidth(context)
        : strokeWidth;
  }

  @Override
  public boolean isDashed() {
    return false;
  }

  @Override
  public boolean isDotted() {
    return false;
  }

  @Override
  public boolean isInBounds(Pair<LatLng, LatLng> bounds) {
    LatLng center = getCenterPoint();
    return center.longitude >= bounds.first.longitude
        && center.longitude <= bounds.second.longitude
        && center.latitude <= bounds.first.latitude
        && center.latitude >= bounds.second.latitude;
  }

  public boolean isNotImportant() {
    return false;
  }

  public boolean isInner(LatLng point) {
    // Inclusive test against the corners: latitude between the bottom and top edges, longitude
    // between the left and right edges read from the two top corners.
    return point.latitude >= getBottomLeft().latitude
        && point.latitude <= getTopLeft().latitude
        && point.longitude >= getTopLeft().longitude
        && point.longitude <= getTopRight().longitude;
  }

  public void setNotImportant(boolean notImportant) {
    throw new UnsupportedFeatureException("This feature is currently not supported");
  }

  /**
   * Geometry is always derived from centre and ranges, so a point list cannot be assigned.
   */
  public void setPoints(ArrayList<LatLng> points) {
    throw new RuntimeException(
        "Points in AreaRuleData can not be set directly - use setRangeX()/setRangeY(), and setCenter() instead");
  }

  public void setCenter(LatLng center) {
    final String[] eventValidityInGeoAreaSplit = dbEventData.EventValidityInGeoArea
        .split(";", -1);
    // Coordinates are multiplied by one million and cast to int, truncating toward zero, so
    // latitude 52.2296768 is stored as 52229676.
    eventValidityInGeoAreaSplit[6] = Integer.toString((int) (center.latitude * 1000000));
    eventValidityInGeoAreaSplit[5] = Integer.toString((int) (center.longitude * 1000000));
    dbEventData.EventValidityInGeoArea = TextUtils.join(";",
        eventValidityInGeoAreaSplit);
  }

  public void setRangeX(int rangeX) {
    final String[] eventValidityInGeoAreaSplit = dbEventData.EventValidityInGeoArea
        .split(";", -1);
    // Only index 3 changes; the other fields are joined back exactly as they were split.
    eventValidityInGeoAreaSplit[3] = Integer.toString(rangeX);
    dbEventData.EventValidityInGeoArea = TextUtils.join(";",
        eventValidityInGeoAreaSplit);
  }

  public void setRangeY(int rangeY) {
    final String[] eventValidityInGeoAreaSplit = dbEventData.EventValidityInGeoArea
        .split(";", -1);
    eventValidityInGeoAreaSplit[4] = Integer.toString(rangeY);
    dbEventData.EventValidityInGeoArea = TextUtils.join(";",
        eventValidityInGeoAreaSplit);
  }

  public void setWidth(int width) {
    // Passing zero or below restores the default width in getWidth.
    strokeWidth = width;
  }

}
