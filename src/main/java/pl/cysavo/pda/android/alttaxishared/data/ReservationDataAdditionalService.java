/*
 * A serializable record of one service cost id; the no-argument constructor leaves ServiceCostId
 * at 0, while the other sets it.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

/**
 * An additional service booked with a reservation (ReservationData.AdditionalServices).
 */
public class ReservationDataAdditionalService implements Serializable {
    public long ServiceCostId;

    public ReservationDataAdditionalService() {
    }

    public ReservationDataAdditionalService(long serviceCostId) {
        ServiceCostId = serviceCostId;
    }
}
