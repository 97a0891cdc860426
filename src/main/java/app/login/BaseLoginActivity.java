/*
 * Runs a login screen. Launch extras fill its fields and the stored settings, and bindViews wires
 * the form. On each resume it either shows the "logging in" status, logs in automatically from the
 * stored credentials, or shows the form. A button click or an auto-login goes through
 * loginWithCredentials, which waits until the subclass reports it is ready and then passes
 * normalized credentials to SessionManager. The callback checks the minimum and warning versions
 * and ends in onLoginSucceeded or onLoginError. Subclasses change the flow through protected
 * hooks, and when the application enables it, a code received by SMS is typed into the password
 * field and submitted.
 */
package app.login;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.transition.Explode;
import android.transition.Transition;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

import app.async2.DelayedRunner;
import base.BaseApplication;
import app.base3.NavigationUtils;
import app.base3.ProgressActivity;
import app.beacons.SessionManager;
import dialogs.DialogHelper;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.settings.AppSettings;
import util.DurationFormat;
import appinfo.AppVersion;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.network.LoginModel;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.LoginResult;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;

/**
 * A subclass inherits the whole flow and changes it only through the protected hooks and
 * getLayoutId; that layout must contain every view bindViews dereferences, and only the remember
 * check box may be absent.
 */
public abstract class BaseLoginActivity extends ProgressActivity implements View.OnClickListener {

	/**
	 * Set only in the success callback of startSmsRetriever; both startSmsRetriever and onStop
	 * unregister it before clearing it, so a restart does not leave the earlier receiver
	 * registered.
	 */
	private BroadcastReceiver smsReceiver;

	private Bundle savedState = null;

    /**
     * Set to true by a failed login and to false by a successful one; while it is true
     * canAutoLogin refuses, so a failed auto-login is not repeated on every resume. It survives
     * recreation through onSaveInstanceState.
     */
    private boolean loginError = false;

    /**
     * Filled from launch extras in setupContent; a true tryAutoLogin lets canAutoLogin pass even
     * when the stored auto-login setting is off.
     */
    protected boolean tryAutoLogin;
    protected String companyName;
    protected String userName;
    protected String password;
    protected boolean showPassword;
    protected boolean showCodeElements;

    /**
     * Both flags are set only from extras that startLoginForResult puts; resultRequired makes a
     * successful login finish with RESULT_OK, and omitOnLoginCompleted skips onStartupLoaded.
     */
    boolean resultRequired = false;
    boolean omitOnLoginCompleted = false;
    protected Button loginButton = null;
    protected Button registerButton = null;

    /**
     * Milliseconds at the start of the latest request, used only to log how long the login took.
     */
    private long loginStartTime;

	protected ImageView logoImage;
	private View progressView;
	private View formView;
	private TextView statusText;
	private View errorView;
	private TextView errorText;
    protected Button retryButton;
    protected TextInputLayout companyLayout = null;
    protected AutoCompleteTextView companyInput = null;
    protected AutoCompleteTextView userInput = null;
    protected TextInputLayout hintLayout = null;
    protected TextInputLayout passwordLayout = null;
    protected EditText passwordInput = null;
    protected CheckBox rememberCheckBox = null;

    protected Button codeButton;

    /**
     * Runs once from setupContent, after setContentView and before showLoginForm; every view field
     * it assigns stays null until then. The keyboard actions chain company, user and password, and
     * then trigger a login click.
     */
    protected void bindViews() {
        logoImage = findViewById(ViewIds.logo_image);

		progressView = findViewById(ViewIds.progress_view);
		formView = findViewById(ViewIds.form_view);
		statusText = findViewById(ViewIds.status_text);

        loginButton = findViewById(ViewIds.login_button);

        // The login button's left margin is zeroed only when the register button is hidden and the
        // parent is a LinearLayout or RelativeLayout; other layout params are left as they are.
        if (!isRegisterVisible()) {
            if (loginButton.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) loginButton.getLayoutParams();
                lp.leftMargin = 0;

                loginButton.setLayoutParams(lp);
            }
            else if (loginButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginButton.getLayoutParams();
                lp.leftMargin = 0;

                loginButton.setLayoutParams(lp);
            }
        }

        loginButton.setOnClickListener(this);

