package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;

import app.coffee.SelneRiaRepository;
import w5.a_2;
import x5.k_2;

/**
 * Single shared instance that returns the repository's client payment data LiveData directly, with
 * no mapping.
 */
final class ClientPaymentDataProvider extends k_2<LiveData<ClientPaymentDataList>> implements a_2<LiveData<ClientPaymentDataList>> {
    public static final ClientPaymentDataProvider INSTANCE = new ClientPaymentDataProvider();

    ClientPaymentDataProvider() {
        super(0);
    }

    @Override
    public final LiveData<ClientPaymentDataList> g() {
        return SelneRiaRepository.INSTANCE.getClientPaymentData();
    }
}
