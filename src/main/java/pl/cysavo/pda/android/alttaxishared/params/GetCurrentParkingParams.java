/*
 * Request body with an increment, a shipment id, a guid and a parking mode; the mode is kept as a
 * plain int, so it is sent as a number.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;

/**
 * Body of /rent/getCurrentParking; RentParkingMode holds a RentParkingData.RentParkingModes value.
 */
public class GetCurrentParkingParams {
    public int Increment;
    public int ShipmentId;
    public String Guid;
    public int RentParkingMode;

    public GetCurrentParkingParams(int increment, int shipmentId, String guid, int rentParkingMode) {
        Increment = increment;
        ShipmentId = shipmentId;
        Guid = guid;
        RentParkingMode = rentParkingMode;
    }

    /**
     * Converts the enum to its int through getValue and then delegates, so a null mode throws
     * NullPointerException.
     */
    public GetCurrentParkingParams(int increment, int shipmentId, String guid, RentParkingData.RentParkingModes rentParkingMode) {
        this(increment, shipmentId, guid, rentParkingMode.getValue());
    }
}
