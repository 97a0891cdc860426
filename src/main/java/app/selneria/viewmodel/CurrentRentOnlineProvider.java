package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.analytics.ComboRepository;
import events.ObjEvent;
import w5.a_2;
import x5.k_2;

final class CurrentRentOnlineProvider extends k_2<LiveData<Boolean>> implements a_2<LiveData<Boolean>> {
    public static final CurrentRentOnlineProvider INSTANCE = new CurrentRentOnlineProvider();

    CurrentRentOnlineProvider() {
        super(0);
    }

    /**
     * A missing status event counts as offline. Its 40000 window is twice the one used for service
     * orders.
     */
    private static final Boolean isCurrentRentOnline(ObjEvent objEvent) {
        return objEvent == null ? false : objEvent.isUpToDate(40000);
    }

    @Override
    public final LiveData<Boolean> g() {
        return Transformations.map(ComboRepository.INSTANCE.observeDataStatus(ObjEvent.DataType.CurrentRent), objEvent -> isCurrentRentOnline(objEvent));
    }
}
