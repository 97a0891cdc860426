/*
 * Holds one task point of a shipment for display in lists: location, status, times, odometer
 * readings, optimal-route figures and the recipient. Status takes one of the constants 1 to 4
 * declared at the top. Lists filter items by Title and identify them by ShipmentItemId.
 */
package pl.garbevio.m.comboclientmobile.model;

import app.async.ListItem;

import java.io.Serializable;

import org.joda.time.DateTime;

public class ShipmentItem implements ListItem, Serializable {
    public static final int IsWaiting = 1;
    public static final int IsProcessing = 2;
    public static final int IsRealized = 3;
    public static final int IsNotRealized = 4;

    // SPECIAL TASKS
    public static final int SPECIAL_ID_BASE = -1;
    public static final int SPECIAL_ID_START = -2;
        
    
    public int PointId;
    public int ShipmentItemId;
    public String Id;
    public String ExternalShipmentItemId;
    public String Title;
    public String Description;
    public int Latitude;
    public int Longitude;
    /**
     * Starts at 300 unless the loaded data sets another value.
     */
    public int Range = 300;
    public int Index;

    public int Status;

    public int TypeMask;


    public DateTime StartTime;
    public DateTime StopTime;
    public double StartOdometer;
    public double StopOdometer;
    public double OptimalRouteDistance;
    public double OptimalRouteTime;

    public String OptimalRoutePoints;

    public int CompanyId;
    public int UserId;
    public int ShipmentId;

    public boolean CanBeSetAsCurrentShipmentItem = true;
    
    public ShipmentRecipient Recipient;
    
    @Override
    public boolean meetsCondition(CharSequence filter) {
        // Case-insensitive substring match on Title. Title must be non-null, and an empty filter
        // matches every item.
        return Title.toUpperCase().contains(filter.toString().toUpperCase());
    }

    @Override
    public long getId() {
        return ShipmentItemId;
    }
}
