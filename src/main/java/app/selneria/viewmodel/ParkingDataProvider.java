/*
 * Hands the repository's parking data LiveData to the view model's lazy holder through an
 * argument-free invoke.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;

import app.coffee.SelneRiaRepository;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ParkingDataProvider extends Lambda<LiveData<ParkingDataList>> implements Function0<LiveData<ParkingDataList>> {
    public static final ParkingDataProvider INSTANCE = new ParkingDataProvider();

    ParkingDataProvider() {
        super(0);
    }

    @Override
    public final LiveData<ParkingDataList> invoke() {
        // Returned unchanged, so observers see exactly what the repository emits.
        return SelneRiaRepository.INSTANCE.getParkingDataLive();
    }
}
