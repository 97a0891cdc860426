package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;

import app.coffee.SelneRiaRepository;
import w5.a_2;
import x5.k_2;

/**
 * Single shared instance that returns the repository's parking data LiveData as is, without
 * transformation.
 */
final class ParkingDataProvider extends k_2<LiveData<ParkingDataList>> implements a_2<LiveData<ParkingDataList>> {
    public static final ParkingDataProvider INSTANCE = new ParkingDataProvider();

    ParkingDataProvider() {
        super(0);
    }

    @Override
    public final LiveData<ParkingDataList> g() {
        return SelneRiaRepository.INSTANCE.getParkingDataLive();
    }
}
