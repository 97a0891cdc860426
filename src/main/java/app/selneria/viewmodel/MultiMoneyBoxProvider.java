package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;

import app.coffee.SelneRiaRepository;
import w5.a_2;
import x5.k_2;

/**
 * Single shared instance that returns the repository's money box LiveData as is, without
 * transformation.
 */
final class MultiMoneyBoxProvider extends k_2<LiveData<MultiMoneyBox>> implements a_2<LiveData<MultiMoneyBox>> {
    public static final MultiMoneyBoxProvider INSTANCE = new MultiMoneyBoxProvider();

    MultiMoneyBoxProvider() {
        super(0);
    }

    @Override
    public final LiveData<MultiMoneyBox> g() {
        return SelneRiaRepository.INSTANCE.getMultiMoneyBoxLive();
    }
}
