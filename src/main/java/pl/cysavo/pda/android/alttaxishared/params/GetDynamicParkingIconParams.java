/*
 * Holds the icon ids to request as an array, which the no-argument constructor leaves null.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetDynamicParkingIconParams {
    public long[] IconIds;

    public GetDynamicParkingIconParams() {
        super();
    }

    /**
     * Wraps a single id in a one-element array, so 42 gives {42}.
     */
    public GetDynamicParkingIconParams(long iconId) {
        this.IconIds = new long[1];
        this.IconIds[0] = iconId;
    }

    public GetDynamicParkingIconParams(long[] iconIds) {
        this.IconIds = iconIds;
    }
}
