package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import org.joda.time.DateTime;

import app.analytics.ComboRepository;
import events.ObjEvent;
import w5.a_2;
import x5.k_2;

/**
 * Reads the same CurrentRent status stream as CurrentRentOnlineProvider, but exposes the load time
 * instead of a freshness flag.
 */
final class CurrentRentLoadTimeProvider extends k_2<LiveData<DateTime>> implements a_2<LiveData<DateTime>> {
    public static final CurrentRentLoadTimeProvider INSTANCE = new CurrentRentLoadTimeProvider();

    @Override
    public final LiveData<DateTime> g() {
        return Transformations.map(ComboRepository.INSTANCE.observeDataStatus(ObjEvent.DataType.CurrentRent), objEvent -> getCurrentRentLoadTime(objEvent));
    }

    CurrentRentLoadTimeProvider() {
        super(0);
    }

    /**
     * A null event yields a null time, so observers must accept null until a status arrives.
     */
    private static final DateTime getCurrentRentLoadTime(ObjEvent objEvent) {
        return objEvent == null ? null : objEvent.loadTime;
    }
}
