/*
 * A rent-flow controller whose only change from its parent is that it reports multi-rent mode as
 * on.
 */
package app.rental.ui2;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;

public class SimpleObjController extends RentFlowController {


    public SimpleObjController(BaseTaxiActivity activity, RentFlowPresenter view) {
        super(activity, view);
    }

    @Override
    protected boolean isMultiRent() {
        return true;
    }
}
