/*
 * Builds, in code, a vertical layout holding a single-line auto-complete field and a single-line
 * e-mail field inside BaseDialogFragment's content area. Each setter stores its value and also
 * pushes it into the view when the view already exists. onContentViewCreated copies the stored
 * values into newly made views, so values set before or after the dialog is shown both reach the
 * screen. Getters read the live view when there is one.
 */
package app.fragments;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.async.BaseDialogFragment;
import app.res.StringIds;

/**
 * Asks for a company (primary, may be hidden) and a user e-mail (secondary). The texts may be set
 * before the dialog is shown; the getters return what is entered, or the preset text while the
 * dialog has no view.
 */
public class AutoCompleteFormFragment extends BaseDialogFragment {
    /**
     * Values from the setters; they are copied into the views in onContentViewCreated and are not
     * updated from typing.
     */
    private String primaryText;
    private String secondaryText;
    private boolean primaryVisible = true;
    private AutoCompleteTextView primaryEdit;
    private EditText secondaryEdit;

    public static AutoCompleteFormFragment newInstance() {
        return new AutoCompleteFormFragment();
    }

    public void setPrimaryText(String text) {
        primaryText = text;
        if (primaryEdit != null)
            primaryEdit.setText(text);
    }

    public String getPrimaryText() {
        // Entered text is trimmed, so "  a " gives "a"; the preset text is returned untrimmed and
        // may be null.
        return primaryEdit != null ? primaryEdit.getText().toString().trim() : primaryText;
    }

    public void setSecondaryText(String text) {
        secondaryText = text;
        if (secondaryEdit != null)
            secondaryEdit.setText(text);
    }

    public String getSecondaryText() {
        return secondaryEdit != null ? secondaryEdit.getText().toString().trim() : secondaryText;
    }

    public void setPrimaryVisible(boolean visible) {
        primaryVisible = visible;
        if (primaryEdit != null)
            primaryEdit.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getContentLayoutId() {
        // No layout id; the content is built in code in inflateContent.
        return 0;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup contentContainer) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        primaryEdit = new AutoCompleteTextView(inflater.getContext());
        primaryEdit.setSingleLine(true);
        layout.addView(primaryEdit);
        secondaryEdit = new EditText(inflater.getContext());
        secondaryEdit.setSingleLine(true);
        // Text class with the e-mail address variation, so the keyboard suited to e-mail addresses
        // is offered.
        secondaryEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(secondaryEdit);
        contentContainer.addView(layout);
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        // Applies values set before the views existed; a null text leaves the field empty.
        primaryEdit.setText(primaryText);
        primaryEdit.setVisibility(primaryVisible ? View.VISIBLE : View.GONE);
        secondaryEdit.setText(secondaryText);
    }

    @Override
    protected int getPositiveButtonText() {
        return StringIds.dialogConfirm;
    }

    @Override
    protected int getNegativeButtonText() {
        return StringIds.dialogCancel;
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.reset_password_title);
    }

    @Override
    protected boolean shouldAdjustSoftInput() {
        return true;
    }
}
