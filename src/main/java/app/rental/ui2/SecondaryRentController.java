/*
 * Rent flow controller that turns on status tracking, reach reporting and details; all other
 * behaviour comes from RentFlowController.
 */
package app.rental.ui2;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;

public class SecondaryRentController extends RentFlowController {
    public SecondaryRentController(BaseTaxiActivity activity, RentFlowController.RentFlowPresenter presenter) {
        super(activity, presenter);
    }

    @Override
    protected boolean isStatusTracked() {
        return true;
    }

    @Override
    protected boolean isReachEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailsVisible() {
        return true;
    }
}
