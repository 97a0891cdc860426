/*
 * Dialog that asks for a text value under a label, with a helper line below. Setters store
 * settings that are applied once, when the base dialog calls onContentViewCreated, so they must be
 * set before the dialog is shown. The positive button keeps the dialog open while the input layout
 * shows an error.
 */
package app.carcontrol.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import app.async.BaseDialogFragment;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class TextInputDialog extends BaseDialogFragment implements TextWatcher {
    private String label = null;
    /**
     * Zero keeps the input type from the layout; only positive values are applied.
     */
    private int inputType = 0;
    private int lines = 1;
    protected TextView messageView;
    protected TextInputLayout inputLayout;
    private String helperText = null;
    /**
     * Null means the default title string is used when the content view is created.
     */
    private String dialogTitle;
    protected EditText editText = null;
    protected TextView helperView = null;
    protected int positiveButtonText = StringIds.positiveButton;
    protected int negativeButtonText = StringIds.negativeButton;
    private String initialText;

    @Override
    protected void onContentViewCreated(View contentView) {
        if(dialogTitle == null)
            dialogTitle = getString(StringIds.inputDialogTitle);

        messageView = contentView.findViewById(ViewIds.inputLabel);
        messageView.setText(getLabel());
        editText = contentView.findViewById(ViewIds.inputEdit);
        editText.setLines(this.lines);
        if(getInputType() > 0)
            editText.setInputType(getInputType());
        // The watcher is attached before the initial text is set, so a subclass that overrides the
        // TextWatcher methods also sees the initial text.
        editText.addTextChangedListener(this);
        editText.setText(initialText);

        inputLayout =  contentView.findViewById(ViewIds.inputLayout);

        helperView = contentView.findViewById(ViewIds.inputHelper);
        helperView.setText(getHelperText());
    }

    public static TextInputDialog newInstance() {
        return new TextInputDialog();
    }

    @Override
    protected boolean shouldDismissOnButton(BaseDialogFragment.ButtonType type) {
        // Negative and other buttons follow the base rule. The positive button also requires that
        // no error is set on the input layout.
        return super.shouldDismissOnButton(type) && (type != ButtonType.Positive || inputLayout.getError() == null);
    }

    @Override
    protected int getContentLayoutId() {
        return LayoutIds.textInputDialog;
    }

    @Override
    protected int getNegativeButtonText() {
        return this.negativeButtonText;
    }

    @Override
    protected int getPositiveButtonText() {
        return this.positiveButtonText;
    }

    @Override
    protected String getTitle() {
        return this.dialogTitle;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Valid only after onContentViewCreated; before that editText is null and this throws
     * NullPointerException.
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public String getLabel() {
        return label;
    }

    public int getInputType() {
        return inputType;
    }

    public String getHelperText() {
        return helperText;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /**
     * Gives the same result as getInputText.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }
}
