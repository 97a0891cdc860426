/*
 * Returns the repository singleton's client payment status LiveData when invoked, letting the view
 * model defer that lookup until the stream is first requested.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;

import app.coffee.SelneRiaRepository;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ClientPaymentStatusProvider extends Lambda<LiveData<ClientPaymentStatusData>> implements Function0<LiveData<ClientPaymentStatusData>> {
    public static final ClientPaymentStatusProvider INSTANCE = new ClientPaymentStatusProvider();

    ClientPaymentStatusProvider() {
        super(0);
    }

    @Override
    public final LiveData<ClientPaymentStatusData> invoke() {
        // No mapping is applied, so observers get the repository's values unchanged.
        return SelneRiaRepository.INSTANCE.getClientPaymentStatusData();
    }
}
