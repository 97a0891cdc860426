/*
 * Rent-flow controller variant whose only change is reporting rent-only mode as true; the activity
 * and flow presenter go straight to the superclass.
 */
package app.rental.ui2;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;

public class SimpleServicePresenter extends RentFlowController {
    public SimpleServicePresenter(BaseTaxiActivity baseTaxiActivity, RentFlowController.RentFlowPresenter rentFlowPresenter) {
        super(baseTaxiActivity, rentFlowPresenter);
    }

    @Override
    protected boolean isRentOnly() {
        return true;
    }
}
