package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

/**
 * Details of a parking (HTML description and the start cost).
 */
public class ParkingDetailData implements Serializable {
    public Integer StartCost;
    public String Html;
}
