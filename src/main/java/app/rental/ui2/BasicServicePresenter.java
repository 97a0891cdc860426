/*
 * Rent-state controller variant that always reports auto-refresh as on and allows returns whatever
 * the skipCheck flag says; the constructor passes the activity and view straight to the
 * superclass.
 */
package app.rental.ui2;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;

public class BasicServicePresenter extends RentStateController {
    public BasicServicePresenter(BaseTaxiActivity baseTaxiActivity, BaseController.ControllerView controllerView) {
        super(baseTaxiActivity, controllerView);
    }

    @Override
    protected boolean isAutoRefresh() {
        return true;
    }

    @Override
    protected boolean isReturnAllowed(boolean skipCheck) {
        return true;
    }
}
