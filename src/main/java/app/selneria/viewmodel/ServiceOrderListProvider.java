/*
 * Supplies the repository singleton's service order list LiveData as a zero-argument function for
 * the view model's lazy holder.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;

import app.coffee.SelneRiaRepository;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ServiceOrderListProvider extends Lambda<LiveData<ServiceOrderList>> implements Function0<LiveData<ServiceOrderList>> {
    public static final ServiceOrderListProvider INSTANCE = new ServiceOrderListProvider();

    ServiceOrderListProvider() {
        super(0);
    }

    @Override
    public final LiveData<ServiceOrderList> invoke() {
        // Each invoke asks the repository again; the Lazy holder limits this to one call.
        return SelneRiaRepository.INSTANCE.getServiceOrderList();
    }
}
