/*
 * Drives the end of a rent after the object-state questionnaire. A submit either confirms
 * stop-usage straight away or first fetches the rent's bonuses. If the first bonus is a survey, a
 * confirm dialog can open it in a web view. When the survey returns, onActivityResult may use the
 * bonus and then confirm stop-usage, or it opens the rent summary. rentFinished and selectedBonus
 * survive recreation through the saved instance state. Pending rent backups are cleared whenever
 * the app is online.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.ArrayList;

import dialogs.DialogHelper;

import app.api.SelneRiaEngine;

import app.base2.BaseApplication;

import app.beacon.scan.AccessPolicy;

import app.errors.ClientObjTextHelper;
import app.errors.ErrorHelper;
import app.errors.FormResponseFilter;
import app.errors.NotificationHelper;
import app.errors.OfficeFormsFilter;

import app.rental.ui2.BaseController;
import app.rental.ui2.EnabledRentController;
import app.rental.ui2.RentFlowController;

import res.ArrayIds;
import app.res.StringIds;
import res.StyleIds;

import callbacks.ResultCallback;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientBonusData;
import pl.cysavo.pda.android.alttaxishared.data.ClientBonusDataList;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.params.UseBonusParams;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.network.NetworkHelper;

import rental.RentOperation;

public class FinishRentActivity extends ObjStateQuestionnaireActivity
{
	/**
	 * Set true when the rent summary is opened or a retry is requested, and false on cancel. It is
	 * saved under IS_RENT_FINISHED and restored in setupContent.
	 */
	protected boolean rentFinished = false;
	/**
	 * The survey bonus the user agreed to fill. It is read when the survey returns (request 1101)
	 * and by useBonusAndFinish, and it is saved so it outlives recreation while the web view is on
	 * top.
	 */
	protected ClientBonusData selectedBonus = null;

	@Override
	public View getPhotoAnchor()
	{
		return getProgressLayout();
	}

	@Override
	protected void setupContent(Bundle savedInstanceState)
	{
		super.setupContent(savedInstanceState);
		if (savedInstanceState != null)
		{
			rentFinished = savedInstanceState.getBoolean("IS_RENT_FINISHED");
			selectedBonus = (ClientBonusData) savedInstanceState.getSerializable("SELECTED_BONUS_KEY");
		}
		// The beacon codes from the launching intent are handed to the controller on every
		// creation, restored or not.
		ArrayList<String> selectedCodes = (ArrayList<String>) getIntent().getSerializableExtra("LAST_FOUND_BEACONS_KEY");
		getRentController().setSelectedObjIds(selectedCodes);
	}

	@Override
	protected RentFlowController createRentController()
	{
		return new EnabledRentController(this, this);
	}

	@Override
	protected String getSubmitText(boolean stopUsage)
	{
		return stopUsage ? getString(StringIds.string_finish_rent_stop_usage) : getString(StringIds.string_finish_rent);
	}

	@Override
	protected String getToolbarTitle()
	{
		// In stop-start mode, a private rent gets the trip-finish title and any other rent gets
		// the usage-finish title. Outside stop-start mode the rent-finish title is used.
		return getString(isStopStart ? (rentData.isPrivate()
				? StringIds.string_rent_confirm_trip_finish_title : StringIds.string_rent_confirm_usage_finish_title)
				: StringIds.string_rent_confirm_rent_finish_title);
	}

	@Override
	protected String getSummaryText(ClientObjDataExtended obj)
	{
		String objLabel = ClientObjTextHelper.getClientObjLabel(this, obj, 1, true, false);
		return getString(StringIds.string_confirm_stop_usage_text, objLabel);
	}

	@Override
	protected boolean isRentStart()
	{
		return false;
	}

	@Override
	protected boolean isDataEditable()
	{
		return true;
	}

	@Override
	protected void cancelOrFinish()
	{
		rentFinished = false;
		finishWithResult(RESULT_CANCELED);
	}

	@Override
	protected void submitObjState(ObjStateData objStateData, boolean forCarFinish)
	{
		// With forCarFinish, stop-usage is confirmed at once. Otherwise bonuses are checked first,
		// with stopUsage=true, so that the no-survey path still ends in a stop-usage confirm.
		if (forCarFinish)
		{
			getRentController().confirmStopUsage(selectedObj, rentData, objStateData, true, false, new RentDataCallback(true));
		}
		else
		{
			loadCurrentBonus(true);
		}
	}

	@Override
	protected void onRentRetry()
	{
		rentFinished = true;
		finishWithResult(RESULT_CANCELED);
	}

	@Override
	protected void onRentUpdated(RentData rent, boolean finished)
	{
		// A rent that is not yet finished checks bonuses with stopUsage=false, so the no-survey
		// path opens the rent summary instead of confirming again.
		if (finished)
		{
			finishWithResult(RESULT_OK);
		}
		else
		{
			loadCurrentBonus(false);
		}
	}

	private void loadCurrentBonus(final boolean stopUsage)
	{
		// The progress shown here is hidden in onComplete, whatever the outcome.
		showProgress();
		SelneRiaEngine.getBonus(rentData.ShipmentId, new ResultCallback<ClientBonusDataList>()
		{
			@Override
			public void onError(int errorCode)
			{
				logger.warn("Error in getCurrentBonusData, errorCode: " + errorCode);
				// A failed fetch is treated like an empty list (null), so the flow goes on instead
				// of stalling. The isFinishing checks skip UI work once the activity is closing.
				if (!isFinishing())
				{
					handleBonusList(null, stopUsage);
				}
			}

			@Override
			public void onSuccess(ClientBonusDataList bonusDataList)
			{
				if (!isFinishing())
				{
					handleBonusList(bonusDataList, stopUsage);
				}
			}

			@Override
			public void onComplete()
			{
				hideProgress();
			}
		});
	}

	private void handleBonusList(final ClientBonusDataList bonuses, boolean stopUsage)
	{
		// Only the first bonus in the list is looked at, and only the survey type leads to the
		// dialog. A null list, an empty list or any other type goes straight to stop-usage or to
		// the summary, depending on stopUsage.
		if (bonuses != null && bonuses.size() > 0 && bonuses.get(0).Type == ClientBonusData.Types.Survey.getValue())
		{
			if (bonuses.get(0).Type == ClientBonusData.Types.Survey.getValue())
			{
				String[] surveyPromoMsgs = getResources().getStringArray(ArrayIds.survey_promo_messages);
				// The promo lines are joined with a blank line between each pair to form one
				// dialog message.
				String surveyPromoMsg = TextUtils.join("\n\n", surveyPromoMsgs);
				DialogHelper.showConfirmDialog(this, surveyPromoMsg, getString(StringIds.string_survey_to_fill),
						getString(StringIds.string_survey_to_fill_ok), getString(StringIds.string_survey_to_fill_cancel), new DialogHelper.DialogCallback()
				{
					@Override
					public void onPositive()
					{
						selectedBonus = bonuses.get(0);
						// With an invalid URL only a toast is shown. The flow stops there, and
						// selectedBonus stays set.
						if (URLUtil.isValidUrl(selectedBonus.Url))
						{
							logSurveyStarted(selectedBonus.Url);
							// Request code 1101 is matched in onActivityResult to handle the
							// survey's return.
							WebViewActivity.startForResult(FinishRentActivity.this, selectedBonus.Url,
									getString(StringIds.string_survey_to_fill_cancel),
									getString(StringIds.string_survey_details),
									1101, chooseBonusViewer(selectedBonus));
						}
						else
						{
							Toast.makeText(FinishRentActivity.this, getString(StringIds.string_finish_rent_invalid_url, selectedBonus.Url), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onNegative()
					{
						// Declining the survey takes the same path as having no survey bonus.
						if (stopUsage)
						{
							getRentController().confirmStopUsage(selectedObj, rentData, getObjStateData(),
									false, forceFinishDespiteGpsError, new RentDataCallback(false));
						}
						else
						{
							openRentSummary(rentData);
						}
					}
				});
			}
		}
		else if (stopUsage)
		{
			getRentController().confirmStopUsage(selectedObj, rentData, getObjStateData(),
					false, forceFinishDespiteGpsError, new RentDataCallback(false));
		}
		else
		{
			openRentSummary(rentData);
		}
	}

	private AccessPolicy chooseBonusViewer(ClientBonusData bonus)
	{
		// The viewer policy is picked by a substring of the survey URL. Any URL without that
		// substring gets FormResponseFilter.
		if (bonus.Url.contains("office.com"))
		{
			return new OfficeFormsFilter();
		}
		return new FormResponseFilter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 4 is the code openRentSummary uses, so a return from the summary finishes with
		// RESULT_OK whatever its result code.
		if (requestCode == 4)
		{
			finishWithResult(RESULT_OK);
		}
		else if (requestCode == 501)
		{
			// On OK the controller gets the returned beacon codes. The rent is finished only if
			// the force-finish flag is set, and the callback's stop-start flag comes from the
			// extras (default false). Any other result acts as Back.
			if (resultCode == RESULT_OK)
			{
				ArrayList<String> lastFoundBeaconCodes = (ArrayList<String>) data.getSerializableExtra("LAST_FOUND_BEACONS_KEY");
				getRentController().setSelectedObjIds(lastFoundBeaconCodes);
				boolean forceFinishRent = data.getBooleanExtra("FORCE_FINISH_KEY", false);
				if (forceFinishRent)
				{
					// force finish rent despite GPS status
					getRentController().finishRent(selectedObj, rentData, getObjStateData(), isStopStartMode(), forceFinishRent,
							forceFinishDespiteGpsError, new RentDataCallback(data.getBooleanExtra("IS_STOP_START_USAGE_KEY", false)));
				}
			}
			else
			{
				onBackPressed();
			}
		}
		else if (requestCode == 1101)
		{
			// When the survey came back OK with a bonus, an info dialog is shown first if a help
			// title exists, and a toast otherwise. A bonus in the DuringUsage rent state is used
			// before stop-usage is confirmed. Any other state opens the summary.
			if (resultCode == RESULT_OK && selectedBonus != null)
			{
				logSurveyFinished(selectedBonus.Url);
				if (BaseApplication.getInstance2().getHelpTitle() != null)
				{
					DialogHelper.showInfoDialog(this, getString(StringIds.string_survey_refund_infomsg),
							BaseApplication.getInstance2().getHelpTitle(), getString(StringIds.string_menu_settings_reset_ok),
							new DialogHelper.DialogCallback()
							{
								@Override
								public void onPositive()
								{
									if (selectedBonus.RentState == ClientBonusData.RentStates.DuringUsage.getValue())
									{
										useBonusAndFinish(selectedObj, rentData, isStopStartMode(), new FinishRentActivity.RentDataCallback(false));
									}
									else
									{
										openRentSummary(rentData);
									}
								}

								@Override
								public void onNegative()
								{
									// nothing to do
								}
							});
				}
				else
				{
					if (selectedBonus.RentState == ClientBonusData.RentStates.DuringUsage.getValue())
					{
						Toast.makeText(FinishRentActivity.this, StringIds.string_survey_refund_toast,
								Toast.LENGTH_LONG).show();
						useBonusAndFinish(selectedObj, rentData, isStopStartMode(), new FinishRentActivity.RentDataCallback(false));
					}
					else
					{
						openRentSummary(rentData);
					}
				}
			}
			else
			{
				// executed only when return from survey is not ok
				logSurveyCancelled(selectedBonus != null ? selectedBonus.Url : "?");
				// A cancelled or failed survey still confirms stop-usage. The log gets "?" when no
				// bonus was chosen.
				getRentController().confirmStopUsage(selectedObj, rentData, getObjStateData(), isStopStartMode(), forceFinishDespiteGpsError,
						new RentDataCallback(false));
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void openRentSummary(RentData rentData)
	{
		// The flag is set before the summary starts, so a later save records the rent as finished.
		// The last argument is true when the object has no corporate rent or the screen is not in
		// stop-start mode.
		rentFinished = true;
		changeTheme(StyleIds.SelneRiaCompactTheme, false, false);
		NotificationHelper.reset(FinishRentActivity.this);
		RentSummaryActivity.start(FinishRentActivity.this, 4, rentData, selectedObj,
				masterObj, null, null, false, true,
				false, !isObjectInUse() || !isStopStartMode());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("IS_RENT_FINISHED", rentFinished);
		outState.putSerializable("SELECTED_BONUS_KEY", selectedBonus);
	}

	@Override
	public void onOnlineConnectionStateChanged(boolean connected)
	{
		if (connected)
		{
			// Pending backups can be dropped once the connection returns, and also when data is
			// ready while online.
			clearPendingRentState();
		}
	}

	@Override
	protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean awayFromPointOfInterest)
	{
		super.onSelneRiaDataReady(data, awayFromPointOfInterest);
		if (NetworkHelper.IsOnline(this))
		{
			clearPendingRentState();
		}
	}

	private void clearPendingRentState()
	{
		// find backup in pending rent operations and remove if found
		if (BaseApplication.getInstance2().isPushEnabled())
		{
			// This runs only with push enabled. It looks up a pending operation of kind 1 for the
			// selected object and clears it by that rent's shipment id, and does nothing if none
			// is found.
			RentOperation rentOperation = BaseApplication.getInstance2().getNotifier()
					.findRent(1, selectedObj.getObjId());
			if (rentOperation != null)
			{
				BaseApplication.getInstance2().getNotifier().clearRent(1, rentOperation.rent.ShipmentId);
			}
		}
	}

	protected boolean isObjectInUse()
	{
		// The object counts as in use when the application holds a corporate rent for the rent's
		// object id.
		return BaseApplication.getInstance2().hasCorporateRentForObj(rentData.ObjId);
	}

	private void useBonusAndFinish(final ClientObjDataExtended selectedObj, final RentData rentData,
	                               final boolean stopStartMode, final BaseController.RentCallback rentDataCallback)
	{
		showProgress();
		// The request pairs the chosen bonus id with the rent's shipment id. The Boolean result is
		// not inspected, so any success goes on to stop-usage, with stopStartMode passed both as
		// the flag and to the callback. On error only the error is shown, and stop-usage is not
		// confirmed.
		UseBonusParams useBonusParams = new UseBonusParams(selectedBonus.Id, rentData.ShipmentId);
		SelneRiaEngine.useBonus(useBonusParams, new ResultCallback<Boolean>()
		{
			@Override
			public void onSuccess(Boolean bonusUsed)
			{
				getRentController().confirmStopUsage(selectedObj, rentData, getObjStateData(),
						stopStartMode, forceFinishDespiteGpsError, new RentDataCallback(stopStartMode));
			}

			@Override
			public void onError(int errorCode)
			{
				ErrorHelper.showError(FinishRentActivity.this, errorCode);
			}

			@Override
			public void onComplete()
			{
				hideProgress();
			}
		});
	}
}
