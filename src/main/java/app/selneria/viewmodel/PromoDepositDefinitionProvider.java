package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;

import app.coffee.SelneRiaRepository;
import w5.a_2;
import x5.k_2;

/**
 * Single shared instance that returns the repository's promo deposit definition LiveData directly,
 * with no mapping applied.
 */
final class PromoDepositDefinitionProvider extends k_2<LiveData<PromoDepositDefinitionDataList>> implements a_2<LiveData<PromoDepositDefinitionDataList>> {
    public static final PromoDepositDefinitionProvider INSTANCE = new PromoDepositDefinitionProvider();

    PromoDepositDefinitionProvider() {
        super(0);
    }

    @Override
    public final LiveData<PromoDepositDefinitionDataList> g() {
        return SelneRiaRepository.INSTANCE.getPromoDepositDefinitionData();
    }
}
