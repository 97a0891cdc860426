package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;

import app.coffee.SelneRiaRepository;
import w5.a_2;
import x5.k_2;

/**
 * Single shared instance that returns the repository's service order list LiveData directly, with
 * no mapping.
 */
final class ServiceOrderListProvider extends k_2<LiveData<ServiceOrderList>> implements a_2<LiveData<ServiceOrderList>> {
    public static final ServiceOrderListProvider INSTANCE = new ServiceOrderListProvider();

    ServiceOrderListProvider() {
        super(0);
    }

    @Override
    public final LiveData<ServiceOrderList> g() {
        return SelneRiaRepository.INSTANCE.getServiceOrderList();
    }
}
