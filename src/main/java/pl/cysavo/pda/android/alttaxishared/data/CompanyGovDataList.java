/*
 * Typed ArrayList of CompanyGovData, built empty or from any collection of them.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Collection;

public class CompanyGovDataList extends ArrayList<CompanyGovData> {
    public CompanyGovDataList() {
        super();
    }

    public CompanyGovDataList(Collection<? extends CompanyGovData> c) {
        super(c);
    }
}
