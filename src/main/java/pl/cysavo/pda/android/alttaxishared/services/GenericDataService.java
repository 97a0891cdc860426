/*
 * Template for services that poll one data set. Each iteration times the subclass's getDataSync,
 * sends every reported error code through processError, and logs how long the call took. An error
 * is also saved to SelneRiaRepository, but only if reportNextError was called since the last save,
 * so one request saves at most one error.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import android.util.Log;

import callbacks.ErrorCallback;

import pl.cysavo.pda.android.alttaxishared.data.ErrorData;

import app.coffee.SelneRiaRepository;
import app.api.SelneRiaEngine;

public abstract class GenericDataService<T> extends BaseDataService {

	private boolean reportNextError = false;

	protected abstract void getDataSync(int iteration, ErrorCallback errorCallback);
	protected long getSleepTimeMillis() {  return 10000; }

	@Override
	protected void processError(int errorCode) {
		super.processError(errorCode);

		if (reportNextError)
		{
			SelneRiaRepository.INSTANCE.saveErrorData(new ErrorData(errorCode));
			reportNextError = false;
		}
	}

	@Override
	protected final void singleIterationCode(int iteration) {
		long startTime = System.currentTimeMillis();

		getDataSync(iteration, new ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                processError(errorCode);
            }
        });

		long duration = System.currentTimeMillis() - startTime;
		Log.i(this.getTag(), "Iteration finished, duration: " + (float)duration/1000 + "s");
		log.info(this.getTag() + " sleeping... " + "Loading duration: " + (float) duration / 1000 + "s");
	}

	@Override
	protected boolean canRunIteration(int iteration) {
		// Depends only on user data being present; the inherited checks, including DataEngine
		// initialization, are not consulted here.
		return SelneRiaEngine.hasUserData();
	}

	@Override
	protected void reportNextError() {
		reportNextError = true;
	}
}
