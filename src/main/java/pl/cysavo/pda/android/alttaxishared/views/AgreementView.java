/*
 * Builds a vertical pair of a check box and a hidden hint, then binds an Agreement to it. The
 * accepted state lives only in the check box, and validate weighs it against the agreement's
 * Required flag. setAgreement must be called before validate, because validate reads the stored
 * agreement.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.StringIds;

import pl.cysavo.pda.android.alttaxishared.data.Agreement;

/**
 * One agreement of RegistrationTermsOfUseView: a check box with the agreement's text, and a hint
 * shown when a required agreement is left unchecked.
 */
public class AgreementView extends LinearLayout
{
    private final CheckBox checkBox;
    private final TextView requiredHint;
    private Agreement agreement;

    public AgreementView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        checkBox = new CheckBox(context);
        // Without LinkMovementMethod, links in the HTML text would be shown but would not respond
        // to taps.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
        requiredHint = new TextView(context);
        requiredHint.setText(StringIds.approval_required_hint);
        // Hidden at first; only validate(true) can show it.
        requiredHint.setVisibility(GONE);
        addView(checkBox);
        addView(requiredHint);
    }

    public void setAgreement(Agreement agreement)
    {
        this.agreement = agreement;
        // A null Text clears the label instead of reaching Html.fromHtml; this two-argument
        // fromHtml needs API 24.
        checkBox.setText(agreement.Text != null ? Html.fromHtml(agreement.Text, Html.FROM_HTML_MODE_COMPACT) : null);
    }

    public Agreement getAgreement()
    {
        return agreement;
    }

    public void setAccepted(boolean accepted)
    {
        checkBox.setChecked(accepted);
    }

    public boolean isAccepted()
    {
        return checkBox.isChecked();
    }

    public void setOnCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener)
    {
        checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * A required agreement is valid only when checked. With showHint the hint follows the result.
     */
    public boolean validate(boolean showHint)
    {
        // Throws NullPointerException if no agreement has been set yet.
        boolean valid = !agreement.Required || checkBox.isChecked();
        // With showHint false the hint keeps its current visibility, so a hint that is shown stays
        // until validate(true) passes.
        if (showHint)
            requiredHint.setVisibility(valid ? GONE : VISIBLE);
        return valid;
    }
}
