package pl.cysavo.pda.android.alttaxishared.apiresponse;

import java.io.Serializable;
import java.util.ArrayList;
import pl.cysavo.pda.android.alttaxishared.data.ClientShipmentAdditionalServiceData;

/**
 * The additional services that can be booked with a reservation.
 */
public class GetClientShipmentAdditionalServicesResponse implements Serializable {
    public ArrayList<ClientShipmentAdditionalServiceData> Services;
}
