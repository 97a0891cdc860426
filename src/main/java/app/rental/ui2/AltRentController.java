package app.rental.ui2;

import androidx.annotation.NonNull;

import app.base3.BaseActivity;

public
class AltRentController extends RentFlowController {
    public
    AltRentController(@NonNull BaseActivity a,
    RentFlowPresenter s) {
        super(a, s);
    }

    /**
     * Adds ObjInputStateDataService to the observed services.
     */
    @Override
    protected
    boolean isRentOnly() {
        return true;
    }
}
