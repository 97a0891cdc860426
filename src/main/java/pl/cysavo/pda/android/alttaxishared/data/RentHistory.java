/*
 * A plain ArrayList of RentData, built empty or filled with the elements of any given collection.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Collection;

public class RentHistory extends ArrayList<RentData> {
    public RentHistory() {
        super();
    }

    public RentHistory(Collection<? extends RentData> c) {
        super(c);
    }
}
