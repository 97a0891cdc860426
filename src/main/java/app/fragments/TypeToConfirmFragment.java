/*
 * Shows a dialog with a message and a single-line field, and keeps the positive button disabled
 * until the field holds the confirmation word. The word is read from string resources each time it
 * is needed. A text watcher rechecks the whole field after every edit, so deleting a character can
 * disable the button again.
 */
package app.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.async.BaseDialogFragment;
import app.res.StringIds;

/**
 * Confirms a grave action: the positive button is enabled only once the user has typed the
 * confirmation word (the "confirm" text), case aside.
 */
public class TypeToConfirmFragment extends BaseDialogFragment {
    private EditText confirmEdit;

    public static TypeToConfirmFragment newInstance() {
        return new TypeToConfirmFragment();
    }

    /**
     * Read on each call, so the message and each keystroke check use the current resource value.
     */
    private String getConfirmWord() {
        return getString(StringIds.confirm);
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup contentContainer) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(inflater.getContext());
        // The word is passed in parentheses as the format argument of the message resource.
        message.setText(getString(StringIds.confirmActionMessage, "(" + getConfirmWord() + ")"));
        layout.addView(message);
        confirmEdit = new EditText(inflater.getContext());
        confirmEdit.setSingleLine(true);
        layout.addView(confirmEdit);
        contentContainer.addView(layout);
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        // Starts disabled so an empty field cannot confirm; only the watcher below enables it.
        positiveButton.setEnabled(false);
        confirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both sides are trimmed and compared ignoring case; with a word of "yes", typing
                // " Yes " enables the button and "ye" disables it.
                positiveButton.setEnabled(s.toString().trim().equalsIgnoreCase(getConfirmWord().trim()));
            }
        });
    }

    @Override
    protected int getPositiveButtonText() {
        return StringIds.confirmActionPositive;
    }

    @Override
    protected int getNegativeButtonText() {
        return StringIds.dialogCancel;
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.confirmActionTitle);
    }
}
