/*
 * Shows a dialog with a single-line field above a field at least three lines tall, both built in
 * code. Text can be set before or after the views exist: each setter stores it and also writes it
 * into its field if the field is already built. onContentViewCreated copies the stored texts into
 * the fields. Each getter reads the live field once it exists, otherwise the stored text.
 */
package app.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.async.BaseDialogFragment;
import app.res.StringIds;

/**
 * Two text fields: the first holds the contact details (the company), the second the reason (several lines).
 * The texts set before showing are the fields' starting contents.
 */
public class TextPairFormFragment extends BaseDialogFragment {
    private String firstText;
    private String secondText;
    private EditText firstEdit;
    private EditText secondEdit;

    public static TextPairFormFragment newInstance() {
        return new TextPairFormFragment();
    }

    /**
     * Before inflateContent runs, only the stored copy changes; onContentViewCreated applies it
     * later.
     */
    public void setFirstText(String text) {
        firstText = text;
        if (firstEdit != null)
            firstEdit.setText(text);
    }

    public void setSecondText(String text) {
        secondText = text;
        if (secondEdit != null)
            secondEdit.setText(text);
    }

    /**
     * Before the view is built this returns whatever setSecondText last stored, possibly null.
     */
    public String getReason() {
        return secondEdit != null ? secondEdit.getText().toString() : secondText;
    }

    public String getContactInfo() {
        return firstEdit != null ? firstEdit.getText().toString() : firstText;
    }

    @Override
    protected int getContentLayoutId() {
        // 0 is not a valid Android resource id; the views come from inflateContent instead.
        return 0;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup contentContainer) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        firstEdit = new EditText(inflater.getContext());
        firstEdit.setSingleLine(true);
        layout.addView(firstEdit);
        secondEdit = new EditText(inflater.getContext());
        secondEdit.setMinLines(3);
        layout.addView(secondEdit);
        contentContainer.addView(layout);
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        // Relies on inflateContent having already created both fields, or these calls throw
        // NullPointerException.
        firstEdit.setText(firstText);
        secondEdit.setText(secondText);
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
        return getString(StringIds.contactTitle);
    }
}
