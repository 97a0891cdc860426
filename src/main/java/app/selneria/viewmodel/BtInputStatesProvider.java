package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.shared.data.BTInputStateData;

import app.coffee.SelneRiaRepository;
import w5.a_2;
import x5.k_2;

/**
 * Single shared instance that returns the repository's Bluetooth input state LiveData as is.
 */
final class BtInputStatesProvider extends k_2<LiveData<List<BTInputStateData>>> implements a_2<LiveData<List<BTInputStateData>>> {
    public static final BtInputStatesProvider INSTANCE = new BtInputStatesProvider();

    BtInputStatesProvider() {
        super(0);
    }

    @Override
    public final LiveData<List<BTInputStateData>> g() {
        return SelneRiaRepository.INSTANCE.getBTInputStateDataLive();
    }
}
