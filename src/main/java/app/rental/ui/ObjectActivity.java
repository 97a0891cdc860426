/*
 * Reads an integer object id from the launching intent, using -1 when none was passed, and keeps
 * it for subclasses through getObjectId. Also fixes the base taxi activity's switches: no rent
 * state controller, car control on, no location needed, hasRecData false, and loading shown in the
 * progress layout.
 */
package app.rental.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import app.rental.ui2.RentStateController;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.shared.activities.BaseComboActivity;

public abstract class ObjectActivity extends BaseTaxiActivity {

    /**
     * Holds -1 until setupContent has run, and also when the intent carried no id.
     */
    private int objectId = -1;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        this.objectId = getIntent().getIntExtra("OBJ_ID_KEY", -1);
    }

    protected final int getObjectId() {
        return objectId;
    }

    @Override
    protected RentStateController createRentController() {
        return null;
    }

    @Override
    protected boolean isCarControlEnabled() {
        return true;
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return getProgressLayout();
    }

    @Override
    public BaseComboActivity.CarControlConnection getRentStatusView() {
        return carControl;
    }
}
