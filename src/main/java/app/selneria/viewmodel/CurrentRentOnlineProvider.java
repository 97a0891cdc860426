/*
 * Turns the combo repository's CurrentRent status stream into an online flag by asking each event
 * whether it is up to date within a limit of 40000.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.analytics.ComboRepository;
import app.onlinedata.model.ObjEvent;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CurrentRentOnlineProvider extends Lambda<LiveData<Boolean>> implements Function0<LiveData<Boolean>> {
    public static final CurrentRentOnlineProvider INSTANCE = new CurrentRentOnlineProvider();

    CurrentRentOnlineProvider() {
        super(0);
    }

    private static final Boolean isCurrentRentOnline(ObjEvent objEvent) {
        // A null event reads as offline, giving false rather than a null Boolean; for example, a
        // null first status shows the data as not online.
        return objEvent == null ? false : objEvent.isUpToDate(40000);
    }

    @Override
    public final LiveData<Boolean> invoke() {
        return Transformations.map(ComboRepository.INSTANCE.observeDataStatus(ObjEvent.DataType.CurrentRent), objEvent -> isCurrentRentOnline(objEvent));
    }
}
