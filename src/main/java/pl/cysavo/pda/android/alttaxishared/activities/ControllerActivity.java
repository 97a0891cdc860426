/*
 * Supplies a RentFlowController as the rent controller, passing this activity for both constructor
 * arguments. The same activity is the RentableObjController notification callback, and its rent
 * status view is the inherited carControl connection.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import java.util.ArrayList;

import app.rental.ui2.RentFlowController;
import app.rental.ui2.RentableObjController;

import pl.cysavo.pda.android.shared.activities.BaseComboActivity;

public abstract class ControllerActivity extends BaseTaxiActivity implements RentableObjController.NotificationCallback {

    @Override
    protected void checkDistances(ArrayList<String> records, ArrayList<Integer> distances) {
        super.checkDistances(records, distances);
        // The base distance handling runs first. Then the checked record ids are handed to the
        // controller as its selected object ids.
        getRentController().setSelectedObjIds(records);
    }

    @Override
    protected RentFlowController createRentController() {
        return new RentFlowController(this, this);
    }

    @Override
    protected RentFlowController getRentController() {
        return (RentFlowController)super.getRentController();
    }

    @Override
    public BaseComboActivity.CarControlConnection getRentStatusView() {
        return carControl;
    }

}
