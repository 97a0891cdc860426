/*
 * Named list type for ObjSharingType values, with a copy constructor that keeps the source order.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.Collection;

public class ObjSharingTypeList extends ArrayList<ObjSharingType> {
    public ObjSharingTypeList() {
        super();
    }

    public ObjSharingTypeList(Collection<? extends ObjSharingType> c) {
        super(c);
    }
}
