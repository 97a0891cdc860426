/*
 * Keeps extended objects in an ordinary ArrayList and adds a lookup by ObjId and a copy typed as
 * the base ClientObjData.
 */
package pl.cysavo.pda.android.shared.data;

import java.util.ArrayList;
import java.util.Collection;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class ClientObjDataExtendedList extends ArrayList<ClientObjDataExtended> {
    public ClientObjDataExtendedList() {
        super();
    }

    public ClientObjDataExtendedList(Collection<? extends ClientObjDataExtended> c) {
        super(c);
    }

    /**
     * The first object with the id, or null.
     */
    public ClientObjDataExtended getObj(int objId) {
        // Linear scan in list order, so with duplicate ids the earliest entry wins; an empty list
        // gives null.
        for (ClientObjDataExtended obj : this)
            if (obj.ObjId == objId)
                return obj;
        return null;
    }

    public ArrayList<ClientObjData> toClientObjDataList() {
        // Copies the references into a new list; adding or removing here later does not change the
        // copy.
        return new ArrayList<ClientObjData>(this);
    }
}
