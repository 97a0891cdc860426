/*
 * Keeps AgreementsData per company in a list, looked up by CompanyId with a linear scan. update
 * replaces an entry in place rather than appending a duplicate.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Agreements of the user's companies, one entry a company.
 */
public class AgreementsDataList extends ArrayList<AgreementsData> {
    public AgreementsDataList() {
        super();
    }

    public AgreementsDataList(Collection<? extends AgreementsData> c) {
        super(c);
    }

    public boolean containsCompany(int companyId) {
        return getCompanyAgreementsData(companyId) != null;
    }

    /**
     * Returns the first entry with the id, or null when none matches; containsCompany relies on
     * that null.
     */
    public AgreementsData getCompanyAgreementsData(int companyId) {
        for (AgreementsData data : this)
            if (data.CompanyId == companyId)
                return data;
        return null;
    }

    /**
     * Replaces the entry of the same company, or adds it.
     */
    public void update(AgreementsData agreementsData) {
        for (int i = 0; i < size(); i++)
            if (get(i).CompanyId == agreementsData.CompanyId) {
                set(i, agreementsData);
                return;
            }
        add(agreementsData);
    }
}
