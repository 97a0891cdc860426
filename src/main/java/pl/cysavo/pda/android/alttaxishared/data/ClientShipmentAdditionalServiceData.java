package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

/**
 * An additional service that can be booked with a reservation.
 */
public class ClientShipmentAdditionalServiceData implements Serializable {
    public long ServiceCostId;
    public String Name;
}
