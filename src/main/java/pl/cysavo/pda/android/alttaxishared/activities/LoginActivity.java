/*
 * Login screen built on a shared base login activity, adding promo and registration deep links,
 * SMS-code login, password reset and the hand-off to the main screen. Deep links arriving through
 * onDeepLinkReceived either set codeVerified, which isReadyForLogin returns, or open InfoActivity
 * with request code 10001 or 10002. Those results come back in onActivityResult, which either
 * fills in the user name or moves to RegistrationActivity and finishes. The base class calls the
 * overridden hooks (bindViews, setupContent, onStartupLoaded, onLoginError and the visibility
 * checks). A pending activation URL is handed to the main screen once on successful login, and a
 * promo_url extra keeps isLoginBlocked true until the page has been opened.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.res.ViewIds;

import app.rental.ui.WebPageLauncher;

import callbacks.ResultCallback;

import dialogs.DialogHelper;

import app.base2.BaseApplication;
import app.api.SelneRiaEngine;
import app.beacons.SessionManager;
import app.booking.BookingState;
import app.beacon.scan.AppSignatureHelper;
import helpers.DeepLinkHelper;
import app.errors.ErrorHelper;
import app.settings.AppSettings;
import appinfo.AppVersion;
import app.fragments.AutoCompleteFormFragment;
import app.async.BaseDialogFragment;
import app.login.BaseLoginActivity;

import registration.RegistrationParams;

import java.io.Serializable;
import java.util.HashMap;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.DynamicLinkRegisterData;
import pl.cysavo.pda.android.alttaxishared.data.GetCodeDetailsResponse;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.alttaxishared.params.ResetPasswordParams;
import pl.cysavo.tools.network.LoginModel;
import pl.garbevio.m.comboclientmobile.model.ClientStartupData;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.LoginResult;

/**
 * Shares codeVerified, accountAlreadyRegistered, pendingPromoCode and activateCodeUrl between the
 * deep-link callback, the activity-result handler, onResume and the login hooks.
 */
public class LoginActivity extends BaseLoginActivity implements DeepLinkHelper.DeepLinkListener {
    protected MaterialButton quickLoginButton = null;
    protected MaterialButton directLoginButton = null;
    protected MaterialButton resetPasswordButton = null;
    protected MaterialButton getCodeButton = null;
    protected MaterialButton getCodeAgainButton = null;
    /**
     * Password section, hidden while phone login waits for a code to be requested; null when the
     * layout lacks it.
     */
    protected ViewGroup passwordLayout2 = null;
    private TextView versionText;
    /**
     * Last promo link handled; a repeat delivery of the same link is ignored until onNewIntent
     * clears this.
     */
    private String pendingPromoCode = null;
    /**
     * Returned by isReadyForLogin; set once a deep link (or its absence) has been handled.
     */
    protected boolean codeVerified = false;
    /**
     * Set when a register link reports an existing account; cleared on every onResume.
     */
    protected boolean accountAlreadyRegistered = false;
    /**
     * Promo activation URL built from the deep link, passed to the main screen on the next
     * successful login and then cleared.
     */
    private String activateCodeUrl = null;

