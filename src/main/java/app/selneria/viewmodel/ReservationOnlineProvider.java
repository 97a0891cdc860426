/*
 * Maps the combo repository's Reservation status stream to an online flag, where an event counts
 * as current when isUpToDate accepts 60000.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.analytics.ComboRepository;
import app.onlinedata.model.ObjEvent;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ReservationOnlineProvider extends Lambda<LiveData<Boolean>> implements Function0<LiveData<Boolean>> {
    public static final ReservationOnlineProvider INSTANCE = new ReservationOnlineProvider();

    ReservationOnlineProvider() {
        super(0);
    }

    private static final Boolean isReservationOnline(ObjEvent objEvent) {
        // A null event gives false, so missing status shows as offline rather than as null.
        return objEvent == null ? false : objEvent.isUpToDate(60000);
    }

    @Override
    public final LiveData<Boolean> invoke() {
        return Transformations.map(ComboRepository.INSTANCE.observeDataStatus(ObjEvent.DataType.Reservation), objEvent -> isReservationOnline(objEvent));
    }
}
