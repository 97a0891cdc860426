/*
 * Named list type for DateRange values; the collection constructor copies elements in iteration
 * order.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.Collection;

public class DateRangeList extends ArrayList<DateRange> {
    public DateRangeList() {
        super();
    }

    public DateRangeList(Collection<? extends DateRange> c) {
        super(c);
    }
}
