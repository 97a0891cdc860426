/*
 * Configures a stop-usage screen for the cancel-reservation problem state, supplying its title,
 * header and button texts. shouldFinish allows finishing only when the object's input state passes
 * isValidForFinishRent, with the application's refund setting passed in.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.base2.BaseApplication;
import app.res.StringIds;
import app.rental.ui.StopUsageActivity;

import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;

public class CancelErrorActivity extends StopUsageActivity {
	@Override
	protected String getPrimaryButtonText() {
		return getString(StringIds.cancelErrorButton);
	}

	@Override
	protected String getTitleText() {
		return getString(StringIds.cancelErrorTitle);
	}

	@Override
	protected StopUsageProblems.States getStopUsageStates() {
		return StopUsageProblems.States.CancelReservation;
	}

	@Override
	protected String getHeaderText() {
		return getString(StringIds.cancelHeaderText);
	}

	@Override
	protected boolean shouldFinish(ObjInputStateData objDataExtended) {
		return objDataExtended.isValidForFinishRent(BaseApplication.getInstance2().allowsRefund());
	}
}
