/*
 * Exposes the repository singleton's error LiveData as a zero-argument function used by the view
 * model's lazy error holder.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ErrorData;

import app.coffee.SelneRiaRepository;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ErrorProvider extends Lambda<LiveData<ErrorData>> implements Function0<LiveData<ErrorData>> {
    public static final ErrorProvider INSTANCE = new ErrorProvider();

    ErrorProvider() {
        super(0);
    }

    @Override
    public final LiveData<ErrorData> invoke() {
        return SelneRiaRepository.INSTANCE.getErrorDataLive();
    }
}
