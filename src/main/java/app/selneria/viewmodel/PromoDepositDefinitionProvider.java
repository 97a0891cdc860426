/*
 * Supplies the repository's promo deposit definition LiveData as a zero-argument function, so the
 * view model fetches it only when the getter is first called.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;

import app.coffee.SelneRiaRepository;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PromoDepositDefinitionProvider extends Lambda<LiveData<PromoDepositDefinitionDataList>> implements Function0<LiveData<PromoDepositDefinitionDataList>> {
    public static final PromoDepositDefinitionProvider INSTANCE = new PromoDepositDefinitionProvider();

    PromoDepositDefinitionProvider() {
        super(0);
    }

    @Override
    public final LiveData<PromoDepositDefinitionDataList> invoke() {
        // No transformation is applied; values flow through exactly as the repository posts them.
        return SelneRiaRepository.INSTANCE.getPromoDepositDefinitionData();
    }
}
