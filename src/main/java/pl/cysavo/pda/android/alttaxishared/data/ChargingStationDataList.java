/*
 * Typed ArrayList of ChargingStationData, built empty or from any collection of those elements.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Collection;

public class ChargingStationDataList extends ArrayList<ChargingStationData> {
    public ChargingStationDataList() {
        super();
    }

    public ChargingStationDataList(Collection<? extends ChargingStationData> c) {
        super(c);
    }
}
