/*
 * Summarises one object's totals over a period: distance, fuel figures, per-input times, and
 * private versus company splits. The getFinal methods choose the source of each split. When
 * joinTracksOptions is set and ShipmentChangeDivideTrace is on, they return the shipment-based
 * fields. Otherwise they use the input-bit private fields and take the company part as the rest of
 * Distance or of working time. Working time is the InputTime entry at the engine input bit.
 */
package pl.garbevio.m.comboclientmobile.model;

import app.async.ListItem;

import java.util.ArrayList;

import org.joda.time.DateTime;

import pl.cysavo.tools.date.TimeSpan;

public class SummaryRow implements ListItem {
    /**
     * Index into InputTime for the engine input; InputTime needs at least seven entries for this
     * entry to be read.
     */
    private static final int COMBO_DIGITAL_INPUT_BIT_ENGINE = 6;
    public int ObjId;
    public double Distance;
    public double CompanyShipmentDistanceInKilometers;
    public double PrivateShipmentDistanceInKilometers;
    public double CompanyShipmentTimeInSeconds;
    public double PrivateShipmentTimeInSeconds;
    public double InputBitPrivateTimeInSeconds;

    public double InputBitPrivateDistanceInKilometers;
    public double AvgFuel;
    public double AvgSpeed;
    public double StartTotalFuelConsumption;
    public double StopTotalFuelConsumption;
    public double FuelFillings;
    public double FuelEmptings;

    public DateTime StartTime;
    public DateTime StopTime;

    public double FuelUsed;

    public ArrayList<TimeSpan> InputTime;

    public ClientObjData clientObjData;
    public JoinTracksOptions joinTracksOptions;

    public DrivingStyleRow DrivingStyleRow;

    public ArrayList<InputBitPrivateDistancesRow> InputBitPrivateDistanceHistogram;

    public TimeSpan getWorkingTime() {
        if(InputTime != null &&
                InputTime.size() > COMBO_DIGITAL_INPUT_BIT_ENGINE
         )
            return InputTime.get(COMBO_DIGITAL_INPUT_BIT_ENGINE);
        
        // Falls back to an empty TimeSpan when InputTime is null or too short.
        return new TimeSpan();
    }

    public double getCanTotalAvgFuel() {
        // Gives the counter difference per 100 distance units, e.g. 10 over 200 gives 5. Zero
        // distance returns 0 instead of dividing by zero.
        return Distance == 0 ? 0 : (
                ((StopTotalFuelConsumption - StartTotalFuelConsumption) / Distance) * 100);
    }
    
    public double getFinalAvgFuel(){
        // Prefers the counter-based value and falls back to AvgFuel only when that value is zero
        // or negative.
        return getCanTotalAvgFuel() > 0 ? getCanTotalAvgFuel() : AvgFuel;
    }

    public double getFinalPrivateDistanceInKilometers() {
        if (joinTracksOptions != null && this.joinTracksOptions.ShipmentChangeDivideTrace == true)
            return PrivateShipmentDistanceInKilometers;

        return InputBitPrivateDistanceInKilometers;
    }

    public double getFinalCompanyDistanceInKilometers() {
        if (joinTracksOptions != null && this.joinTracksOptions.ShipmentChangeDivideTrace == true)
            return CompanyShipmentDistanceInKilometers;

        // Company distance is the remainder of Distance, e.g. Distance 120 with 20 private gives
        // 100.
        return Distance - InputBitPrivateDistanceInKilometers;
    }

    public double getFinalPrivateTimeInSeconds() {
        if (joinTracksOptions != null && this.joinTracksOptions.ShipmentChangeDivideTrace == true)
            return PrivateShipmentTimeInSeconds;

        return InputBitPrivateTimeInSeconds;
    }

    public double getFinalCompanyTimeInSeconds() {
        if (joinTracksOptions != null && this.joinTracksOptions.ShipmentChangeDivideTrace == true)
            return CompanyShipmentTimeInSeconds;

        // Company time is engine working time minus input-bit private time.
        return getWorkingTime().TotalSeconds - InputBitPrivateTimeInSeconds;
    }

    @Override
    public long getId() {
        return ObjId;
    }

    @Override
    public boolean meetsCondition(CharSequence s) { return false; }
}
