/*
 * Request body carrying a single long PointId, set by the constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetDynamicParkingDetailDataParams {
    public long PointId;

    public GetDynamicParkingDetailDataParams(long pointId) {
        PointId = pointId;
    }
}
