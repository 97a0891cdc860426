/*
 * Starts or restarts the loop on each start command and stops it on destroy.
 */
package pl.cysavo.tools.services;

import android.content.Intent;
import android.util.Log;

public abstract class RestartableService extends LoopService {
	public static final String SHOULD_RESTART_KEY = "SHOULD_RESTART_KEY";

	protected void onStart() {
	}

	@Override
	public void onDestroy() {
		// Stopping first clears the thread fields, so LoopService.onDestroy then finds nothing
		// left to stop.
		stopThread();
		super.onDestroy();
	}

	protected void processError(int errorCode) {
		log.error("Error during loading data in service: " + this.getClass().getName() + " - , errorCode: " + errorCode);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(getTag(),"service onStartCommand");
		onStart();
		// A null intent or a missing extra forces a restart; only an explicit false reuses a
		// running thread.
		startThread(intent == null || intent.getBooleanExtra(SHOULD_RESTART_KEY, true));

		return super.onStartCommand(intent, flags, startId);
	}
}
