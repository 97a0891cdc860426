/*
 * Record list with a lookup by object id; the collection constructor keeps the source order.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.Collection;

public class BravaRaDataList extends ArrayList<BravaRaData> {
    public BravaRaDataList() {
        super();
    }

    public BravaRaDataList(Collection<? extends BravaRaData> c) {
        super(c);
    }

    /**
     * The first record of the object, or null.
     */
    public BravaRaData getRecForObj(int objId) {
        // Scans in list order, so when one object has several records the earliest in the list
        // wins.
        for (BravaRaData rec : this)
            if (rec.ObjId == objId)
                return rec;
        return null;
    }
}
