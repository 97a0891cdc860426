/*
 * Derives a LiveData of when current-rent data was last loaded by mapping the combo repository's
 * CurrentRent status stream through getCurrentRentLoadTime. A new mapped LiveData is built on
 * every invoke.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import org.joda.time.DateTime;

import app.analytics.ComboRepository;
import app.onlinedata.model.ObjEvent;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CurrentRentLoadTimeProvider extends Lambda<LiveData<DateTime>> implements Function0<LiveData<DateTime>> {
    public static final CurrentRentLoadTimeProvider INSTANCE = new CurrentRentLoadTimeProvider();

    @Override
    public final LiveData<DateTime> invoke() {
        // As with any Transformations.map result, the source is observed only while this LiveData
        // has an active observer.
        return Transformations.map(ComboRepository.INSTANCE.observeDataStatus(ObjEvent.DataType.CurrentRent), objEvent -> getCurrentRentLoadTime(objEvent));
    }

    CurrentRentLoadTimeProvider() {
        super(0);
    }

    /**
     * A null status event maps to a null time instead of throwing, so observers must accept null.
     */
    private static final DateTime getCurrentRentLoadTime(ObjEvent objEvent) {
        return objEvent == null ? null : objEvent.lastLoadedTime;
    }
}