    /**
     * Both arguments must be non-null because each is trimmed before the request; progress is
     * hidden in onFinished.
     */
    private void resetPassword(String companyName, String email) {
        showProgress();
        SelneRiaEngine.resetPasswordAt(BaseApplication.getInstance2().getApiAddress(),true, new ResetPasswordParams(companyName.trim(), email.trim(), new AppSignatureHelper(this).getSignatureHash()), new ResultCallback<Boolean>() {
            @Override
            public void onFinished() {
                hideProgress();
            }

            @Override
            public void onError(int statusCode) {
                ErrorHelper.showError(LoginActivity.this, statusCode);
            }

            @Override
            public void onSuccess(Boolean isReset) {
                // The callback can arrive after the screen started closing, so no dialog is shown
                // then.
                if (!isFinishing()) {
                    // Phone-login builds get the alternate message, since the reset is followed by
                    // waiting for an SMS code.
                    DialogHelper.showAlert(LoginActivity.this, BaseApplication.getInstance2().allowsPhoneLogin() ? StringIds.reset_password_alt_message : StringIds.reset_password_message, StringIds.reset_password_title, StringIds.reset_password_confirm, null);
                    if (BaseApplication.getInstance2().allowsPhoneLogin())
                        startSmsRetriever();
                }
            }
        });
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        versionText = findViewById(ViewIds.version);
        // The version view is optional in the layout.
        if (versionText != null)
            versionText.setText(AppVersion.getVersionName(this));

        quickLoginButton = findViewById(ViewIds.alternate_login_button);
        if (quickLoginButton != null) {
            quickLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs in with the application's demo credentials, passing null for the last
                    // two arguments.
                    LoginModel model = BaseApplication.getInstance2().createDemoLoginModel();
                    loginWithCredentials(model.Company, model.User, model.Password, null,null);
                }
            });
            quickLoginButton.setVisibility(BaseApplication.getInstance2().isDemoMode() ? View.VISIBLE : View.GONE);
        }
        directLoginButton = findViewById(ViewIds.direct_login_button);
        if (directLoginButton != null) {
            directLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current company and user text to the application's sendFeedback.
                    BaseApplication.getInstance2().sendFeedback(LoginActivity.this, companyInput.getText().toString(), userInput.getText().toString());
                }
            });
            directLoginButton.setVisibility(BaseApplication.getInstance2().allowsReservation() ? View.VISIBLE : View.GONE);
        }
        // If the id field is absent at runtime the NoSuchFieldError is only logged and
        // resetPasswordButton stays null.
        try {
            resetPasswordButton = (MaterialButton)findViewById(ViewIds.reset_password_button_in_password);
        }
        catch (NoSuchFieldError e) {
            logger.warn(e.toString());
        }
        // Records which package installed the app so the engine has it for later requests.
        SelneRiaEngine.setInstaller(getPackageManager().getInstallerPackageName(getPackageName()));
    }

    @Override
    public void onDeepLinkReceived(String url, Object data) {
        // Example: the same promo link delivered twice in a row is handled only once, unless an
        // onNewIntent carrying that link reset pendingPromoCode in between.
        if (DeepLinkHelper.isPromoLink(url) && (pendingPromoCode == null || !url.equals(pendingPromoCode))) {
            pendingPromoCode = url;
            activateCodeUrl = DeepLinkHelper.buildPromoUrl(url, "promocode/?code=");
            // When auto-login is possible, the code is accepted without a server check.
            if (canAutoLogin())
                codeVerified = true;
            else {
                showMessage(StringIds.checking_code_message);
                SelneRiaEngine.getCodeDetails(activateCodeUrl, new ResultCallback<GetCodeDetailsResponse>() {
                    @Override
                    public void onFinished() {
                        // Verification is set in onFinished, not onSuccess, and the login form is
                        // shown again at the same point.
                        showLoginForm();
                        codeVerified = true;
                    }

                    @Override
                    public void onError(int errorCode) {
                        ErrorHelper.showError(LoginActivity.this, errorCode);
                    }

                    @Override
                    public void onSuccess(GetCodeDetailsResponse detailsResponse) {
                        // Request code 10001 routes the InfoActivity result to the promo branch of
                        // onActivityResult.
                        InfoActivity.start(getContext(), 10001, getContext().getString(StringIds.promo_code_info_title), null, DrawableIds.promo_code_info_image, StringIds.promo_code_info_button, false, detailsResponse);
                    }
                });
            }
        }
        else if (DeepLinkHelper.isRegisterLink(url)) {
            DynamicLinkRegisterData registerData = DeepLinkHelper.parseRegisterData(url);
            // A register link for the account already saved for auto-login only fills in the user
            // field.
            if (canAutoLogin() && AppSettings.Companion.getInstance().getUserName().equals(registerData.Email)) {
                codeVerified = true;
                userInput.setText(registerData.Email);
            }
            else if (registerData.IsAccountAlreadyRegistered) {
                userInput.setText(registerData.Email);
                codeVerified = true;
                accountAlreadyRegistered = true;
            }
            else {
                // New accounts see the info page first; request code 10002 then leads to
                // registration.
                InfoActivity.start(getContext(), 10002, getString(StringIds.register_info_title), registerData.InfoUrl, DrawableIds.register_info_image, StringIds.register_info_button, true, registerData);
            }
        }
        else
            codeVerified = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data (for example a cancelled page) falls through to the base handler.
        if (requestCode == 10001 && data != null) {
            GetCodeDetailsResponse detailsResponse = (GetCodeDetailsResponse) data.getSerializableExtra("BUNDLE_PARAMS_KEY");
            // A registered user only gets the code's email saved and prefilled; an empty email
            // leaves both untouched.
            if (detailsResponse.UserRegistered) {
                if (!TextUtils.isEmpty(detailsResponse.ValidForUserEmail)) {
                    AppSettings.Companion.getInstance().setUserName(detailsResponse.ValidForUserEmail);
                    AppSettings.Companion.getInstance().save();
                    userInput.setText(detailsResponse.ValidForUserEmail);
                }
            }
            else {
                // An unregistered user goes to registration prefilled with the email and the promo
                // code, and the login screen closes.
                SelneRiaUserData registerData = new SelneRiaUserData();
                registerData.Email = detailsResponse.ValidForUserEmail;
                RegistrationActivity.startRegistration(this, RegistrationParams.create(registerData, false, true), 0, BaseApplication.getInstance2().getRegistrationFlags(), BaseApplication.getInstance2().getAvailableAgreementTypes(), null, detailsResponse.Code);
                finish();
            }
        }
        else if (requestCode == 10002 && data != null) {
            // The register data returned by InfoActivity is forwarded to registration unchanged.
            RegistrationActivity.startRegistration(this, RegistrationParams.create((SelneRiaUserData)data.getSerializableExtra("BUNDLE_PARAMS_KEY"), false, true), 0, BaseApplication.getInstance2().getRegistrationFlags(), BaseApplication.getInstance2().getAvailableAgreementTypes(), null, null);
            finish();
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Clearing pendingPromoCode before the base handling lets the same promo link be processed
        // again when it arrives anew.
        if (intent.getData() != null && pendingPromoCode != null && intent.getData().toString().contains(pendingPromoCode)) {
            pendingPromoCode = null;
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the age check the company is fixed to the support label, written to the field
        // and persisted.
        if (!BaseApplication.getInstance2().requiresAgeCheck()) {
            companyInput.setText(BaseApplication.getInstance2().getSupportLabel());
            AppSettings.Companion.getInstance().setCompanyName(BaseApplication.getInstance2().getSupportLabel());
            AppSettings.Companion.getInstance().save();
        }
        accountAlreadyRegistered = false;
        // The deep-link listener is attached on every resume, right after accountAlreadyRegistered
        // is reset.
        DeepLinkHelper.attachTo(this, null, null);
    }

    @Override
    protected void onRegisterAction(View view) {
        // Plain registration starts with no prefilled data and no promo code.
        RegistrationActivity.startRegistration(LoginActivity.this, null, 0, BaseApplication.getInstance2().getRegistrationFlags(), BaseApplication.getInstance2().getAvailableAgreementTypes(), null, null);
    }

    @Override
    protected void onStartupLoaded(ComboStartupParams startupParams, boolean alternaticMode) {
        // Login runs here and returns a status code; only 1 counts as success.
        int result = SelneRiaEngine.login(this, SessionManager.getInstance().getLoginModel(), SessionManager.getInstance().getApiUrl(), startupParams, alternaticMode, false);
        // The activity may have been finished during login, so no UI is touched then.
        if (isFinishing())
            return;
        if (result == 1) {
            passwordInput.setText(null);
            HashMap<String, Serializable> params = new HashMap<>();
            // Every launch extra is copied so the main screen receives the same parameters.
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    params.put(key, getIntent().getSerializableExtra(key));
                }
            }
            if (activateCodeUrl != null)
                params.put("ACTIVATE_CODE_DATA_KEY", activateCodeUrl);
            // Cleared so that a later login does not reactivate the same code.
            activateCodeUrl = null;
            // Puts the phone-login form back in its get-code state for when the user returns to
            // this screen.
            if (BaseApplication.getInstance2().allowsPhoneLogin()) {
                if (passwordLayout2 != null)
                    passwordLayout2.setVisibility(View.GONE);

                if (getCodeButton != null) {
                    getCodeButton.setText(StringIds.get_code_after_login);
                    getCodeButton.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.GONE);
                }
            }
            // The request code is 1103 when the main class is MainActivity and 1102 otherwise.
            NavigationDrawerActivity.launchActivity(this, BaseApplication.getInstance2().getMainActivityClass(), getIntent().getAction(), BaseApplication.getInstance2().getMainActivityClass() == MainActivity.class ? 1103 : 1102, params);
            // The tutorial opens over the main screen after each login until it has been passed.
            if (BaseApplication.getInstance2().showsOnboarding() && !BookingState.getInstance().isTutorialPassed())
                BaseApplication.getInstance2().openTutorial(this, StringIds.done);
            // Removing promo_url lifts isLoginBlocked and stops onLoginScreenShown from opening the
            // page again.
            getIntent().removeExtra("promo_url");
        }
        else
            showHtmlError(getString(ErrorHelper.getErrorTextId(result)), getString(StringIds.login_error_title));
    }

    @Override
    protected void onLoginScreenShown() {
        // The promo page opens once; removing the extra also makes isLoginBlocked return false.
        if (getIntent() != null && getIntent().getStringExtra("promo_url") != null) {
            WebPageLauncher.openWebPage(this, getIntent().getStringExtra("promo_url"), false, true);
            getIntent().removeExtra("promo_url");
        }
    }

    @Override
    protected void onCodeRequested(boolean getAgain) {
        // The dialog is shown when a code is requested again or no user is typed; otherwise the
        // reset uses the support label and the typed user directly.
        if (getAgain || TextUtils.isEmpty(userInput.getText().toString())) {
            final AutoCompleteFormFragment fragment = AutoCompleteFormFragment.newInstance();
            // Without the age check the company is fixed to the support label and hidden in the
            // dialog.
            if (!BaseApplication.getInstance2().requiresAgeCheck()) {
                fragment.setPrimaryText(BaseApplication.getInstance2().getSupportLabel());
                fragment.setPrimaryVisible(false);
            }
            else
                fragment.setPrimaryVisible(true);
            if (BaseApplication.getInstance2().allowsPhoneLogin())
                fragment.setSecondaryText(userInput.getText().toString());
            fragment.setListener(new BaseDialogFragment.Listener() {
                @Override
                public void onPositive(BaseDialogFragment dialog) {
                    // The dialog values are copied back to the form, with the company overwritten
                    // only if non-empty, and then the reset request is sent.
                    showLoginForm();
                    userInput.setText(fragment.getSecondaryText());
                    if (fragment.getPrimaryText() != null && !fragment.getPrimaryText().isEmpty())
                        companyInput.setText(fragment.getPrimaryText());
                    resetPassword(fragment.getPrimaryText(), fragment.getSecondaryText());
                }

                // Neutral and negative buttons take no action here.
                @Override
                public void onNeutral(BaseDialogFragment dialog) {

                }

                @Override
                public void onNegative(BaseDialogFragment dialog) {

                }
            });
            fragment.show(getSupportFragmentManager(), "EditTextFragment");
        }
        else
            resetPassword(BaseApplication.getInstance2().getSupportLabel(), userInput.getText().toString());
    }

    @Override
    protected void onUserInputChanged(String enteredText) {
        // Example: with multi-currency support and the text "a", registration is disabled; empty
        // text enables it again.
        registerButton.setEnabled(!BaseApplication.getInstance2().supportsMultiCurrency() || TextUtils.isEmpty(enteredText));
        if (getCodeButton != null)
            getCodeButton.setEnabled(!TextUtils.isEmpty(enteredText));
    }

    @Override
    protected boolean isLoginBlocked() {
        // True while a promo_url extra remains; it is removed in onLoginScreenShown and after a
        // successful login.
        return getIntent() != null && getIntent().getStringExtra("promo_url") != null;
    }

    @Override
    protected void onLoginError(LoginResult loginResult, int resultCode, Exception exception, long startTimestamp) {
        // AdditionalData is expected to hold a numeric error code; non-numeric text falls back to
        // the base handling.
        if (loginResult.clientStartupData != null) {
            try {
                int errorCode = Integer.parseInt(loginResult.clientStartupData.AdditionalData);
                // A blocked account is sent to registration prefilled with the current company and
                // email.
                if (ErrorHelper.isAccountBlocked(errorCode)) {
                    SelneRiaUserData registerData = new SelneRiaUserData();
                    registerData.CompanyName = companyInput.getText().toString();
                    registerData.Email = userInput.getText().toString();

                    RegistrationActivity.startRegistration(this, RegistrationParams.create(registerData, false, true), 0, BaseApplication.getInstance2().getRegistrationFlags(), BaseApplication.getInstance2().getAvailableAgreementTypes(), null, null);
                }
                else {
                    int errorTextId = ErrorHelper.getErrorTextId(errorCode);
                    if (errorTextId != StringIds.unknown_error) {
                        // Codes -18 and -160 use the account error title; other known codes use
                        // the login error title.
                        showHtmlError(getString(errorTextId), errorCode == -18 || errorCode == -160 ? getString(StringIds.account_error_title) : getString(StringIds.login_error_title));
                    } else
                        super.onLoginError(loginResult, resultCode, exception, startTimestamp);
                }
            } catch (NumberFormatException ex) {
                super.onLoginError(loginResult, resultCode, exception, startTimestamp);
            }
        }
        else
            super.onLoginError(loginResult, resultCode, exception, startTimestamp);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        try {
            getCodeButton = (MaterialButton)findViewById(ViewIds.get_code_button);
            getCodeAgainButton = (MaterialButton)findViewById(ViewIds.get_code_again_button);
        }
        catch (NoSuchFieldError e) {
            // these views are optional in some layouts
        }
        if (getCodeButton != null) {
            // Requesting a code reveals the password section and swaps the get-code button for the
            // login button.
            getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCodeRequested(false);
                    if (passwordLayout2 != null)
                        passwordLayout2.setVisibility(View.VISIBLE);
                    getCodeButton.setText(StringIds.get_code_after_request);
                    getCodeButton.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                }
            });
            // Shown only for phone login when the code elements are not already visible.
            getCodeButton.setVisibility(BaseApplication.getInstance2().allowsPhoneLogin() && !showCodeElements ? View.VISIBLE : View.GONE);
        }
        if (getCodeAgainButton != null) {
            getCodeAgainButton.setVisibility(BaseApplication.getInstance2().allowsPhoneLogin() ? View.VISIBLE : View.GONE);
            getCodeAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCodeRequested(true);
                }
            });
        }
        // Phone login uses a phone keypad; otherwise an email text keyboard is used.
        userInput.setInputType(BaseApplication.getInstance2().allowsPhoneLogin() ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        try {
            passwordLayout2 = (ViewGroup)findViewById(ViewIds.password_layout);
        }
        catch (NoSuchFieldError e) {
            // this view is optional in some layouts
        }
        // Example: with phone login on and showCodeElements false, the password section and login
        // button stay hidden until a code is requested.
        if (passwordLayout2 != null)
            passwordLayout2.setVisibility(showCodeElements || !BaseApplication.getInstance2().allowsPhoneLogin() ? View.VISIBLE : View.GONE);
        loginButton.setVisibility(showCodeElements || !BaseApplication.getInstance2().allowsPhoneLogin() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isRegisterVisible() {
        return BaseApplication.getInstance2().showsMapLegend();
    }

    @Override
    protected boolean isCompanyFieldVisible() {
        // Kept in step with onResume, which fills the hidden company field with the support label
        // when no age check is needed.
        return BaseApplication.getInstance2().requiresAgeCheck();
    }

    @Override
    protected boolean isExtraViewVisible() {
        return BaseApplication.getInstance2().showsHelp();
    }

    @Override
    protected boolean validateInput() {
        return super.validateInput();
    }

    @Override
    protected boolean isReadyForLogin() {
        // Login waits until onDeepLinkReceived has set codeVerified.
        return codeVerified;
    }

    @Override
    protected View getExtraView() {
        return codeButton;
    }

    @Override
    protected boolean acceptUserData(ClientUserData userData) {
        // Every user data returned by the server is accepted.
        return true;
    }

    /**
     * Lets the anonymous callbacks obtain this activity as a Context.
     */
    public Activity getContext() {
        return this;
    }

    @Override
    protected boolean isSuspended() {
        // True from a register link for an existing account until the next onResume.
        return accountAlreadyRegistered;
    }

    @Override
    protected int getRegisterTextRes() {
        return StringIds.register_button_text;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_login;
    }
}
