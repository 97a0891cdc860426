/*
 * A variant of the cancel screen for a consumed reservation: it swaps in its own title,
 * description, button text and result message, and uses an AltRentController. shouldForceCancel
 * returns true, so the base class's mask-path finish call is forced.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.res.StringIds;
import app.rental.ui2.AltRentController;
import app.rental.ui2.RentFlowController;

public class CancelConsumedReservationActivity extends CancelReservationActivity {

	@Override
	protected RentFlowController createRentController() {
		return new AltRentController(this, this);
	}

	@Override
	protected String getPrimaryButtonText() {
		return getString(StringIds.cancelConsumedButton);
	}

	@Override
	protected int getResultMessageId() {
		return StringIds.cancelConsumedResultMessage;
	}

	@Override
	protected CharSequence getDescription() {
		return getString(StringIds.cancelConsumedDescription);
	}

	@Override
	protected String getTitleText() {
		return getString(StringIds.cancelConsumedTitle);
	}

	@Override
	protected boolean shouldForceCancel() {
		return true;
	}

}
