package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ErrorData;

import app.coffee.SelneRiaRepository;
import w5.a_2;
import x5.k_2;

/**
 * Single shared instance that exposes the repository's error LiveData directly, without mapping.
 */
final class ErrorProvider extends k_2<LiveData<ErrorData>> implements a_2<LiveData<ErrorData>> {
    public static final ErrorProvider INSTANCE = new ErrorProvider();

    ErrorProvider() {
        super(0);
    }

    @Override
    public final LiveData<ErrorData> g() {
        return SelneRiaRepository.INSTANCE.getErrorDataLive();
    }
}
