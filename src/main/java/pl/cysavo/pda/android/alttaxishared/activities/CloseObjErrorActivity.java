/*
 * Shows the error screen for when an object fails to close, reusing the shared stop-usage flow
 * with its own texts and the Stopover problem set; the flow finishes only once the object's input
 * state reports it is valid for closing.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.rental.ui.StopUsageActivity;

import pl.cysavo.pda.android.easyshare.R;

import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;

public class CloseObjErrorActivity extends StopUsageActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.err_close);
    }

    @Override
    protected String getPrimaryButtonText() {
        return getString(R.string.rent_close_qr);
    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.rent_close_err_msg);
    }

    @Override
    protected StopUsageProblems.States getStopUsageStates() {
        return StopUsageProblems.States.Stopover;
    }

    @Override
    protected boolean shouldFinish(ObjInputStateData data) {
        // Decides, for each input state the flow receives, whether to finish.
        return data.isValidForClose();
    }
}
