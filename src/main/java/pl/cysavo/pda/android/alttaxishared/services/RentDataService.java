/*
 * Polls the user's current rents every 20 seconds, saves them to SelneRiaRepository, and passes
 * errors to the generic error handling. On the first iteration it first copies usage start times
 * from the notifier's recorded rent operations into stored rents with a matching shipment. Static
 * helpers post events that, in a running instance, trigger an immediate iteration or mark the next
 * error for saving.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import android.util.Log;

import com.google.common.eventbus.Subscribe;

import callbacks.ErrorCallback;
import callbacks.ResultCallback;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.servicecommunication.RentDataServiceReportErrorOnNextIterationData;
import pl.cysavo.pda.android.alttaxishared.data.servicecommunication.RentDataServiceRunIterationAsapData;
import pl.cysavo.pda.android.shared.services.EventBusService;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.coffee.SelneRiaRepository;

import rental.RentOperation;

public class RentDataService extends GenericDataService<RentDataList> {
	public static final long SLEEP_TIME_IN_MILLIS = 20000;

	@Subscribe
	public void runIterationAsap(RentDataServiceRunIterationAsapData event) {
		Log.i("RentDataService", "runIterationAsap - event received");
		runIterationAsap();
	}

	@Override
	protected long getSleepTimeMillis() {
		return SLEEP_TIME_IN_MILLIS;
	}

	@Override
	protected void getDataSync(int iteration, ErrorCallback errorCallback) {
		if (iteration == 0) {
			RentDataList currentRentDataList = SelneRiaRepository.INSTANCE.getCurrentRentDataSnapshot();

			if (BaseApplication.getInstance2().getNotifier() != null)
			{
				// The notifier is used only when the application has one; otherwise stored rents
				// are left unchanged.
				for (RentData rent : currentRentDataList)
				{
					RentOperation ro = BaseApplication.getInstance2().getNotifier().findRent(1, rent.ObjId);

					// The shipment id check keeps an operation recorded for another rent on the
					// same object from overwriting this rent's start time.
					if (ro != null && rent.ShipmentId == ro.rent.ShipmentId)
					{
						rent.UsageStartDateTime = ro.time;
						SelneRiaRepository.INSTANCE.updateCurrentRent(rent);
					}
				}
			}
		}
		// The flag is true only on the first iteration.
		SelneRiaEngine.getMyCurrentRentsOpt(iteration == 0, new ResultCallback<RentDataList>() {
			@Override
			public void onComplete() {

			}

			@Override
			public void onSuccess(RentDataList rentDataList) {
				SelneRiaRepository.INSTANCE.saveCurrentRents(rentDataList);
			}

			@Override
			public void onError(int errorCode) {
				errorCallback.onError(errorCode);
			}
		});
	}

	public static void RunIterationAsap() {
		Log.i("RentDataService", "runIterationAsap - request");
		EventBusService.postViaEventBus(new RentDataServiceRunIterationAsapData());
	}


	/**
	 * Posts an event whose handler calls reportNextError, so processError saves the next error.
	 */
	public static void ReportErrorOnNextIteration() {
		EventBusService.postViaEventBus(new RentDataServiceReportErrorOnNextIterationData());
	}

	@Subscribe
	public void reportErrorOnNextIteration(RentDataServiceReportErrorOnNextIterationData event) {
		reportNextError();
	}


	@Override
	protected boolean supportsEventBus()
	{
		return true;
	}
}
