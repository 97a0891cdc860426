/*
 * Confirms cancelling a reservation and reports the outcome to the launching activity. startCancel
 * adds rent and object extras through BaseTaxiActivity.putRentExtras. onSelneRiaDataReady sets the
 * toolbar, description and contact button, and fetches the cancellation cost, which is shown only
 * when positive. The primary button finishes a mask-based rent or checks the shipment flag,
 * returning RESULT_OK on success; the secondary and toolbar buttons return RESULT_CANCELED.
 * Subclasses change texts, result message and force flag through the protected getters.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import app.base2.BaseApplication;
import callbacks.ResultCallback;
import app.errors.ErrorHelper;
import app.errors.ClientObjTextHelper;
import formatting.NumberFormats;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.api.SelneRiaEngine;
import app.beacons.SessionManager;
import app.rental.ui2.BaseController;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.CostData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.ui.ProgressLayout;

public class CancelReservationActivity extends ControllerActivity {

	/**
	 * clazz lets subclasses reuse this launcher, and the empty bundle is passed as the start
	 * options.
	 */
	public static void startCancel(Activity source, Class<? extends CancelReservationActivity> clazz, int requestCode, RentData rentData, ClientObjDataExtended objData) {

		Bundle b = new Bundle();

		Intent intent = new Intent(source, clazz);
		BaseTaxiActivity.putRentExtras(intent, rentData, objData, null);

		source.startActivityForResult(intent, requestCode, b);
	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState);
		setContentView(LayoutIds.cancelReservation);
		MaterialButton primaryButton = (MaterialButton) findViewById(ViewIds.primaryButton);

		// Null keeps the layout's own label. getPrimaryButtonText is called twice, so an override
		// should return the same text each time.
		if (getPrimaryButtonText() != null) {
			primaryButton.setText(getPrimaryButtonText());
		}

		primaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// A rent by mask runs finishRentWithRetries with shouldForceCancel(); any other
				// rent only checks the shipment flag. In either path an error sets no result and
				// leaves the screen open.
				if (rentData.isRentByMask()) {
					getRentController().finishRentWithRetries(selectedObj, rentData, null, getResultMessageId(), shouldForceCancel(), false, new BaseController.SuccessCallback<RentData>() {
						@Override
						public void onSuccess(RentData response) {

							Intent intent = new Intent();
							setResult(RESULT_OK, intent);

							supportFinishAfterTransition();

						}

						@Override
						public void onError(int errorMessageId) {

						}
					});
				} else {
					getRentController().checkShipmentFlag(rentData.ShipmentId, new BaseController.SuccessCallback<Boolean>() {
						@Override
						public void onSuccess(Boolean response) {
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);

							supportFinishAfterTransition();
						}

						@Override
						public void onError(int errorMessageId) {

						}
					});
				}
			}
		});

		MaterialButton secondaryButton = (MaterialButton) findViewById(ViewIds.secondaryButton);

		if (getSecondaryButtonText() != null) {
			secondaryButton.setText(getSecondaryButtonText());
		}

		secondaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);

				supportFinishAfterTransition();
			}
		});

		costView = (TextView) findViewById(ViewIds.costView);
		contactButton = (Button) findViewById(ViewIds.contactButton);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK for request code 502 triggers a finish that is always forced (true, not
		// shouldForceCancel), followed by a toast with the result message. Any other result goes
		// to the parent class.
		if (resultCode == RESULT_OK && requestCode == 502) {
			getRentController().finishRentWithRetries(selectedObj, rentData, null, getResultMessageId(), true, false, new BaseController.SuccessCallback<RentData>() {
				@Override
				public void onSuccess(RentData response) {
					// The toast appears only while the screen is not already finishing.
					if (!isFinishing()) {
						Toast.makeText(getContext(), getResultMessageId(), Toast.LENGTH_SHORT).show();
					}

					Intent intent = new Intent();
					setResult(RESULT_OK, intent);

					supportFinishAfterTransition();
				}

				@Override
				public void onError(int errorMessageId) {

				}
			});
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaExtendedData, boolean initial) {
		// The toolbar's back control returns RESULT_CANCELED, the same as the secondary button.
		setupToolbarNoDrawer(ViewIds.toolbar, getTitleText(), selectedObj.ObjName, getPrimaryIconRes(), true, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);

				supportFinishAfterTransition();
			}
		});

		showProgress();

		SelneRiaEngine.getCostOfCancelingReservation(rentData.ShipmentId, new ResultCallback<CostData>() {
			@Override
			public void onSuccess(CostData costData) {
				// A response that arrives after the screen began finishing is ignored.
				if (isFinishing()) {
					return;
				}

				// Cost is divided by 100 before formatting, so a Cost of 1250 is formatted from
				// 12.5 and shown in bold after the cost label, followed by the currency unit. A
				// zero or negative cost hides the row.
				if (costData.Cost > 0) {
					String costString = getString(StringIds.costLabel) + " <b>" + NumberFormats.numberFormat.format(costData.Cost / 100.0) + " " + getString(StringIds.currencyUnit) + "</b>";

					// The flagged Html.fromHtml overload exists from API level N; older devices
					// use the single-argument form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						costView.setText(Html.fromHtml(costString, Html.FROM_HTML_MODE_COMPACT));
					} else {
						costView.setText(Html.fromHtml(costString));
					}

					costView.setVisibility(View.VISIBLE);
				} else {
					costView.setText(null);
					costView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(int errorMessageId) {
				// On error the cost row is hidden and ErrorHelper reports the message;
				// hideProgress still runs in onFinished.
				costView.setText(null);
				costView.setVisibility(View.GONE);

				ErrorHelper.showError(CancelReservationActivity.this, errorMessageId);
			}

			@Override
			public void onFinished() {
				hideProgress();
			}
		});

		TextView descView = (TextView) findViewById(ViewIds.description);
		// A subclass description wins when it is not null. Otherwise a formatted default with the
		// object's label is used, for example when getDescription keeps its null default.
		descView.setText(getDescription() != null ? getDescription() : getString(StringIds.descriptionFormat, ClientObjTextHelper.getClientObjLabel(this, selectedObj, 1, true, false)));

		contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends feedback tagged with the company and user name of the current
				// SessionManager user.
				BaseApplication.getInstance2().sendFeedback(CancelReservationActivity.this, SessionManager.getInstance().getUserData().CompanyName, SessionManager.getInstance().getUserData().UserName);
			}
		});
	}

	@Override
	protected boolean requiresLocation() {
		return false;
	}

	@Nullable
	@Override
	protected FrameLayout getLoadingParent() {
		return null;
	}

	@Override
	public ProgressLayout getProgressLayout() {
		return (ProgressLayout) findViewById(ViewIds.cancelProgressLayout);
	}

	@Override
	protected boolean hasRecData() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected CharSequence getDescription() {
		// A null default selects the formatted description built in onSelneRiaDataReady.
		return null;
	}

	protected int getResultMessageId() {
		return StringIds.cancelResultMessage;
	}

	@Override
	protected boolean isCarControlEnabled() {
		// Car control follows the application's booking setting.
		return BaseApplication.getInstance2().allowsBooking();
	}

	protected String getPrimaryButtonText() {
		// A null default keeps the layout's primary button label.
		return null;
	}

	protected String getSecondaryButtonText() {
		return null;
	}

	@Override
	protected boolean shouldShowFeedback() {
		return false;
	}

	protected String getTitleText() {
		return getString(StringIds.cancelHeaderText);
	}

	/**
	 * False by default, so only the primary button's mask path honours this flag; the 502 result
	 * path always forces.
	 */
	protected boolean shouldForceCancel() {
		return false;
	}

	/**
	 * Both are bound in setupContent. costView is updated by the cost callbacks, and contactButton
	 * gets its listener in onSelneRiaDataReady.
	 */
	private Button contactButton;
	private TextView costView;
}
