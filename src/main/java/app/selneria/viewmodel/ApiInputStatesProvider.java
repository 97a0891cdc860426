/*
 * Hands the repository singleton's API input-state LiveData to a lazy property in the view model,
 * asking the repository again on every invoke with no caching here.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.shared.data.ApiInputStateData;

import app.coffee.SelneRiaRepository;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ApiInputStatesProvider extends Lambda<LiveData<List<ApiInputStateData>>> implements Function0<LiveData<List<ApiInputStateData>>> {
    public static final ApiInputStatesProvider INSTANCE = new ApiInputStatesProvider();

    ApiInputStatesProvider() {
        // The 0 is the Kotlin Lambda arity, matching Function0's argument-free invoke.
        super(0);
    }

    @Override
    public final LiveData<List<ApiInputStateData>> invoke() {
        return SelneRiaRepository.INSTANCE.getApiInputStateDataLive();
    }
}
