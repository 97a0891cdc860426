/*
 * Typed ArrayList of ClientServiceOrder, built empty or as a copy of any collection of those
 * orders.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Collection;

public class ClientServiceOrderList extends ArrayList<ClientServiceOrder> {
    public ClientServiceOrderList() {
        super();
    }

    public ClientServiceOrderList(Collection<? extends ClientServiceOrder> c) {
        super(c);
    }
}
