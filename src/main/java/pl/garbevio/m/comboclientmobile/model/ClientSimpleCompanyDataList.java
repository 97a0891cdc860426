package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.Collection;

public class ClientSimpleCompanyDataList extends ArrayList<ClientSimpleCompanyData> {
    public ClientSimpleCompanyDataList() {
        super();
    }

    /**
     * A null collection gives an empty list.
     */
    public ClientSimpleCompanyDataList(Collection<? extends ClientSimpleCompanyData> c) {
        super();
        if (c != null)
            addAll(c);
    }

    /**
     * The company with the id, or null.
     */
    public ClientSimpleCompanyData getCompanyData(int companyId) {
        for (ClientSimpleCompanyData company : this)
            if (company.CompanyId == companyId)
                return company;
        return null;
    }

    /**
     * BrandName of the company, or null when it is not in the list.
     */
    public String getBrandName(int companyId) {
        ClientSimpleCompanyData company = getCompanyData(companyId);
        return company != null ? company.BrandName : null;
    }

    /**
     * ObjIconBase64Hash of the company, or null when it is not in the list.
     */
    public String getObjIconHash(int companyId) {
        ClientSimpleCompanyData company = getCompanyData(companyId);
        return company != null ? company.ObjIconBase64Hash : null;
    }
}
