/*
 * Declares storage operations for service orders: lookup by id, an observable list, single and
 * bulk insert, and deletes.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder;

public interface ServiceOrderDao {
    ServiceOrder getById(long id);

    LiveData<List<ServiceOrder>> load();

    void delete();

    void deleteByIds(List<Long> serviceOrderIds);

    void insertAll(List<? extends ServiceOrder> serviceOrders);

    void insert(ServiceOrder serviceOrder);
}
