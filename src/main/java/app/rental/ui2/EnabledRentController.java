/*
 * Rent flow controller that changes one flag, reporting itself as rent-only; all other behaviour
 * comes from RentFlowController.
 */
package app.rental.ui2;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;

public class EnabledRentController extends RentFlowController {
    public EnabledRentController(BaseTaxiActivity activity, RentFlowController.RentFlowPresenter presenter) {
        super(activity, presenter);
    }

    @Override
    protected boolean isRentOnly() {
        return true;
    }
}
