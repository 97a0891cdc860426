package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;

import app.coffee.SelneRiaRepository;
import w5.a_2;
import x5.k_2;

/**
 * Single shared instance that returns the repository's client payment status LiveData directly,
 * with no mapping applied.
 */
final class ClientPaymentStatusProvider extends k_2<LiveData<ClientPaymentStatusData>> implements a_2<LiveData<ClientPaymentStatusData>> {
    public static final ClientPaymentStatusProvider INSTANCE = new ClientPaymentStatusProvider();

    ClientPaymentStatusProvider() {
        super(0);
    }

    @Override
    public final LiveData<ClientPaymentStatusData> g() {
        return SelneRiaRepository.INSTANCE.getClientPaymentStatusData();
    }
}
