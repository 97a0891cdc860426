/*
 * Maps the combo repository's MoneyBox status stream to an online flag whose freshness limit is
 * 20000, the tightest limit used by these flag providers.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.analytics.ComboRepository;
import app.onlinedata.model.ObjEvent;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MoneyBoxOnlineProvider extends Lambda<LiveData<Boolean>> implements Function0<LiveData<Boolean>> {
    public static final MoneyBoxOnlineProvider INSTANCE = new MoneyBoxOnlineProvider();

    MoneyBoxOnlineProvider() {
        super(0);
    }

    private static final Boolean isMoneyBoxOnline(ObjEvent objEvent) {
        // A missing event counts as offline, so the flag is false, never null, for a null status.
        return objEvent == null ? false : objEvent.isUpToDate(20000);
    }

    @Override
    public final LiveData<Boolean> invoke() {
        return Transformations.map(ComboRepository.INSTANCE.observeDataStatus(ObjEvent.DataType.MoneyBox), objEvent -> isMoneyBoxOnline(objEvent));
    }
}
