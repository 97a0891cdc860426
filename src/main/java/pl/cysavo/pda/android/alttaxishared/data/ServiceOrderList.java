/*
 * A plain ArrayList of ServiceOrder with an empty constructor and one that takes any collection's
 * elements.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Collection;

public class ServiceOrderList extends ArrayList<ServiceOrder> {
    public ServiceOrderList() {
        super();
    }

    public ServiceOrderList(Collection<? extends ServiceOrder> c) {
        super(c);
    }
}
