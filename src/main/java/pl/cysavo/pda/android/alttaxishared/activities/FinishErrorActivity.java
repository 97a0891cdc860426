/*
 * Configures the shared stop-usage screen for finishing with an error: it supplies its own button,
 * title and header strings, uses the StopUsage problem set, and decides whether to finish by
 * passing the application's refund setting to isValidForFinishRent.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.base2.BaseApplication;
import app.rental.ui.StopUsageActivity;

import app.res.StringIds;

import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;

public class FinishErrorActivity extends StopUsageActivity {
    @Override
    protected String getPrimaryButtonText() {
        return getString(StringIds.finish_error_button);
    }

    @Override
    protected String getTitleText() {
        return getString(StringIds.finish_error_title);
    }

    @Override
    protected StopUsageProblems.States getStopUsageStates() {
        return StopUsageProblems.States.StopUsage;
    }

    @Override
    protected String getHeaderText() {
        return getString(StringIds.finish_error_header);
    }

    @Override
    protected boolean shouldFinish(ObjInputStateData data) {
        // Whether refunds are allowed is read from the application on each call, not cached.
        return data.isValidForFinishRent(BaseApplication.getInstance2().allowsRefund());
    }
}
