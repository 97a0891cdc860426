/*
 * Maps the combo repository's ServiceOrder status stream to an online flag using a freshness limit
 * of 20000, the same limit as the money-box flag.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.analytics.ComboRepository;
import app.onlinedata.model.ObjEvent;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ServiceOrderOnlineProvider extends Lambda<LiveData<Boolean>> implements Function0<LiveData<Boolean>> {
    public static final ServiceOrderOnlineProvider INSTANCE = new ServiceOrderOnlineProvider();

    ServiceOrderOnlineProvider() {
        super(0);
    }

    private static final Boolean isServiceOrderOnline(ObjEvent objEvent) {
        // A null event reads as offline (false), so the mapped flag is never null.
        return objEvent == null ? false : objEvent.isUpToDate(20000);
    }

    @Override
    public final LiveData<Boolean> invoke() {
        return Transformations.map(ComboRepository.INSTANCE.observeDataStatus(ObjEvent.DataType.ServiceOrder), objEvent -> isServiceOrderOnline(objEvent));
    }
}
