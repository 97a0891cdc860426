/*
 * Polls the client's payment status and saves each result to SelneRiaRepository; errors are only
 * logged. The interval defaults to one minute and can be changed at runtime through
 * setSleepTimeMillis, for example to the 15-second NOT_PAID_SLEEP_TIME_MILLIS.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import callbacks.ResultCallback;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;

import app.api.SelneRiaEngine;
import app.coffee.SelneRiaRepository;

public class PaymentStatusService extends BaseDataService {
	public static final long DEFAULT_SLEEP_TIME_MILLIS = 60000;
	public static final long NOT_PAID_SLEEP_TIME_MILLIS = 15000;

	private long sleepTime = DEFAULT_SLEEP_TIME_MILLIS;

	/**
	 * getSleepTimeMillis returns this value; it is not validated.
	 */
	public void setSleepTimeMillis(long sleepTime) {
		this.sleepTime = sleepTime;
	}

	protected void singleIterationCode(int iteration) {
		long startTime = System.currentTimeMillis();

		SelneRiaEngine.getClientPaymentStatusDirect(new ResultCallback<ClientPaymentStatusData>() {
			@Override
			public void onComplete() {

			}

			@Override
			public void onSuccess(ClientPaymentStatusData result) {
				SelneRiaRepository.INSTANCE.savePaymentStatus(result);
			}

			@Override
			public void onError(int errorCode) {
				log.info("Error in paymentStatusDataLoop, error code: " + errorCode);
			}
		});

		long duration = System.currentTimeMillis() - startTime;
		log.info("paymentStatusDataLoop sleeping... " + "Loading duration: " + (float) duration / 1000 + "s");
	}

	@Override
	protected long getSleepTimeMillis() {
		return sleepTime;
	}
}
