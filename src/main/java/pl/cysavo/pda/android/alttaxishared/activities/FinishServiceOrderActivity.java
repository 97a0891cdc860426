/*
 * Finishes a service order. A click on the action copies the activate checkbox into the order and
 * asks the rent controller to confirm it. On success a toast is shown, RESULT_OK is set, the
 * screen closes and the rent summary opens with request code 4. Errors are ignored. The remaining
 * overrides set the base screen's texts and damage sections.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.widget.CheckBox;
import android.widget.Toast;

import app.rental.ui2.BaseController;

import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.data.RentData;

public class FinishServiceOrderActivity extends AbstractServiceOrderActivity
{
	@Override
	protected void onActionClick()
	{
		// The checkbox is read at click time, so the last state the user chose goes with the
		// order.
		CheckBox checkBox = findViewById(ViewIds.activate_object);
		order.setActivate(checkBox.isChecked());
		getRentController().confirmStartOrder(order, rentData, new BaseController.SuccessCallback<RentData>()
		{
			@Override
			public void onSuccess(RentData rent)
			{
				Toast.makeText(FinishServiceOrderActivity.this, StringIds.string_order2_service_finished_msg, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				supportFinishAfterTransition();
				// The summary gets the order's own object and no master object; the rent data is
				// the activity's field, not the callback's result.
				RentSummaryActivity.start(FinishServiceOrderActivity.this, 4, rentData, order.getObj(), null, null, null, false, false, false, false);
			}

			@Override
			public void onError(int errorCode)
			{
				// no-op
			}
		});
	}

	@Override
	protected int getActionTextRes()
	{
		return StringIds.string_order2_finish;
	}

	@Override
	protected int getSubtitleRes()
	{
		return StringIds.string_order2_finish_subtitle;
	}

	@Override
	protected int getTitleRes()
	{
		return StringIds.string_order2_finish_title;
	}

	@Override
	protected boolean isInactiveVisible()
	{
		return true;
	}

	@Override
	protected boolean hasDamageInfo()
	{
		return true;
	}

	@Override
	protected boolean supportsKnownDamages()
	{
		return false;
	}

	@Override
	protected boolean showKnownDamagesSection()
	{
		return true;
	}
}
