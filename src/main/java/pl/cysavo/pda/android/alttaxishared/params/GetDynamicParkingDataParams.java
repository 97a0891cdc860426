/*
 * Request body with a single ChangeId; the no-argument constructor leaves it at 0.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetDynamicParkingDataParams {
    public long ChangeId;

    public GetDynamicParkingDataParams() {
    }

    public GetDynamicParkingDataParams(long changeId) {
        ChangeId = changeId;
    }
}
