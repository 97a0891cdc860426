/*
 * Completes the icon step for one icon id. On success the icon is decoded and cached, then the
 * parkings waiting for it are removed from the pending map and saved to SelneRiaRepository. If no
 * group is pending, for example because an earlier callback already handled it, only the icon is
 * cached.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;

import app.coffee.SelneRiaRepository;
import app.cache.PersistentCache;

public final class ParkingIconLoadCallback implements PersistentCache.Callback<String> {

	final ParkingDataService parkingDataService;

	final Long iconId;

	ParkingIconLoadCallback(ParkingDataService parkingDataService, Long l) {
		this.parkingDataService = parkingDataService;
		this.iconId = l;
	}

	@Override
	public void onSuccess(String base64Image) {

		this.parkingDataService.processBase64Image(this.iconId, base64Image);

		ParkingDataList list = parkingDataService.iconIdToLoad2ParkingData.get(iconId);

		if (list == null)
			return;

		parkingDataService.iconIdToLoad2ParkingData.remove(iconId);

		SelneRiaRepository.INSTANCE.saveParkingData(list);
	}

	@Override
	public void onError(Throwable e) {
		ParkingDataService.getServiceLog(parkingDataService).error(e.toString());
	}
}
