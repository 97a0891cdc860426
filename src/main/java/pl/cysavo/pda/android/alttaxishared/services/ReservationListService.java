/*
 * Polls reservations for a one-week window starting now, every 30 seconds. Each list is saved to
 * SelneRiaRepository, and errors go to the generic error handling.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import callbacks.ErrorCallback;
import callbacks.ResultCallback;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.garbevio.m.comboclientmobile.model.DateRange;

import app.api.SelneRiaEngine;
import app.coffee.SelneRiaRepository;

public class ReservationListService extends GenericDataService<ReservationList> {
	public static final long SLEEP_TIME_IN_MILLIS = 30000;

	@Override
	protected long getSleepTimeMillis() {
		return SLEEP_TIME_IN_MILLIS;
	}

	@Override
	protected void getDataSync(int iteration, ErrorCallback errorCallback) {
		// The window is recomputed on every iteration, so it moves with the clock. For example, a
		// poll on a Monday at noon covers up to the next Monday at noon.
		DateTime startTime = DateTime.now();
		DateTime endTime = DateTime.now().plusWeeks(1);
		DateRange dateRange = new DateRange(startTime, endTime);

		SelneRiaEngine.getReservations(dateRange, new ResultCallback<ReservationList>() {
			@Override
			public void onComplete() {

			}

			@Override
			public void onSuccess(ReservationList reservationList) {
				SelneRiaRepository.INSTANCE.saveReservations(reservationList);
			}

			@Override
			public void onError(int errorCode) {
				errorCallback.onError(errorCode);
			}
		});
	}
}
