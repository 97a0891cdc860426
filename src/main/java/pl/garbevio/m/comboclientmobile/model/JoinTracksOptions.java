/*
 * Holds flags and values, each preset to a default, for joining tracks into traces and stops.
 * SummaryRow reads ShipmentChangeDivideTrace to choose between shipment-based and input-bit-based
 * private and company totals. Both integer lists start empty rather than null.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;

public class JoinTracksOptions {

    public boolean GlueStopsWithStopsWithEngine = false;
    public boolean UseStopWithEngine = true;
    public boolean UsePrivateHours = false;
    public boolean AddBeginingStop = true;
    public boolean AddBeginingStopIfRequiredAfterGlue = false;
    public boolean AddFinalStop = false;
    public int PauseLength = 3;
    public boolean DriverChangeDivideTrace = true;
    public boolean ShowStops = true;
    public boolean SetShipmentItemRealization = true;
    public boolean GlueBetweenShipmentItemRealization = true;
    public boolean SumDistanceOnGluedStops = true;
    public ArrayList<Integer> TraceStopDeciderInputNumberSet = new ArrayList<>();
    public ArrayList<Integer> TraceDividerInputNumberSet = new ArrayList<>();
    public boolean SetIsPrivateCompanyViaInputBit = false;
    public boolean ShipmentChangeDivideTrace = false;

}
