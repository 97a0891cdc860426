/*
 * Base for background polling data services. It answers binds with the shared dataServiceBinder
 * and logs errors together with their readable text. It also requires DataEngine to be initialized
 * before any iteration runs. onStart, reportNextError and supportsEventBus are empty or false
 * defaults that subclasses override.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import pl.cysavo.pda.android.shared.services.EventBusService;

import app.dataengine.DataEngine;
import app.errors.ErrorHelper;

public abstract class BaseDataService extends EventBusService {
	public static final String SHOULD_RESTART_KEY = "SHOULD_RESTART_KEY";

	protected Handler handler = new Handler();

	@Override
	protected void onStart() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		log.info(getTag() + "service  onBind");
		Log.i(getTag(), "service onBind");
		return dataServiceBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		log.info(getTag() + "service  onUnbind");
		Log.i(getTag(), "service  onUnbind");
		// Returning true asks Android to call onRebind when clients bind again later.
		return true;
	}

	protected void processError(int errorCode) {
		// ErrorHelper maps the code to a string resource, so the log line carries both the message
		// text and the numeric code.
		log.error("Error during loading data in service: " + this.getClass().getName() + " - " + getString(ErrorHelper.getErrorTextId(errorCode)) + ", errorCode: " + errorCode);
	}

	@Override
	protected boolean canRunIteration(int iteration) {
		return super.canRunIteration(iteration) && DataEngine.isInitialized();
	}

	protected void reportNextError() {
	}

	protected boolean supportsEventBus() {
		return false;
	}
}
