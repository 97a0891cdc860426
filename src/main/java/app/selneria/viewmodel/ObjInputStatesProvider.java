/*
 * Supplies the repository singleton's object input-state LiveData as a zero-argument function,
 * deferring the lookup until the view model's getter is first read.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.shared.data.ObjInputStateData;

import app.coffee.SelneRiaRepository;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ObjInputStatesProvider extends Lambda<LiveData<List<ObjInputStateData>>> implements Function0<LiveData<List<ObjInputStateData>>> {
    public static final ObjInputStatesProvider INSTANCE = new ObjInputStatesProvider();

    ObjInputStatesProvider() {
        // Arity 0 matches the argument-free invoke required by Function0.
        super(0);
    }

    @Override
    public final LiveData<List<ObjInputStateData>> invoke() {
        return SelneRiaRepository.INSTANCE.getObjInputStateDataLive();
    }
}
