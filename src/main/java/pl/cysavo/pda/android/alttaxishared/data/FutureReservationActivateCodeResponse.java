/*
 * Activation-code response fixed to the future-reservation code type, adding a master object id
 * and a start time.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import org.joda.time.DateTime;

public class FutureReservationActivateCodeResponse extends ActivateCodeResponse {
    public int MasterObjId;
    public DateTime StartTime;

    public FutureReservationActivateCodeResponse() {
        super(CodeTypes.FutureReservationCode);
    }
}
