/*
 * Request body with a single int, MinBonusValue, set by the constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetBonusParams {
    public int MinBonusValue;

    public GetBonusParams(int minBonusValue) {
        MinBonusValue = minBonusValue;
    }
}
