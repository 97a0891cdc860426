package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ReservationList;

import app.coffee.SelneRiaRepository;
import w5.a_2;
import x5.k_2;

/**
 * Single shared instance that returns the repository's reservation list LiveData as is, without
 * transformation.
 */
final class ReservationListProvider extends k_2<LiveData<ReservationList>> implements a_2<LiveData<ReservationList>> {
    public static final ReservationListProvider INSTANCE = new ReservationListProvider();

    ReservationListProvider() {
        super(0);
    }

    @Override
    public final LiveData<ReservationList> g() {
        return SelneRiaRepository.INSTANCE.getReservationList();
    }
}
