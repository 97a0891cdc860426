/*
 * Sets the notification-aware controller to refresh automatically, use GPS and allow several
 * rentals, keeping all its command behaviour from the parent.
 */
package app.rental.ui2;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;

public class NotifyingRentController extends RentableObjController {

    @Override
    protected boolean isAutoRefresh(){
        return true;
    }

    @Override
    protected boolean isGpsEnabled() {
        return true;
    }

    public NotifyingRentController(BaseTaxiActivity activity, NotificationCallback view) {
        super(activity, view);
    }

    @Override
    protected boolean isMultiRent() {
        return true;
    }
}
