/*
 * Summarises one shipment for a list: item counts, day and stop time, realisation percentage and
 * its items. getColor turns the realisation percentage into a status colour, meetsCondition
 * filters by ListId, and getId uses ShipmentId.
 */
package pl.garbevio.m.comboclientmobile.model;

import android.graphics.Color;

import app.async.ListItem;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class SimpleShipment implements ListItem {
    public String ListId;
    public String ObjName;
    public int ShipmentItemsCount;
    public int MinVisitTime;
    public String Description;
    public final int ShipmentType;
    public int ObjId;
    public int CompanyId;
    public int ShipmentId;
    public DateTime ShipmentDay;
    public DateTime StopTime;

    public int FinishedTasksNumber;
    public int CurrentlyProcessedTasksNumber;
    public double ShipmentItemsRealisation;

    public ArrayList<ShipmentItem> ShipmentItemsList;

    public SimpleShipment() {
        // This constructor sets ShipmentType to 0, a value that matches no ShipmentTypes constant,
        // since those start at 1.
        ShipmentType = 0;
    }

    public enum ShipmentTypes{
        
       /**
        * Each type is one bit, from 2^0 for HistoryStop to 2^12 for AltFleet_Service, so types can
        * be combined into a mask.
        */
       HistoryStop(0b1),
       CompanyStatuses(0b10),
       WagonReading(0b100),
       Holiday(0b1000),
       Automatic(0b10000),
       Online(0b100000),
       Rent(0b1000000),
       Transport(0b10000000),
       AltFleet(0b100000000),
       CreditCardTest(0b1000000000),
       AltFleet_Reservation(0b10000000000),
       AltFleet_Relocation(0b100000000000),
       AltFleet_Service(0b1000000000000);
       

        private int value;
        ShipmentTypes(int i) { this.value = i; }
        public int getValue() { return value; }
    }

    public int getColor() {
        // Exact comparison: only exactly 100.0 gives green, and 99.9 falls through to the next
        // check.
        if (ShipmentItemsRealisation == 100.0)
            return Color.argb(255, 76, 175, 80);

        // Values from 80 up to just under 100, e.g. 85, give orange; anything below 80 gives red.
        if (ShipmentItemsRealisation >= 80)
            return Color.argb(255, 255, 152, 0);

        return Color.argb(255, 244, 67, 54);
    }

    @Override
    public boolean meetsCondition(CharSequence filter){
        // Case-insensitive substring match on ListId, which must be non-null.
        return ListId.toUpperCase().contains(filter.toString().toUpperCase());
    }

    @Override
    public long getId() {
        return ShipmentId;
    }
}
