/*
 * Variant of RentFlowController whose only change is that isRentOnly returns true; the activity
 * and presenter pass straight to the superclass.
 */
package app.rental.ui2;

import androidx.annotation.NonNull;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;

public
class AltRentController extends RentFlowController {
    public
    AltRentController(@NonNull BaseTaxiActivity a,
    RentFlowPresenter s) {
        super(a, s);
    }

    @Override
    protected
    boolean isRentOnly() {
        return true;
    }
}
