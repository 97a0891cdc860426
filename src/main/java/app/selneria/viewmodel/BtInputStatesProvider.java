/*
 * Supplies the repository singleton's Bluetooth input-state LiveData as a zero-argument function,
 * so the view model's lazy holder fetches it only on first use.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.shared.data.BTInputStateData;

import app.coffee.SelneRiaRepository;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BtInputStatesProvider extends Lambda<LiveData<List<BTInputStateData>>> implements Function0<LiveData<List<BTInputStateData>>> {
    public static final BtInputStatesProvider INSTANCE = new BtInputStatesProvider();

    BtInputStatesProvider() {
        // Arity 0 tells the Kotlin Lambda base that invoke takes no arguments.
        super(0);
    }

    @Override
    public final LiveData<List<BTInputStateData>> invoke() {
        return SelneRiaRepository.INSTANCE.getBTInputStateDataLive();
    }
}
