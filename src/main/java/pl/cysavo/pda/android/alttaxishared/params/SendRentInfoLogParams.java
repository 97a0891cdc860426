/*
 * Request body for a rent log entry: a shipment id, an int rent value, one of the three Events and
 * a free-text message.
 */
package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Body of a rent info log entry.
 */
public class SendRentInfoLogParams {
    public enum Events {
        Obj_reached_by_GPS_but_BT_not_ranging,
        BT_ranging_but_not_connected,
        BT_Connected_But_Trash_Data
    }

    public int ShipmentId;
    public int RentValue;
    /**
     * Holds the enum itself rather than an int code, unlike the int mode fields of the other
     * params.
     */
    public Events Event;
    public String Message;

    public SendRentInfoLogParams(int shipmentId, int rentValue, Events event, String message) {
        ShipmentId = shipmentId;
        RentValue = rentValue;
        Event = event;
        Message = message;
    }
}