		errorView = findViewById(ViewIds.error_view);
		errorText = findViewById(ViewIds.error_text);
        errorText.setMovementMethod(LinkMovementMethod.getInstance());
        retryButton = findViewById(ViewIds.retry_button);
        retryButton.setOnClickListener(this);

        registerButton = findViewById(ViewIds.register_button);
        registerButton.setVisibility(isRegisterVisible() ? View.VISIBLE : View.GONE);
        // The default getRegisterTextRes returns -1, so the layout's own text stays unless a
        // subclass returns a positive resource id.
        if (getRegisterTextRes() > 0) {
            registerButton.setText(getRegisterTextRes());
        }
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterButtonClick(v);
            }
        });

        rememberCheckBox = findViewById(ViewIds.remember_check_box);

        // The check box may be missing from a subclass layout; onClick treats a missing box as
        // checked.
        if (rememberCheckBox != null) {
            rememberCheckBox.setChecked(AppSettings.Companion.getInstance().getRememberMe());
        }

        companyLayout = findViewById(ViewIds.company_layout);
        companyLayout.setTypeface(Typeface.SANS_SERIF);

        companyInput = findViewById(ViewIds.company_input);
        // A threshold of 1 makes the stored company suggestions drop down after the first typed
        // character; the same holds for user names below.
        companyInput.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, AppSettings.Companion.getInstance().getSuggestedCompanyNames()));
        companyInput.setThreshold(1);

        companyLayout.setVisibility(isCompanyFieldVisible() ? View.VISIBLE : View.GONE);

        TextInputLayout hintLayoutCompat = findViewById(ViewIds.user_layout);
        hintLayoutCompat.setTypeface(Typeface.SANS_SERIF);

        userInput = findViewById(ViewIds.user_input);
        userInput.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, AppSettings.Companion.getInstance().getSuggestedUserNames()));
        userInput.setThreshold(1);
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing to do
            }

            @Override
            public void afterTextChanged(Editable s) {
                onUserInputChanged(s.toString());
            }
        });
        // Found by the same id as hintLayoutCompat above, so its hint is replaced with the
        // application's title string.
        hintLayout = findViewById(ViewIds.user_layout);
        hintLayout.setHint(getString(BaseApplication.getInstance().getTitleRes()));

        passwordLayout = findViewById(ViewIds.password_layout);
        passwordLayout.setTypeface(Typeface.SANS_SERIF);

        passwordInput = findViewById(ViewIds.password_input);

        // Each editor listener returns true, so every IME action is consumed, including actions
        // other than NEXT or DONE.
        companyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    userInput.requestFocus();
                }
                return true;
            }
        });
        userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();
                }
                return true;
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    // DONE goes through onClick as a login-button tap would, so validation,
                    // settings storage and the login request run exactly as for a click.
                    onClick(loginButton);
                }
                return true;
            }
        });

        codeButton = findViewById(ViewIds.code_button);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base onCodeRequested does nothing, so this button has an effect only when a
                // subclass overrides the hook.
                onCodeRequested(true);
            }
        });

        // Visibility comes from isExtraViewVisible, false by default; a subclass that overrides
        // getExtraView must still return a non-null view.
        getExtraView().setVisibility(isExtraViewVisible() ? View.VISIBLE : View.GONE);
    }

    protected View getExtraView() {
        return findViewById(ViewIds.extra_view);
    }

    // ============================================
    // =======  Behaviour customization  ==========
    // ============================================

    protected boolean canAutoLogin() {
        // Needs no block, no earlier failure, an auto-login request or setting, remember-me on,
        // and all three stored values non-empty. For example, with remember-me on, stored values
        // present, the auto-login setting off and the TRY_AUTO_LOGIN extra true, the result is
        // true; after one failed login it is false until a later login succeeds.
        boolean result = !isLoginBlocked() && !loginError && (tryAutoLogin || AppSettings.Companion.getInstance().getAutoLogin()) && AppSettings.Companion.getInstance().getRememberMe() && !AppSettings.Companion.getInstance().getCompanyName().isEmpty() && !AppSettings.Companion.getInstance().getUserName().isEmpty() && !AppSettings.Companion.getInstance().getEncryptedPassword().isEmpty();
        return result;
    }

    /**
     * The three credentials, the auto-login flag and the show-password flag are put only when
     * company, user and password are all non-null; the show-code flag is always put. Extras are
     * copied last, so a key equal to a built-in key replaces that value. The scene-transition
     * options pair with the Explode enter transition.
     */
    public static void startLoginActivity(Activity activity, Class<? extends BaseLoginActivity> loginActivityClass, String companyName, String userName, String password, boolean showPassword, boolean showCodeElements, HashMap<String, Serializable> extras) {
        Bundle options = ActivityOptions.makeSceneTransitionAnimation(activity).toBundle();
        Intent intent = new Intent(activity, loginActivityClass);
        if (companyName != null && userName != null && password != null) {
            intent.putExtra("COMPANY_NAME_BUNDLE_KEY", companyName);
            intent.putExtra("USER_NAME_BUNDLE_KEY", userName);
            intent.putExtra("PASSWORD_BUNDLE_KEY", password);
            intent.putExtra("TRY_AUTO_LOGIN_BUNDLE_KEY", true);
            intent.putExtra("SHOW_PASSWORD_BUNDLE_KEY", showPassword);
        }
        intent.putExtra("SHOW_CODE_ELEMENTS_BUNDLE_KEY", showCodeElements);

        if (extras != null) {
            for (String key : extras.keySet()) {
                intent.putExtra(key, extras.get(key));
            }
        }
        activity.startActivity(intent, options);
    }

    /**
     * The caller gets onActivityResult with request code 16000. On success the result intent
     * carries LOGIN_FROM_CACHE_RESULT_KEY, and onStartupLoaded is not called.
     */
    public static void startLoginForResult(Activity activity, Class<? extends BaseLoginActivity> loginActivityClass) {
        Intent intent = new Intent(activity, loginActivityClass);
        intent.putExtra("RESULT_REQUIRED_BUNDLE_KEY", true);
        intent.putExtra("OMIT_ON_LOGIN_COMPLETED_BUNDLE_KEY", true);
        activity.startActivityForResult(intent, 16000);
    }

    /**
     * When nothing has focus, a new View stands in so that getWindowToken is called on a non-null
     * object.
     */
    private void hideKeyboard() {
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();

        if (focused == null) {
            focused = new View(this);
        }

        imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reads the launch extra rather than the showPassword field; both hold the same value from
     * setupContent. The password is cleared unless it was shown from the launch extras, and only
     * in for-result mode does the activity finish here.
     */
    private void onLoginSucceeded(ComboStartupParams params, boolean fromCache) {
        if (!getIntent().getBooleanExtra("SHOW_PASSWORD_BUNDLE_KEY", false)) {
            passwordInput.setText(null);
        }

        if (!omitOnLoginCompleted) {
            onStartupLoaded(params, fromCache);
        }
        if (resultRequired) {
            Intent intent = new Intent();
            intent.putExtra("LOGIN_FROM_CACHE_RESULT_KEY", fromCache);
            setResult(Activity.RESULT_OK, intent);
            NavigationUtils.finishWithTransition(this);
        }
    }

    /**
     * Returning false makes loginWithCredentials retry every 100 ms until this returns true, the
     * activity is finishing, or isSuspended returns true.
     */
    protected boolean isReadyForLogin() {
        return true;
    }

    /**
     * True only disables auto-login in canAutoLogin; a login started by the button does not check
     * it.
     */
    protected boolean isLoginBlocked() {
        return false;
    }

    /**
     * Checked only by the postponed retries in loginWithCredentials; true drops the pending login
     * for good.
     */
    protected boolean isSuspended() {
        return false;
    }

    protected int getRegisterTextRes() {
        return -1;
    }

    protected void onRegisterAction(View v) {

    }

    protected void onStartupLoaded(ComboStartupParams params, boolean isFromCache) {

    }

    // component lifecycle

    @Override
    protected void setupContent(Bundle savedState) {
        // If any of the three credential extras is present, all three are saved, so a missing one
        // is stored as null. They are saved before bindViews and showLoginForm, so the form shows
        // them when remember-me is on.
        this.savedState = savedState;

        tryAutoLogin = getIntent().getBooleanExtra("TRY_AUTO_LOGIN_BUNDLE_KEY", false);
        companyName = getIntent().getStringExtra("COMPANY_NAME_BUNDLE_KEY");
        userName = getIntent().getStringExtra("USER_NAME_BUNDLE_KEY");
        password = getIntent().getStringExtra("PASSWORD_BUNDLE_KEY");
        showPassword = getIntent().getBooleanExtra("SHOW_PASSWORD_BUNDLE_KEY", false);
        showCodeElements = getIntent().getBooleanExtra("SHOW_CODE_ELEMENTS_BUNDLE_KEY", false);

        if (companyName != null || userName != null || password != null) {
            AppSettings.Companion.getInstance().setCompanyName(companyName);
            AppSettings.Companion.getInstance().setUserName(userName);
            AppSettings.Companion.getInstance().setEncryptedPassword(password);
            AppSettings.Companion.getInstance().save();
        }

        setContentView(getLayoutId());

        bindViews();

        showLoginForm();

        // Filled after showLoginForm, because showLoginForm sets the company and user fields but
        // leaves the password untouched.
        if (showPassword) {
            passwordInput.setText(getIntent().getStringExtra("PASSWORD_BUNDLE_KEY"));
        }

        // Both defaults are the field values, false, so a normal launch keeps the activity open
        // after login and calls onStartupLoaded.
        resultRequired = getIntent().getBooleanExtra("RESULT_REQUIRED_BUNDLE_KEY", resultRequired);
        omitOnLoginCompleted = getIntent().getBooleanExtra("OMIT_ON_LOGIN_COMPLETED_BUNDLE_KEY", omitOnLoginCompleted);

        // Restored only from saved state; on a fresh start it is false.
        loginError = savedState != null && savedState.getBoolean("IS_LOGIN_ERROR_BUNDLE_KEY", loginError);
    }

    protected int getLayoutId() {
        return LayoutIds.activity_login;
    }

    /**
     * Any earlier receiver is unregistered before a new retrieval starts. The receiver is
     * registered only after the retriever task succeeds, with SEND_PERMISSION so that only senders
     * holding it are delivered. The success listener is scoped to this activity, so it is dropped
     * when the activity stops.
     */
    protected void startSmsRetriever() {

        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }

        SmsRetrieverClient client = SmsRetriever.getClient(this /* context */);
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                smsReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                            Bundle extras = intent.getExtras();
                            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                            // Only SUCCESS and TIMEOUT are handled; any other status code is
                            // ignored.
                            switch (status.getStatusCode()) {
                                case CommonStatusCodes.SUCCESS:
                                    // Get SMS message contents
                                    logger.info("Successfully read SMS for verification");

                                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                                    // Keeps the text after the first ": " up to the first newline,
                                    // or to the end when there is none.
                                    // For example, "Code: 4821\nmore text" gives "4821".
                                    int lineEnd = message.indexOf("\n");
                                    message = message.substring(message.indexOf(": ") + 2, lineEnd >= 0 ? lineEnd : message.length());

                                    // The code follows ": " on the first line; fill it in and log in
                                    passwordInput.setText(message);
                                    // The simulated login click runs 300 ms after the code is put
                                    // into the password field.
                                    DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                                        @Override
                                        public void delayedMethodToCall() {
                                            onClick(loginButton);
                                        }
                                    }, 300L);
                                    break;
                                case CommonStatusCodes.TIMEOUT:
                                    logger.warn("Timeout expired in SMS verification");
                                    break;
                            }
                        }
                    }
                };

                registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                logger.warn("Failed to start sms receiver - see error details below");
                logger.error(e.toString());
            }
        });
    }

    /**
     * Shows the status text inside the form panel, so the form stays visible while a login runs.
     */
    protected void showMessage(int textMessageId) {
        progressView.setVisibility(View.GONE);
        formView.setVisibility(View.VISIBLE);
        statusText.setText(textMessageId);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Refills the company and user fields from settings each time, so text typed earlier is
     * replaced, or cleared when remember-me is off.
     */
    protected void showLoginForm() {
        progressView.setVisibility(View.GONE);
        formView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        AppSettings settings = AppSettings.Companion.getInstance();
        if (settings.getRememberMe()) {
            companyInput.setText(settings.getCompanyName());
            userInput.setText(settings.getUserName());
        }
        else {
            companyInput.setText(null);
            userInput.setText(null);
        }
    }

    protected void showErrorPanel() {
        progressView.setVisibility(View.GONE);
        formView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * API 24 and later use the compact HTML mode, while older versions use the single-argument
     * call. Links in the text respond to taps because bindViews set LinkMovementMethod on
     * errorText.
     */
    protected void showHtmlError(String errorHtml, String buttonTitle) {
        showErrorPanel();

        int htmlFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlFlags = Html.FROM_HTML_MODE_COMPACT;
            errorText.setText(Html.fromHtml(errorHtml, htmlFlags));
        }
        else {
            errorText.setText(Html.fromHtml(errorHtml));
        }

        retryButton.setText(buttonTitle);
    }

    @Override
    public void onClick(View v) {
        // Settings are saved before the request: remember-me and auto-login both follow the check
        // box, the names are normalized, and the foreign names are cleared, so this login and
        // later auto-logins send null foreign names. The password is stored and sent without
        // normalization.
        if (v == loginButton) {
            if (validateInput()) {
                hideKeyboard();

                AppSettings.Companion.getInstance().setRememberMe(rememberCheckBox == null || rememberCheckBox.isChecked());
                AppSettings.Companion.getInstance().setAutoLogin(rememberCheckBox == null || rememberCheckBox.isChecked());
                AppSettings.Companion.getInstance().setCompanyName(DurationFormat.normalize(companyInput.getText().toString()));
                AppSettings.Companion.getInstance().setUserName(DurationFormat.normalize(userInput.getText().toString()));
                AppSettings.Companion.getInstance().setEncryptedPassword(passwordInput.getText().toString());
                AppSettings.Companion.getInstance().setForeignCompanyName(null);
                AppSettings.Companion.getInstance().setForeignUserName(null);
                AppSettings.Companion.getInstance().save();

                loginWithCredentials(DurationFormat.normalize(companyInput.getText().toString()), DurationFormat.normalize(userInput.getText().toString()), passwordInput.getText().toString(), null, null);
            }
        }
        else if (v == retryButton) {
            showLoginForm();
        }
    }

    protected void onLoginScreenShown() {

    }

    protected void onCodeRequested(boolean isByButton) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // When SessionManager already reports a login in progress, only the status is shown and no
        // second request is made. Auto-login also sends the stored foreign names, which the button
        // path does not.
        if (SessionManager.getInstance().isLoginInProgress()) {
            showMessage(StringIds.logging_in);
        }
        else if (canAutoLogin()) {
            loginWithCredentials(AppSettings.Companion.getInstance().getCompanyName(), AppSettings.Companion.getInstance().getUserName(), AppSettings.Companion.getInstance().getEncryptedPassword(), AppSettings.Companion.getInstance().getForeignCompanyName(), AppSettings.Companion.getInstance().getForeignUserName());
        }
        else {
            showLoginForm();
            onLoginScreenShown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so that setupContent can restore it and keep auto-login disabled after recreation.
        outState.putBoolean("IS_LOGIN_ERROR_BUNDLE_KEY", loginError);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // SMS code retrieval starts only when the application reports its alternate title enabled.
        if (BaseApplication.getInstance().isAlternateTitleEnabled()) {
            startSmsRetriever();
        }
    }

    @Override
    protected void onStop() {
        // The receiver is unregistered before super.onStop, so no SMS broadcast reaches a stopped
        // activity.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so the login screen
        // cannot be popped off.
        moveTaskToBack(true);
    }

    protected boolean isRegisterVisible() {
        return false;
    }

    protected boolean isCompanyFieldVisible() {
        return true;
    }

    protected boolean isExtraViewVisible() {
        return false;
    }

    protected boolean validateInput() {
        return true;
    }

    protected void onUserInputChanged(String userInput) {

    }

    // user interaction

    protected void loginWithCredentials(final String company, final String user, final String password, final String foreignCompanyName, final String foreignUserName) {

        // While not ready, the call reposts itself with the same captured arguments every 100 ms;
        // nothing below runs until isReadyForLogin returns true.
        if (!isReadyForLogin()) {
            // postpone

            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    if (!isFinishing() && !isSuspended()) {
                        loginWithCredentials(company, user, password, foreignCompanyName, foreignUserName);
                    }
                }
            }, 100L);

            return;
        }

        // Shows the status before the request starts; onLoginSucceeded or onLoginError later
        // replaces it, or finishes the activity.
        showMessage(StringIds.logging_in);

        Log.i("Login", "ClientWebApiLogin startThread: " + DateHelper.Now());

        loginStartTime = DateHelper.Now().getTime();

        // Every name, including the possibly null foreign names, passes through
        // DurationFormat.normalize. The Application object is cast to SessionManager.LoginParams,
        // so a different application class throws ClassCastException here.
        SessionManager.getInstance().login(new LoginModel(DurationFormat.normalize(company), DurationFormat.normalize(user), password, DurationFormat.normalize(foreignCompanyName), DurationFormat.normalize(foreignUserName)), ObjSharingType.getAllMask(), Locale.getDefault().getLanguage(), (SessionManager.LoginParams) getApplication(), new SessionManager.LoginCallback() {
            @Override
            public void onLoggedIn(final ComboStartupParams params, boolean isFromCache) {
                loginError = false;

                // For example, a start time of 1,000 ms and a callback at 1,850 ms logs "duration:
                // 850ms".
                Log.i("Login", "ClientWebApiLogin (getConfigData + getStartupData) finished, duration: " + (DateHelper.Now().getTime() - loginStartTime) + "ms");

                // loginError is already reset before this check, so a finishing activity still
                // records success but does nothing more.
                if (isFinishing()) {
                    return;
                }

                // Below the minimum version, confirming the dialog only returns to the form and
                // the login is never completed. At a warning version, confirming continues to
                // onLoginSucceeded, and the negative choice leaves the status message showing.
                if (params.isBelowMinVersion(AppVersion.getVersionName(BaseLoginActivity.this))) {
                    DialogHelper.showConfirmDialog(BaseLoginActivity.this, StringIds.below_min_version_title, StringIds.below_min_version_message, StringIds.ok, new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive() {
                            showLoginForm();
                        }

                        @Override
                        public void onNegative() {
                            // nothing to do
                        }
                    });
                }
                else if (params.isWarningVersion(AppVersion.getVersionName(BaseLoginActivity.this))) {
                    DialogHelper.showConfirmDialog(BaseLoginActivity.this, StringIds.warning_version_title, StringIds.warning_version_message, StringIds.ok, new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive() {
                            onLoginSucceeded(params, isFromCache);
                        }

                        @Override
                        public void onNegative() {
                            // nothing to do
                        }
                    });
                }
                else {
                    onLoginSucceeded(params, isFromCache);
                }
            }

            @Override
            public void onLoginFailed(LoginResult loginResult, int messageId, Exception exc) {
                // Marks the failure so canAutoLogin refuses from now on, and asks for the form to
                // return after a delay.
                loginError = true;

                onLoginError(loginResult, messageId, exc, 200);
            }

            @Override
            public boolean checkUser(ClientUserData userData) {
                // Lets a subclass reject a user during login through acceptUserData, which accepts
                // every user by default.
                return acceptUserData(userData);
            }
        });
    }

    protected boolean acceptUserData(ClientUserData userData) {
        return true;
    }

    /**
     * The error_panel_message id switches to the error panel with no toast. Any other positive id
     * shows a toast with "login failed" and that message, and then the form returns through
     * DelayedRunner when delayMs is positive, or at once otherwise.
     */
    protected void onLoginError(LoginResult loginResult, int messageId, Exception exc, long delayMs) {
        if (messageId == StringIds.error_panel_message) {
            showErrorPanel();
        }
        else {
            if (messageId > 0) {
                Toast.makeText(BaseLoginActivity.this, getString(StringIds.login_failed) + "\n" + getString(messageId), Toast.LENGTH_LONG).show();
            }
            if (delayMs > 0) {
                DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                    @Override
                    public void delayedMethodToCall() {
                        showLoginForm();
                    }
                }, 200);
            }
            else {
                showLoginForm();
            }
        }
    }

    // ============================================
    // ====  Progress display implementation  =====
    // ============================================

    @Override
    public ProgressLayout getProgressLayout() {
        // Looked up by id in the current content view, so it returns a view only after
        // setupContent has set the layout.
        return this.findViewById(ViewIds.progress_layout);
    }


    @Override
    protected Transition createEnterTransition() {
        // Used when the activity enters, matching the scene-transition options passed by
        // startLoginActivity.
        Explode explode = new Explode();

        return explode;
    }

    /**
     * Wired to the register button in bindViews; it only forwards to onRegisterAction, which does
     * nothing unless a subclass overrides it.
     */
    public void onRegisterButtonClick(View v) {
        onRegisterAction(v);
    }
}
