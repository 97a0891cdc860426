/*
 * Binds a registration or profile form of Material text inputs, shows or hides fields according to
 * BaseApplication flags, copies RegisterData into the fields and back, and validates them when the
 * user presses done. Every watched edit refreshes the password strength bar and calls
 * notifyDataChanged. Setting data or leaving the company field can fetch an allowed-domain list
 * through SelneRiaEngine into companyList, and canSubmitOnDone will not pass under hasExtraFees
 * until that list has arrived. The submit button opens either a reset confirmation or a
 * PasswordChangeFragment. Every other method uses fields that are assigned only in bindViews, so
 * bindViews must run first.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import dialogs.DialogHelper;
import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.errors.ErrorHelper;
import app.fragments.PasswordChangeFragment;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import callbacks.ResultCallback;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData.DataType;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.garbevio.m.comboclientmobile.model.StringArrayList;

public class RegisterFormView2 extends RegisterFormView implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    private ViewGroup rootLayout;
    private TextInputLayout companyInput, nameInput, surnameInput, emailInput, phoneInput, peselInput;
    private TextInputLayout passwordInput, passwordConfirmInput;
    private PasswordStrengthSeekBar passwordStrengthBar;
    private TextView infoText;
    private MaterialButton submitButton;

    /**
     * Read only by canSubmitOnDone: when true, an empty password is reported as an error.
     */
    private boolean passwordRequired = false;
    /**
     * When true, name, surname, phone, PESEL and the info text are hidden, and their required
     * checks are skipped in canSubmitOnDone.
     */
    private boolean emailPasswordOnlyMode = false;

    /**
     * Stays null until the first successful getAllowedDomains call and is replaced by each later
     * success; canSubmitOnDone tests it for null and passes it to isAllowedDomain.
     */
    private StringArrayList companyList = null;

    /**
     * Kept so that setIsUpdateModeInner keeps the email input disabled even outside update mode.
     */
    private boolean forceDisableEmail = false;

    public RegisterFormView2(Context context) {
        super(context);
    }

    /**
     * Reports a change every time, whatever has been edited.
     */
    @Override
    public boolean isDataChanged() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.registerFormView;
    }

    @Override
    protected void bindViews(View contentView) {
        // Taken from this view rather than contentView, because phoneInput is later moved inside
        // this container.
        rootLayout = findViewById(ViewIds.registerFormContainer);
        companyInput = contentView.findViewById(ViewIds.registerCompanyInput);
        companyInput.getEditText().addTextChangedListener(this);
        // The company field is visible only when requiresAgeCheck holds, and canSubmitOnDone
        // requires it only while it is visible.
        companyInput.setVisibility(BaseApplication.getInstance2().requiresAgeCheck() ? View.VISIBLE : View.GONE);
        // Losing focus here triggers loadCompanyList through onFocusChange.
        companyInput.getEditText().setOnFocusChangeListener(this);

        nameInput = contentView.findViewById(ViewIds.registerNameInput);
        nameInput.getEditText().addTextChangedListener(this);
        surnameInput = contentView.findViewById(ViewIds.registerSurnameInput);
        surnameInput.getEditText().addTextChangedListener(this);

        emailInput = contentView.findViewById(ViewIds.registerEmailInput);
        emailInput.getEditText().addTextChangedListener(this);

        phoneInput = contentView.findViewById(ViewIds.registerPhoneInput);

        // With phone login the phone field becomes the container's first child and email is
        // labelled optional. The view is removed before it is re-added because Android refuses to
        // add a view that already has a parent.
        if (BaseApplication.getInstance2().allowsPhoneLogin())
        {
            rootLayout.removeView(phoneInput);
            rootLayout.addView(phoneInput, 0);
            emailInput.setHint(getContext().getString(StringIds.emailOptionalHint));
        }

        phoneInput.getEditText().addTextChangedListener(this);
        peselInput = contentView.findViewById(ViewIds.registerPeselInput);
        peselInput.setVisibility(BaseApplication.getInstance2().showsSplash() ? View.VISIBLE : View.GONE);
        peselInput.getEditText().addTextChangedListener(this);

        passwordInput = contentView.findViewById(ViewIds.registerPasswordInput);
        passwordInput.getEditText().addTextChangedListener(this);
        // No text watcher is added here, so typing in the confirm field neither notifies a change
        // nor updates the strength bar.
        passwordConfirmInput = contentView.findViewById(ViewIds.registerPasswordConfirmInput);

        passwordStrengthBar = contentView.findViewById(ViewIds.passwordStrengthBar);
        passwordStrengthBar.setVisibility(BaseApplication.getInstance2().usesFingerprint() ? View.GONE : View.VISIBLE);

        infoText = contentView.findViewById(ViewIds.loginHintText);

        // The privacy URL becomes the info text, and the text is hidden when the URL is empty.
        infoText.setText(BaseApplication.getInstance2().getPrivacyUrl());
        infoText.setVisibility(!TextUtils.isEmpty(BaseApplication.getInstance2().getPrivacyUrl()) ? View.VISIBLE: View.GONE);

        submitButton = contentView.findViewById(ViewIds.changePasswordButton);
        submitButton.setOnClickListener(this);

        // Applies the current mode. This also overrides the PESEL and info-text visibility set
        // above, using the same flags plus the mode.
        updateFieldVisibility(emailPasswordOnlyMode);
    }

    @Override
    public void setFormData(RegisterData data, Object additonalData) {
        super.setFormData(data, additonalData);

        // Each setText fires afterTextChanged, so notifyDataChanged runs once for each field
        // filled here.
        companyInput.getEditText().setText(data.CompanyName);
        nameInput.getEditText().setText(data.Name);
        surnameInput.getEditText().setText(data.Surname);
        phoneInput.getEditText().setText(data.Phone);
        emailInput.getEditText().setText(data.Email);
        peselInput.getEditText().setText(data.PESEL);

        // Runs after the company text is set, so the domain lookup uses the loaded company name.
        loadCompanyList();
    }

    @Override
    public void fillData(RegisterData data) {
        // Text fields are trimmed, but the password and PESEL are copied untrimmed. An empty
        // password leaves data.Password as it was, and PESEL is copied only when showsSplash
        // holds.
        data.CompanyName = companyInput.getEditText().getText().toString().trim();
        data.Name = nameInput.getEditText().getText().toString().trim();
        data.Surname = surnameInput.getEditText().getText().toString().trim();
        data.Phone = phoneInput.getEditText().getText().toString().trim();
        data.Email = emailInput.getEditText().getText().toString().trim();

        if (passwordInput.getEditText().getText().length() > 0) {
            data.Password = passwordInput.getEditText().getText().toString();
        }
        if (BaseApplication.getInstance2().showsSplash())
            data.PESEL = peselInput.getEditText().getText().toString();
    }

    @Override
    public boolean isValid() {
        // Returns true as soon as one field's raw text differs from the stored value. The
        // comparison is untrimmed, so a stored "Ann" against a typed "Ann " counts as different. A
        // null stored value never equals the text, so it also returns true.
        if (registerData == null) return false;
        if (companyInput.getEditText() != null
            && !companyInput.getEditText().getText().toString().equals(registerData.CompanyName))
            return true;
        if (nameInput.getEditText() != null
                && !nameInput.getEditText().getText().toString().equals(registerData.Name))
            return true;
        if (surnameInput.getEditText() != null
                && !surnameInput.getEditText().getText().toString().equals(registerData.Surname))
            return true;
        if (phoneInput.getEditText() != null
                && !phoneInput.getEditText().getText().toString().equals(registerData.Phone))
            return true;
        if (emailInput.getEditText() != null
                && !emailInput.getEditText().getText().toString().equals(registerData.Email))
            return true;
        if (peselInput.getEditText() != null
                && !peselInput.getEditText().getText().toString().equals(registerData.PESEL))
            return true;
        return false;
    }

    @Override
    public long getDataChangeMask() {
        // Basic is always set. Password is added only when a password was typed, and PESEL only in
        // addition to that when showsSplash holds; for example, an empty password yields Basic
        // alone, even under showsSplash.
        long mask = DataType.Basic.getValue();
        if (passwordInput.getEditText().getText().length() != 0) {
            mask |= DataType.Password.getValue();
            if (BaseApplication.getInstance2().showsSplash())
                mask |= DataType.PESEL.getValue();
        }

        return mask;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by every watched field, so the strength bar is recomputed from the password text
        // on any edit, not only on password edits.
        passwordStrengthBar.setPassword(passwordInput.getEditText().getText().toString());

        notifyDataChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    private void showPasswordChangeDialog()
    {
        // Both branches need the user data as SelneRiaUserData, so any other RegisterData type
        // fails here before a dialog or fragment is shown.
        if (!(registerData instanceof SelneRiaUserData)) throw new RuntimeException("registerData must be of type SelneRiaUserData");
        // With requiresLocation the user only confirms and the reset request goes through
        // SelneRiaEngine; otherwise the PasswordChangeFragment is shown on the listener's child
        // fragment manager.
        if (BaseApplication.getInstance2().requiresLocation())
            DialogHelper.showConfirmDialog(getContext(),
                getResources().getString(StringIds.resetPasswordMessage),
                getResources().getString(StringIds.resetPasswordTitle),
                getResources().getString(StringIds.dialogConfirm),
                getResources().getString(StringIds.dialogCancel),
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // The progress indicator is shown before the request; onFinished hides it
                        // unless the listener is finishing.
                        registerListener.showProgress(null);
                        SelneRiaEngine.resetPassword(new ResultCallback<Boolean>() {
                            @Override
                            public void onFinished() {
                                if (!registerListener.isFinishing())
                                    registerListener.hideProgress(null);
                            }

                            @Override
                            public void onSuccess(Boolean obj) {
                                // The toast is skipped when the listener is already finishing.
                                if (!registerListener.isFinishing())
                                    Toast.makeText(getContext(), StringIds.resetPasswordSent, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(int errorCode) {
                                // The server error code is passed to the listener as the step to
                                // navigate to.
                                registerListener.navigateToStep(errorCode);
                            }
                        });
                    }

                    // Cancelling closes the dialog without sending any request.
                    @Override
                    public void onCancel() {

                    }
                });
        else {
            // The cast is guarded by the instanceof check at the top of this method.
            PasswordChangeFragment f = new PasswordChangeFragment().setUserData((SelneRiaUserData) registerData);
            f.show(registerListener.getChildFragmentManager(), "PasswordChangeFragment");
        }
    }

    private void loadCompanyList() {
        // Runs only under hasExtraFees with a non-empty company field. Emptiness is tested on the
        // raw text but the trimmed text is sent, so a field holding only spaces sends an empty
        // string.
        if (BaseApplication.getInstance2().hasExtraFees() && !TextUtils.isEmpty(companyInput.getEditText().getText().toString()))
            SelneRiaEngine.getAllowedDomains(companyInput.getEditText().getText().toString().trim(), new ResultCallback<StringArrayList>() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onError(int errorCode) {
                    // Casts the view's context to Activity to show the error.
                    ErrorHelper.showError((Activity) getContext(), errorCode);
                }

                @Override
                public void onSuccess(StringArrayList obj) {
                    // Once set, companyList unblocks canSubmitOnDone and feeds the domain check on
                    // the email.
                    companyList = obj;
                }
            });
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled; any other clicked view is ignored.
        if (v == submitButton) {
            showPasswordChangeDialog();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == companyInput.getEditText()) {
            // The list is reloaded on every blur of the company field, not only when its text has
            // changed.
            if (!hasFocus) loadCompanyList();
        }
    }

    public void disableEmailEditing() {
        // Disables only the inner EditText, so emailInput.isEnabled() in canSubmitOnDone still
        // sees the layout as enabled and runs the domain check.
        emailInput.getEditText().setEnabled(false);
    }

    /**
     * Takes effect at the next canSubmitOnDone call; nothing is revalidated here.
     */
    public void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    @Override
    public boolean canSubmitOnDone()
    {
        // Holds two things at once: the method's result, and whether the first error has been
        // scrolled to yet. The company, name and PESEL checks scroll whatever its value, so if
        // company and name are both empty, both scroll and the later scroll wins.
        boolean focusOnError = true;

        if (companyInput.getVisibility() == View.VISIBLE && companyInput.getEditText().getText().toString().length() == 0) {
            focusOnError = false;
            companyInput.setError(getResources().getString(StringIds.fieldRequired));
            registerListener.scrollToView(companyInput);
        }
        else
            companyInput.setError(null);

        if (!emailPasswordOnlyMode && nameInput.getEditText().getText().toString().length() == 0) {
            focusOnError = false;
            nameInput.setError(getResources().getString(StringIds.fieldRequired));
            registerListener.scrollToView(nameInput);
        }
        else
            nameInput.setError(null);

        if (!emailPasswordOnlyMode && surnameInput.getEditText().getText().toString().length() == 0) {
            surnameInput.setError(getResources().getString(StringIds.fieldRequired));
            if (focusOnError) registerListener.scrollToView(surnameInput);
            focusOnError = false;
        }
        else
            surnameInput.setError(null);

        if (!emailPasswordOnlyMode && phoneInput.getEditText().getText().toString().length() == 0) {
            phoneInput.setError(getResources().getString(StringIds.fieldRequired));
            if (focusOnError) registerListener.scrollToView(phoneInput);
            focusOnError = false;
        }
        else
            phoneInput.setError(null);

        // PESEL is required only outside email-and-password mode and when showsSplash holds.
        if (!emailPasswordOnlyMode && BaseApplication.getInstance2().showsSplash() && peselInput.getEditText().getText().toString().length() == 0) {
            focusOnError = false;
            peselInput.setError(getResources().getString(StringIds.fieldRequired));
            registerListener.scrollToView(peselInput);
        }
        else
            peselInput.setError(null);

        // With phone login an empty email is accepted. Otherwise the email must match
        // Patterns.EMAIL_ADDRESS and must not contain the listed domain. Under hasExtraFees, while
        // the layout is enabled, its domain must also be accepted by isAllowedDomain against
        // companyList.
        if (BaseApplication.getInstance2().allowsPhoneLogin()
            && emailInput.getEditText().getText().toString().length() == 0)
            emailInput.setError(null);
        else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getEditText().getText().toString()).matches() ||
            emailInput.getEditText().getText().toString().contains("@gmial.com")) {
            emailInput.setError(getResources().getString(StringIds.invalidEmail));
            if (focusOnError) registerListener.scrollToView(emailInput);
            focusOnError = false;
        }
        else if (BaseApplication.getInstance2().hasExtraFees() && emailInput.isEnabled() &&
            !BaseApplication.getInstance2().isAllowedDomain(emailInput.getEditText().getText().toString(), companyList)) {
            emailInput.setError(getResources().getString(StringIds.emailDomainNotAllowed));
            if (focusOnError) registerListener.scrollToView(emailInput);
            focusOnError = false;
        }
        else
            emailInput.setError(null);

        // A required but empty password is flagged first. A non-empty password goes to
        // validateField with the email, which returns an error message or null; the message is
        // computed a second time to show it.
        if (passwordRequired && passwordInput.getEditText().getText().toString().length() == 0) {
            passwordInput.setError(getResources().getString(StringIds.passwordRequired));
            if (focusOnError) registerListener.scrollToView(passwordInput);
            focusOnError = false;
        }
        else if (passwordInput.getEditText().getText().toString().length() > 0 &&
            BaseApplication.getInstance2().validateField(
                emailInput.getEditText().getText().toString(),
                passwordInput.getEditText().getText().toString())
            != null) {
            passwordInput.setError(BaseApplication.getInstance2().validateField(
                emailInput.getEditText().getText().toString(),
                passwordInput.getEditText().getText().toString()));
            if (focusOnError) registerListener.scrollToView(passwordInput);
            focusOnError = false;
        }
        else
            passwordInput.setError(null);
        // Exact comparison, so two empty fields pass, and a confirm field hidden by update mode
        // still has to match the password.
        if (!passwordInput.getEditText().getText().toString().equals(passwordConfirmInput.getEditText().getText().toString())) {
            passwordConfirmInput.setError(getResources().getString(StringIds.passwordsDoNotMatch));
            if (focusOnError) registerListener.scrollToView(passwordConfirmInput);
            focusOnError = false;
        }
        else
            passwordConfirmInput.setError(null);

        // The allowed domains must be loaded before the form can be accepted.
        if (BaseApplication.getInstance2().hasExtraFees() && companyList == null)
            return false;

        return focusOnError;
    }

    /**
     * Shows or hides the fields right away, so it must not be called before bindViews.
     */
    public void setEmailPasswordOnlyMode(boolean emailPasswordOnlyMode) {
        this.emailPasswordOnlyMode = emailPasswordOnlyMode;
        updateFieldVisibility(emailPasswordOnlyMode);
    }

    private void updateFieldVisibility(boolean emailPasswordOnlyMode) {
        // GONE and VISIBLE come from View through inheritance; the phone field is hidden in this
        // mode even when phone login is allowed.
        nameInput.setVisibility(emailPasswordOnlyMode ? GONE : VISIBLE);
        surnameInput.setVisibility(emailPasswordOnlyMode ? GONE : VISIBLE);
        phoneInput.setVisibility(emailPasswordOnlyMode ? GONE : VISIBLE);
        peselInput.setVisibility((emailPasswordOnlyMode || !BaseApplication.getInstance2().showsSplash()) ? View.GONE : View.VISIBLE);
        infoText.setVisibility((emailPasswordOnlyMode || TextUtils.isEmpty(BaseApplication.getInstance2().getPrivacyUrl())) ? View.GONE : View.VISIBLE);
    }

    /**
     * Passing false only stores the flag; a disabled input is re-enabled later only by
     * setIsUpdateModeInner outside update mode.
     */
    public void setForceDisableEmail(boolean forceDisableEmail) {
        this.forceDisableEmail = forceDisableEmail;
        if (this.forceDisableEmail) emailInput.setEnabled(false);
    }

    @Override
    protected void setIsUpdateModeInner(boolean isUpdateMode) {
        // With phone login the phone is locked in update mode and email stays editable. Otherwise
        // email is locked in update mode or when forced, and the phone stays editable.
        if (BaseApplication.getInstance2().allowsPhoneLogin()) {
            phoneInput.setEnabled(!isUpdateMode);
            emailInput.setEnabled(true);
        }
        else {
            emailInput.setEnabled(!isUpdateMode && !forceDisableEmail);
            phoneInput.setEnabled(true);
        }
        // Update mode hides both password fields and the strength bar, and the bar also stays
        // hidden when usesFingerprint holds.
        passwordInput.setVisibility(isUpdateMode ? View.GONE : View.VISIBLE);
        passwordConfirmInput.setVisibility(isUpdateMode ? View.GONE : View.VISIBLE);
        passwordStrengthBar.setVisibility(isUpdateMode || BaseApplication.getInstance2().usesFingerprint() ? View.GONE : View.VISIBLE);
        peselInput.setEnabled(!isUpdateMode);
    }

    /**
     * The first flag controls the visibility of the password fields; the strength bar still stays
     * hidden under usesFingerprint. The second flag shows or hides the submit button.
     */
    public void setPasswordFieldsVisible(boolean enabled, boolean submit) {
        passwordInput.setVisibility(enabled ? View.VISIBLE : View.GONE);
        passwordConfirmInput.setVisibility(enabled ? View.VISIBLE : View.GONE);
        passwordStrengthBar.setVisibility(enabled && !BaseApplication.getInstance2().usesFingerprint() ? View.VISIBLE : View.GONE);
        submitButton.setVisibility(submit ? View.VISIBLE : View.GONE);
    }

    @Override
    protected EditText getEditTextForActionDone() {
        // The confirm field is the one whose done action is handled, presumably where
        // canSubmitOnDone is evaluated.
        return passwordConfirmInput.getEditText();
    }
}
