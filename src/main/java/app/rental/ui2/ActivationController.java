package app.rental.ui2;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;

/**
 * Adds no behaviour of its own; all flags stay as RentStateController leaves them.
 */
public final class ActivationController extends RentStateController {

    /**
     * Constructs the controller.
     *
     * @param activity parent activity
     * @param listener reference to a view listener
     */
    public ActivationController(BaseTaxiActivity activity, BaseController.ControllerView listener) {
        super(activity, listener);
    }

}
