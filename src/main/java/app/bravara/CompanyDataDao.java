/*
 * Declares storage operations for ClientSimpleCompanyData, implemented by CompanyDataDaoImpl:
 * batch insert, clear, delete by id list, blocking read and LiveData read.
 */
package app.bravara;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

/**
 * 取引先データdaoインターフェース
 */
public interface CompanyDataDao {
    void insert(List<? extends ClientSimpleCompanyData> data);

    void deleteAll();

    void deleteByIds(List<Integer> companyIdList);

    List<ClientSimpleCompanyData> get();

    LiveData<List<ClientSimpleCompanyData>> load();
}
