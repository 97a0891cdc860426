/*
 * A rent-flow controller whose only change from its parent is that it reports rent-only mode as
 * on.
 */
package app.rental.ui2;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;

public class SimpleRentController extends RentFlowController{

    public SimpleRentController(BaseTaxiActivity activity, RentFlowPresenter view) {
        super(activity, view);
    }

    @Override
    protected boolean isRentOnly() {
        return true;
    }
}
