/*
 * Wraps the repository's client payment data LiveData in a zero-argument function for lazy
 * creation in the view model.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;

import app.coffee.SelneRiaRepository;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ClientPaymentDataProvider extends Lambda<LiveData<ClientPaymentDataList>> implements Function0<LiveData<ClientPaymentDataList>> {
    public static final ClientPaymentDataProvider INSTANCE = new ClientPaymentDataProvider();

    ClientPaymentDataProvider() {
        super(0);
    }

    @Override
    public final LiveData<ClientPaymentDataList> invoke() {
        // Each invoke asks the repository again; caching is left to the Lazy holder that calls it
        // once.
        return SelneRiaRepository.INSTANCE.getClientPaymentData();
    }
}
