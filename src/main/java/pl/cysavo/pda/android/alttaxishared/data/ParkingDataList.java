/*
 * Typed ArrayList of ParkingData, built empty or by copying any collection of them.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Collection;

public class ParkingDataList extends ArrayList<ParkingData> {
    public ParkingDataList() {
        super();
    }

    public ParkingDataList(Collection<? extends ParkingData> c) {
        super(c);
    }
}
