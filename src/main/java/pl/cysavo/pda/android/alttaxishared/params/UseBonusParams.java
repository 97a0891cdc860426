/*
 * Request body pairing a long BonusId with an int ShipmentId.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class UseBonusParams {
    public long BonusId;
    public int ShipmentId;

    public UseBonusParams(long bonusId, int shipmentId) {
        BonusId = bonusId;
        ShipmentId = shipmentId;
    }
}
