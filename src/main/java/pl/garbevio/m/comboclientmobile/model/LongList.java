/*
 * Named list type for Long values; like ArrayList it accepts null elements.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.Collection;

public class LongList extends ArrayList<Long> {
    public LongList() {
        super();
    }

    public LongList(Collection<? extends Long> c) {
        super(c);
    }
}
