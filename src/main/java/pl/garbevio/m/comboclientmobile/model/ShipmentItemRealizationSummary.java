/*
 * Pairs the time and distance totals along the optimal route with those measured from the recorded
 * track, for one shipment item of one shipment.
 */
package pl.garbevio.m.comboclientmobile.model;

import pl.cysavo.tools.date.TimeSpan;

public class ShipmentItemRealizationSummary {
    public int ShipmentItemId;
    public int ShipmentId;
    public TimeSpan TotalTimeFromOptimalRoute;
    public double TotalDistanceFromOptimalRoute;
    public TimeSpan TotalTimeFromTrack;
    public double TotalDistanceFromTrack;
}
