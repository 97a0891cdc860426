/*
 * Named list type for ClientSimpleEventData; the second constructor copies the collection in its
 * iteration order.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.Collection;

public class ClientSimpleEventDataList extends ArrayList<ClientSimpleEventData> {
    public ClientSimpleEventDataList() {
        super();
    }

    public ClientSimpleEventDataList(Collection<? extends ClientSimpleEventData> c) {
        super(c);
    }
}
