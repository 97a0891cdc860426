package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.Collection;

public class ClientSimpleGroupDataList extends ArrayList<ClientSimpleGroupData> {
    public ClientSimpleGroupDataList() {
        super();
    }

    /**
     * A null collection gives an empty list.
     */
    public ClientSimpleGroupDataList(Collection<? extends ClientSimpleGroupData> c) {
        super();
        if (c != null)
            addAll(c);
    }

    /**
     * The group with the id, or null.
     */
    public ClientSimpleGroupData getGroup(int groupId) {
        for (ClientSimpleGroupData group : this)
            if (group.GroupId == groupId)
                return group;
        return null;
    }
}
