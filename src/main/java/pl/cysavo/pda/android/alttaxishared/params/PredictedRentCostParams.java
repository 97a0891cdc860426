package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Body of /rent/getPredictedRent: a planned trip (seconds, metres) with the object.
 */
public class PredictedRentCostParams {
    public long TravelTime;
    public int Length;
    public int ObjId;

    public PredictedRentCostParams(long travelTime, int length, int objId) {
        TravelTime = travelTime;
        Length = length;
        ObjId = objId;
    }
}
