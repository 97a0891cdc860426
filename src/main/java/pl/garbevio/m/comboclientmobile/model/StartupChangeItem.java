/*
 * Pairs a change id with an array of ids. The no-argument constructor sets ChangeId to -1 and
 * leaves Ids null.
 */
package pl.garbevio.m.comboclientmobile.model;

public class StartupChangeItem {
    public Long ChangeId;
    public int[] Ids;

    public StartupChangeItem() {
        this.ChangeId = (long) -1;
    }

    public StartupChangeItem(Long changeId, int[] ids) {
        this.ChangeId = changeId;
        this.Ids = ids;
    }
}
