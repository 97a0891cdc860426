/*
 * Maps the combo repository's PaymentStatus status stream to an online flag using a limit of
 * 120000, the loosest of these flag providers.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.analytics.ComboRepository;
import app.onlinedata.model.ObjEvent;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PaymentStatusOnlineProvider extends Lambda<LiveData<Boolean>> implements Function0<LiveData<Boolean>> {
    public static final PaymentStatusOnlineProvider INSTANCE = new PaymentStatusOnlineProvider();

    PaymentStatusOnlineProvider() {
        super(0);
    }

    private static final Boolean isPaymentStatusOnline(ObjEvent objEvent) {
        // A null event maps to false, so observers never receive null from this mapping.
        return objEvent == null ? false : objEvent.isUpToDate(120000);
    }

    @Override
    public final LiveData<Boolean> invoke() {
        return Transformations.map(ComboRepository.INSTANCE.observeDataStatus(ObjEvent.DataType.PaymentStatus), objEvent -> isPaymentStatusOnline(objEvent));
    }
}
