/*
 * Records the accepted agreement ids per company and version; after SetAccepted a company has
 * exactly one entry.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The agreements the user accepted, per company and agreements version.
 */
public class CompanyAgreementsList extends ArrayList<CompanyAgreementsList.CompanyAgreements> {
    public static class CompanyAgreements implements Serializable {
        public int CompanyId;
        public int Version;
        public int[] AcceptedAgreementIds;
    }

    /**
     * Replaces what was accepted for the company.
     */
    public void SetAccepted(int companyId, int version, int[] acceptedAgreementIds) {
        // Walks backward so that removing index i does not shift entries still to be checked.
        // Every existing entry of the company goes, duplicates too, before one new entry is
        // appended at the end.
        for (int i = size() - 1; i >= 0; i--)
            if (get(i).CompanyId == companyId)
                remove(i);
        CompanyAgreements item = new CompanyAgreements();
        item.CompanyId = companyId;
        item.Version = version;
        item.AcceptedAgreementIds = acceptedAgreementIds;
        add(item);
    }
}
