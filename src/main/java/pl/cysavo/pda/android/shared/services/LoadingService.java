/*
 * Abstract base for event-bus services that load data. Each iteration runs only while the parent's
 * check passes and SessionManager reports a logged-in session. onStart does nothing. Errors are
 * only logged, with the concrete class name and the error code.
 */
package pl.cysavo.pda.android.shared.services;

import app.beacons.SessionManager;

public abstract class LoadingService extends EventBusService {

    public static final String SHOULD_RESTART_KEY = "SHOULD_RESTART_KEY";

    @Override
    protected void onStart() {

    }

    @Override
    protected boolean canRunIteration(int iteration) {
        return super.canRunIteration(iteration) && SessionManager.getInstance().isLoggedIn();
    }

    @Override
    protected void processError(int ErrorCode) {
        log.error("Error during loading data in service: " + this.getClass().getName() + " - " + ", errorCode: "
                + ErrorCode);
    }
}
