/*
 * Wraps the repository singleton's reservation list LiveData in an argument-free function for the
 * view model's lazy reservations holder.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ReservationList;

import app.coffee.SelneRiaRepository;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ReservationListProvider extends Lambda<LiveData<ReservationList>> implements Function0<LiveData<ReservationList>> {
    public static final ReservationListProvider INSTANCE = new ReservationListProvider();

    ReservationListProvider() {
        super(0);
    }

    @Override
    public final LiveData<ReservationList> invoke() {
        // Called at most once per view model, through its Lazy holder.
        return SelneRiaRepository.INSTANCE.getReservationList();
    }
}
