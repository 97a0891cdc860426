/*
 * Dialog with one editable key field, prefilled from the default shared preferences. The base
 * dialog takes its layout, title and positive-button text from the overridden getters, and callers
 * read the edited text with getKey.
 */
package app.carcontrol.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import app.async.BaseDialogFragment;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class EncryptionKeyFragment extends BaseDialogFragment {
	private EditText keyInput = null;

	@Override
	protected void onContentViewCreated(View contentView) {
		keyInput = contentView.findViewById(ViewIds.keyInputId);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contentView.getContext());
		// The field is empty when nothing is stored under that key. This class reads the
		// preference but never writes it.
		keyInput.setText(preferences.getString("BluetoothDiagnosticSettingsFragment_enc_key_text", ""));
	}

	public static EncryptionKeyFragment newInstance() {
		return new EncryptionKeyFragment();
	}

	@Override
	protected int getContentLayoutId() {
		return LayoutIds.encryptionKeyLayoutId;
	}

	@Override
	protected int getPositiveButtonText() {
		return StringIds.positiveButtonTextId;
	}

	@Override
	protected String getTitle() {
		return getString(StringIds.titleId);
	}

	/**
	 * Works only after onContentViewCreated has set keyInput.
	 */
	public String getKey() {
		return keyInput.getText().toString();
	}
}
