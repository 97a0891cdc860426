/*
 * Collects a six-character authorization code and submits it with the deposit parameters passed in
 * by the caller. start packs MakeDepositParams into the intent, and setupContent reads them back.
 * setupContent also enables pay only for exactly six characters and wires a paste button fed from
 * the clipboard. Pressing pay writes the code into the params, and submitDeposit sends them
 * through SelneRiaEngine.makeDeposit. On success the params and the response go back with
 * RESULT_OK and the screen closes. onResume re-decides on every resume whether the paste button is
 * shown.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.api.SelneRiaEngine;
import callbacks.ResultCallback;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.rental.ui2.RentStateController;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.MakeDepositResponse;
import pl.cysavo.pda.android.alttaxishared.params.MakeDepositParams;
import pl.cysavo.tools.ui.ProgressLayout;

public class BlikActivity extends BaseTaxiActivity {

	/**
	 * The MAKE_DEPOSIT_PARAMS key is used for both the request and the returned result, so the
	 * caller reads both with one key.
	 */
	public static void start(Activity activity, int requestCode, MakeDepositParams paymentParams) {
		Intent intent = new Intent(activity, BlikActivity.class);
		intent.putExtra("MAKE_DEPOSIT_PARAMS", paymentParams);

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Sends the params, and on success returns them with the response as RESULT_OK. On error no
	 * result is set and the screen stays open, so the user can press pay again.
	 */
	private void submitDeposit(final MakeDepositParams depositParams) {

		showProgress();

		SelneRiaEngine.makeDeposit(depositParams, new ResultCallback<MakeDepositResponse>() {
			@Override
			public void onSuccess(MakeDepositResponse depositResponse) {
				Intent intent = new Intent();
				// Returns the field, which is the same object the pay button passed in as
				// depositParams, so it carries the entered code.
				intent.putExtra("MAKE_DEPOSIT_PARAMS", BlikActivity.this.depositParams);
				intent.putExtra("MAKE_DEPOSIT_RESPONSE", depositResponse);

				setResult(RESULT_OK, intent);

				supportFinishAfterTransition();
			}

			@Override
			public void onError(int errorMessageId) {
				// Errors go to showError and are not shown here.
				showError(errorMessageId);
			}

			@Override
			public void onFinished() {
				// Runs in onFinished so the progress from showProgress is hidden after both
				// success and error.
				hideProgress();
			}
		});
	}

	@Override
	protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaExtendedData, boolean initial) {

	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState);

		// Both the paste button and onResume read this; it is null until assigned here.
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		// The pay button mutates this object later, so the one returned to the caller carries the
		// entered code.
		depositParams = (MakeDepositParams) getIntent().getSerializableExtra("MAKE_DEPOSIT_PARAMS");

		setContentView(LayoutIds.blik);

		setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.blikTitle), null, getSecondaryIconRes(), true, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				supportFinishAfterTransition();
			}
		});

		codeField = (EditText) findViewById(ViewIds.codeField);
		codeField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked: any six characters, such as 123456 or abcdef, enable
				// pay, while five or seven disable it.
				payButton.setEnabled(s.toString().length() == 6);
			}
		});

		pasteButton = (Button) findViewById(ViewIds.pasteButton);
		pasteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Takes the first clip item and pastes its whole text; the watcher then enables
				// pay if that text is six characters long.
				ClipData primaryClip = clipboardManager.getPrimaryClip();

				ClipData.Item item = primaryClip.getItemAt(0);

				if (item.getText() != null) {
					codeField.setText(item.getText());
				}
			}
		});

		payButton = (Button) findViewById(ViewIds.payButton);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the code into the shared params object before sending it.
				depositParams.BlikAuthorizationCode = codeField.getText().toString();

				submitDeposit(depositParams);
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
		// Looked up by id on each call rather than cached in a field.
		return (ProgressLayout) findViewById(ViewIds.blikProgressLayout);
	}

	@Override
	protected boolean hasRecData() {
		return false;
	}

	@Nullable
	@Override
	protected RentStateController createRentController() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paste is shown only when the primary clip is plain text and its first item is exactly
		// six characters, such as a copied 123456. Empty, non-text or other-length clips hide it,
		// and the check runs on every resume so it reflects what was copied meanwhile.
		if (!clipboardManager.hasPrimaryClip()) {
			pasteButton.setVisibility(View.GONE);
		}
		else if (!(clipboardManager.getPrimaryClipDescription().hasMimeType("text/plain"))) {
			pasteButton.setVisibility(View.GONE);
		} else if (clipboardManager.getPrimaryClip().getItemAt(0).getText() != null && clipboardManager.getPrimaryClip().getItemAt(0).getText().length() == 6) {
			pasteButton.setVisibility(View.VISIBLE);
		} else {
			pasteButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Set in setupContent.
	 */
	private ClipboardManager clipboardManager = null;
	private EditText codeField;
	private Button pasteButton;
	private Button payButton;
	private MakeDepositParams depositParams;
}
