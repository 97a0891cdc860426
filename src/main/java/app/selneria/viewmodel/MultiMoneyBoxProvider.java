/*
 * Wraps the repository's multi money box LiveData in a zero-argument function so the view model
 * builds its holder lazily.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;

import app.coffee.SelneRiaRepository;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MultiMoneyBoxProvider extends Lambda<LiveData<MultiMoneyBox>> implements Function0<LiveData<MultiMoneyBox>> {
    public static final MultiMoneyBoxProvider INSTANCE = new MultiMoneyBoxProvider();

    MultiMoneyBoxProvider() {
        super(0);
    }

    @Override
    public final LiveData<MultiMoneyBox> invoke() {
        // The repository is consulted on each call; the Lazy holder ensures this happens once.
        return SelneRiaRepository.INSTANCE.getMultiMoneyBoxLive();
    }
}
