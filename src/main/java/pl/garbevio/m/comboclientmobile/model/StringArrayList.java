/*
 * Named list type for strings; the copy constructor takes any String collection and keeps its
 * order.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.Collection;

public class StringArrayList extends ArrayList<String> {
    public StringArrayList() {
        super();
    }

    public StringArrayList(Collection<? extends String> c) {
        super(c);
    }
}
