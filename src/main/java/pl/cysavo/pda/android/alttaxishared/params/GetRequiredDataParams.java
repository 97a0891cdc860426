/*
 * Request body that wraps a single ReservationData object in a field of the same name.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData;

public class GetRequiredDataParams {
    public ReservationData ReservationData;

    public GetRequiredDataParams(ReservationData reservationData) {
        ReservationData = reservationData;
    }
}
