/*
 * List of promo deposit definitions that can tell whether all of them share one company, and can
 * split itself into per-company lists.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromoDepositDefinitionDataList extends ArrayList<PromoDepositDefinitionData> {
    public PromoDepositDefinitionDataList() {
    }

    public PromoDepositDefinitionDataList(List<PromoDepositDefinitionData> items) {
        super(items);
    }

    public boolean isSingleCompany() {
        // An empty list or a one-item list counts as a single company.
        if (this.size() <= 1) {
            return true;
        }
        int idx = 0;
        int cId = this.get(idx).ObjCompanyId;
        // Compares each later item with the first item's ObjCompanyId and stops at the first
        // difference.
        for (idx = 1; idx < this.size(); idx++) {
            if (this.get(idx).ObjCompanyId != cId)
                return false;
        }
        return true;
    }

    public Collection<PromoDepositDefinitionDataList> splitByObjCompanyId() {
        // Groups items by ObjCompanyId, keeping their original order within each group. The
        // HashMap gives no order between groups, and an empty list yields an empty collection.
        Map<Integer, PromoDepositDefinitionDataList> groups = new HashMap<>();
        for (PromoDepositDefinitionData depositDef : this) {
            if (!groups.containsKey(depositDef.ObjCompanyId))
                groups.put(depositDef.ObjCompanyId, new PromoDepositDefinitionDataList());
            groups.get(depositDef.ObjCompanyId).add(depositDef);
        }
        return groups.values();
    }
}
