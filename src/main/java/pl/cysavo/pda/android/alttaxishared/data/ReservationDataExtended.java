/*
 * Passes the given ReservationData to the superclass constructor and keeps a final
 * ClientObjDataExtended beside it, which getObj returns as stored.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

/**
 * A reservation with its object, for lists.
 */
public class ReservationDataExtended extends ReservationData {
    private final ClientObjDataExtended obj;

    public ReservationDataExtended(ReservationData data, ClientObjDataExtended obj) {
        super(data);
        this.obj = obj;
    }

    public ClientObjDataExtended getObj() {
        return obj;
    }
}
