/*
 * Runs a sign-up or profile-update wizard of up to four pages: user form, driving-licence
 * documents, address and terms of use. `registrationTypeMask` holds `RegistrationStep` bit flags
 * that decide which page is last and which positions `canNavigateTo` reports. One shared
 * `userData` object collects the input: `onStepLeft` and `onLastStepNext` copy each page's fields
 * into it, and `onStepShown` loads them back into the page. At the end, licence photos are read
 * from their files and encoded, then the data is sent as an update with a change mask or as a new
 * registration. After a registration the wizard can move on to the login screen. Saved instance
 * state carries `userData` without the encoded photos.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.beacon.scan.AppSignatureHelper;
import app.camera.CameraHelper;
import app.crypto.KeystoreCrypto;
import app.errors.ErrorHelper;
import app.login.BaseLoginActivity;
import app.login.StepsActivity;

import dialogs.DialogHelper;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import args.RegistrationArgs;

import pl.cysavo.pda.android.easyshare.R;

import callbacks.ResultCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.alttaxishared.views.AddressFormView;
import pl.cysavo.pda.android.alttaxishared.views.DrivingLicenceView;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView2;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationTermsOfUseView;

public class RegistrationActivity extends StepsActivity implements RegisterFormView.RegisterFormListener {
    private RegisterFormView2 userForm;
    private DrivingLicenceView documentsView;
    private AddressFormView addressView;
    private RegistrationTermsOfUseView termsView;

    /**
     * Shared model filled by every page; `restoreStep` and `resetUserData` replace it with a new
     * instance, so it must not be cached elsewhere.
     */
    private SelneRiaUserData userData = null;
    private boolean updateMode = false;
    private boolean forceDisableEmail = false;
    /**
     * Bit set of `RegistrationStep` values; with 0, `isLastStep` throws.
     */
    private int registrationTypeMask = 0;
    private ArrayList<Agreement.AgreementType> agreementTypes;
    private String successText;

    /**
     * If `args` is null, the initial data, update-mode and email-disable extras are left out, and
     * `setupContent` falls back to a new user, false and false. The activation code is read again
     * only in `loginAfterRegistration`.
     */
    public static void startRegistration(Activity baseActivity, RegistrationArgs<SelneRiaUserData, Boolean, Boolean> args, int requestCode, int registrationTypeMask, ArrayList<Agreement.AgreementType> agreementTypes, String successText, String activationCode) {
        Intent intent = new Intent(baseActivity, RegistrationActivity.class);

        if (args != null) {
            intent.putExtra("INITIAL_DATA_KEY", args.getInitialData());
            intent.putExtra("UPDATE_MODE_DATA_KEY", args.isUpdateMode());
            intent.putExtra("FORCE_DISABLE_EMAIL_DATA_KEY", args.isForceDisableEmail());
        }

        intent.putExtra("REGISTRATION_TYPE_MASK_KEY", registrationTypeMask);
        intent.putExtra("AGREEMENT_TYPES_MASK_KEY", agreementTypes);
        intent.putExtra("UPDATE_SUCCESS_TEXT_KEY", successText);
        intent.putExtra("ACTIVATE_CODE_DATA_KEY", activationCode);

        baseActivity.startActivityForResult(intent, requestCode, ActivityOptions.makeSceneTransitionAnimation(baseActivity).toBundle());
    }

    /**
     * Drops the photo paths held by the documents view and starts over with an empty user object;
     * `onSuccess` copies the credentials it needs before calling this.
     */
    private void resetUserData() {
        documentsView.clearPhotoPaths();

        userData = new SelneRiaUserData();

    }

    private DrivingLicenceView createDocumentsView() {
        DrivingLicenceView formView = new DrivingLicenceView(this);
        formView.setParentActivity(this);
        return formView;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // This instance carries the app signature hash. It is thrown away when initial data is
        // supplied, because the initial object then replaces it entirely.
        userData = new SelneRiaUserData(new AppSignatureHelper(this).getSignatureHash());

        if (getIntent().getSerializableExtra("INITIAL_DATA_KEY") != null) {
            userData = (SelneRiaUserData) getIntent().getSerializableExtra("INITIAL_DATA_KEY");
        }

        // Every intent extra is read before the base setup runs, so fields such as `updateMode`
        // hold their final values for anything the base setup calls.
        updateMode = getIntent().getBooleanExtra("UPDATE_MODE_DATA_KEY", false);
        forceDisableEmail = getIntent().getBooleanExtra("FORCE_DISABLE_EMAIL_DATA_KEY", false);
        registrationTypeMask = getIntent().getIntExtra("REGISTRATION_TYPE_MASK_KEY", 0);
        agreementTypes = (ArrayList<Agreement.AgreementType>) getIntent().getSerializableExtra("AGREEMENT_TYPES_MASK_KEY");
        successText = getIntent().getStringExtra("UPDATE_SUCCESS_TEXT_KEY");

        // When no age check is required, the support label is stored as the company name,
        // overwriting any value from the initial data.
        if (!BaseApplication.getInstance2().requiresAgeCheck()) {
            userData.CompanyName = BaseApplication.getInstance2().getSupportLabel();
        }

        super.setupContent(savedInstanceState);
    }

    /**
     * Deletes each licence photo file that exists. The path is set to null even if the file was
     * missing or could not be deleted, so later steps never read it. The documents view, when
     * created, also drops its photos.
     */
    private void clearPhotoFiles(RegisterData formData) {
        if (formData.DrivingLicencePhotoPath1 != null) {
            File file = new File(formData.DrivingLicencePhotoPath1);
            if (file.exists()) {
                file.delete();
            }

            formData.DrivingLicencePhotoPath1 = null;
        }

        if (formData.DrivingLicencePhotoPath2 != null) {
            File file = new File(formData.DrivingLicencePhotoPath2);
            if (file.exists()) {
                file.delete();
            }

            formData.DrivingLicencePhotoPath2 = null;
        }

        if (documentsView != null) {
            documentsView.clearPhotos();
        }
    }

    /**
     * Positions 0 to 3 map to the user form, documents, address and terms pages; any other
     * position has no title.
     */
    @Override
    protected String getStepTitle(int position) {
        switch (position) {
            case 0:
                return getString(R.string.registration_form_title);
            case 1:
                return getString(R.string.driving_licence_form_title);
            case 2:
                return getString(R.string.address_form_hint);
            case 3:
                return getString(R.string.tou_registration_title);
        }

        return null;
    }

    @Override
    protected View createStepView(int position) {
        switch (position) {
            case 0:
                // The user form switches to email-and-password-only mode whenever the EmailOnly
                // flag is in the mask.
                userForm.setEmailPasswordOnlyMode(RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.EmailOnly));
                return userForm;
            case 1:
                return documentsView;
            case 2:
                return addressView;
            case 3:
                return termsView;
        }

        return null;
    }

    @Override
    protected boolean isLastStep(int position) {
        // Checks the highest enabled page first. For mask 0x06 (Basic plus Documents), TermsOfUse
        // and Address are absent, Documents is present, so position 1 is last.
        if (RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.TermsOfUse)) {
            return position == 3;
        }

        if (RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.Address)) {
            return position == 2;
        }

        if (RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.Documents)) {
            return position == 1;
        }

        if (RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.EmailOnly) || RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.Basic)) {
            return position == 0;
        }

        throw new RuntimeException("currentStep is to large");
    }

    @Override
    protected void restoreStep(Bundle savedInstanceState) {
        // Restores from the "REGISTER_DATA_KEY" entry written in `saveSteps`, then hands the same
        // object and bundle to all four views. The encoded photos were cleared before saving, so
        // they come back null.
        if (savedInstanceState != null) {
            userData = (SelneRiaUserData) savedInstanceState.getSerializable("REGISTER_DATA_KEY");

            termsView.restoreData(userData, null, savedInstanceState);
            userForm.restoreData(userData, null, savedInstanceState);
            documentsView.restoreData(userData, null, savedInstanceState);
            addressView.restoreData(userData, null, savedInstanceState);

        }
    }

    /**
     * Returns true exactly when the page's flag is absent from the mask. Position 0 counts as
     * present when either EmailOnly or Basic is set; other positions return false.
     */
    @Override
    protected boolean canNavigateTo(int position) {
        switch (position) {
            case 0:
                return !RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.EmailOnly) && !RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.Basic);
            case 1:
                return !RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.Documents);
            case 2:
                return !RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.Address);
            case 3:
                return !RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.TermsOfUse);
        }

        return false;
    }

    /**
     * Results and permission answers are passed on to the documents view once it exists, since it
     * was given this activity as its parent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (documentsView != null) {
            documentsView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStepShown(int position) {
        switch (position) {
            case 0:
                // Showing the first page deletes any licence photo files and clears their paths,
                // so photos taken earlier must be captured again after going back to it.
                clearPhotoFiles(userData);
                userForm.setFormData(userData, null);
                break;
                case 1:
                    documentsView.setFormData(userData, null);
                    break;
                    case 2:
                        addressView.setFormData(userData, null);
                        break;
                        case 3:
                            // The same list is passed as both arguments. Button state is refreshed
                            // at once because the terms page may already be valid when shown.
                            termsView.setAgreementTypes(agreementTypes, agreementTypes);
                            termsView.setFormData(userData, null);
                            updateButtons(false);
                            break;
        }
    }

    /**
     * Copies the given page's fields into `userData`; positions outside 0 to 3 do nothing.
     */
    private void saveStep(int position) {
        switch (position) {
            case 0:
                userForm.fillData(userData);
                break;
                case 1:
                    documentsView.fillData(userData);
                    break;
                    case 2:
                        addressView.fillData(userData);
                        break;
                        case 3:
                            termsView.fillData(userData);
                            break;
        }
    }

    @Override
    public void onDataChanged() {
        // Identifies the current page by comparing view identity. For position 0 this call also
        // reapplies email-only mode to the user form.
        if (createStepView(getCurrentStep()) == termsView) {
            updateButtons(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (documentsView != null) {
            documentsView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected boolean validateStep(int position, boolean showErrors) {
        // Only the terms page uses `showErrors`; the other pages just report whether they can be
        // submitted.
        switch (position) {
            case 0:
                return userForm.canSubmitOnDone();
            case 1:
                return documentsView.canSubmitOnDone();
            case 2:
                return addressView.canSubmitOnDone();
            case 3:
                return termsView.validateAgreements(showErrors);
        }

        return false;
    }

    @Override
    public FragmentManager getChildFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void onNextRequested() {
        super.advance(getCurrentStep());
    }

    @Override
    public void navigateToStep(int errorId) {
        ErrorHelper.showError(this, errorId);
    }

    // Combines the change masks of the forms whose steps are enabled
    private long getDataChangeMask() {
        // The ternaries need their parentheses because `|` binds tighter than `?:`. Each disabled
        // page adds 0; the int 0 widens to long, so the result is just the OR of the enabled
        // forms' masks.
        return  (RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.Basic) || RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.EmailOnly) ? userForm.getDataChangeMask() : 0)
            | (RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.Documents) ? documentsView.getDataChangeMask() : 0)
            | (RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.Address) ? addressView.getDataChangeMask() : 0)
            | (RegistrationStep.hasStep(registrationTypeMask, RegistrationStep.TermsOfUse) ? termsView.getDataChangeMask() : 0);
    }

    @Override
    protected void onLastStepNext() {
        // The page on screen is saved here first, so its latest input is in `userData` before
        // sending.
        saveStep(getCurrentStep());

        // A photo is encoded only when its path exists and it is not already encoded. The file is
        // decrypted through `KeystoreCrypto` and then scaled and encoded by `CameraHelper`.
        if (userData.DrivingLicencePhotoPath1 != null && userData.DrivingLicensePhoto == null) {
            userData.DrivingLicensePhoto = CameraHelper.scaleAndEncode(KeystoreCrypto.readFileDecrypted(this, userData.DrivingLicencePhotoPath1, null));
        }

        if (userData.DrivingLicencePhotoPath2 != null && userData.DrivingLicensePhoto2 == null) {
            userData.DrivingLicensePhoto2 = CameraHelper.scaleAndEncode(KeystoreCrypto.readFileDecrypted(this, userData.DrivingLicencePhotoPath2, null));
        }

        showProgress();

        if (updateMode) {
            // An update sends only what the enabled pages report as changed, via
            // `getDataChangeMask`.
            SelneRiaEngine.updateUser(userData, getDataChangeMask(), new ResultCallback<SelneRiaUserData>() {
                @Override
                public void onSuccess(SelneRiaUserData result) {
                    // Temporary photo files are removed before the `isFinishing` check, so they
                    // are deleted even when the screen is already closing.
                    clearPhotoFiles(userData);

                    if (isFinishing()) {
                        return;
                    }

                    Toast.makeText(RegistrationActivity.this, R.string.save_correct, Toast.LENGTH_SHORT).show();

                    // With a success text, RESULT_OK and closing happen only when the dialog is
                    // confirmed; cancelling leaves the wizard open. Without it, the activity
                    // finishes at once.
                    if (!TextUtils.isEmpty(successText)) {
                        DialogHelper.showConfirmDialog(RegistrationActivity.this, successText, getString(R.string.ok), getString(R.string.close), new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // The progress view is hidden here and again in `onFinished`.
                    hideProgress();
                    Toast.makeText(RegistrationActivity.this, R.string.unable_to_update_user, Toast.LENGTH_SHORT).show();
                    ErrorHelper.showError(RegistrationActivity.this, errorCode);
                }

                @Override
                public void onFinished() {
                    hideProgress();
                }
            });
        } else {

            SelneRiaEngine.registerUser(((BaseApplication) getApplication()).getApiAddress(), userData, new ResultCallback<SelneRiaUserData>() {
                @Override
                public void onSuccess(SelneRiaUserData result) {
                    logRegistrationFinished();

                    clearPhotoFiles(userData);

                    if (isFinishing()) {
                        return;
                    }

                    // The credentials are copied before `resetUserData` replaces `userData`,
                    // because the login step still needs them.
                    final String companyName = userData.CompanyName;
                    final String email = userData.Email;
                    final String password = userData.Password;

                    resetUserData();

                    // A verified email with no phone verification logs in at once. Any other case
                    // shows a dialog first and logs in only on confirm.
                    if (result.UserEmailVerified && !BaseApplication.getInstance2().requiresPhoneVerification()) {
                        loginAfterRegistration(companyName, email, password);
                        return;
                    }

                    // The ternary binds looser than `+`. With phone verification the message is
                    // only `email_auth_registration_message`. Otherwise it is the success text,
                    // the email and the suffix, separated by blank lines.
                    DialogHelper.showConfirmDialog(RegistrationActivity.this, BaseApplication.getInstance2().requiresPhoneVerification() ? getString(R.string.email_auth_registration_message) : getString(R.string.registration_success_text) + "\n\n" + email + "\n\n" + getString(R.string.registration_success_suffix), getString(R.string.ok), getString(R.string.close), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            loginAfterRegistration(companyName, email, password);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                @Override
                public void onError(int errorCode) {
                    hideProgress();
                    Toast.makeText(RegistrationActivity.this, R.string.unable_to_register_user, Toast.LENGTH_SHORT).show();
                    ErrorHelper.showError(RegistrationActivity.this, errorCode);
                }

                @Override
                public void onFinished() {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Passes an extras map holding the activation code only when one was given to this activity;
     * otherwise the map argument is null.
     */
    private void loginAfterRegistration(String companyName, String email, String password) {
        BaseLoginActivity.startLoginActivity(RegistrationActivity.this, BaseApplication.getInstance2().getServiceClass(), companyName, email, password, true, BaseApplication.getInstance2().requiresPhoneVerification(), getIntent().getStringExtra("ACTIVATE_CODE_DATA_KEY") != null ? new HashMap<String, Serializable>() {{
            put("ACTIVATE_CODE_DATA_KEY", getIntent().getStringExtra("ACTIVATE_CODE_DATA_KEY"));
        }} : null);
    }

    @Override
    protected void setupSteps() {
                // The password is required and its fields shown only for a new registration
                // without phone verification. In update mode, or when the phone is verified,
                // neither applies.
                userForm = new RegisterFormView2(this);
                userForm.setIsUpdateMode(updateMode);
                userForm.setForceDisableEmail(forceDisableEmail);
                userForm.setPasswordRequired(!updateMode && !BaseApplication.getInstance2().requiresPhoneVerification());
                userForm.setPasswordFieldsVisible(!updateMode && !BaseApplication.getInstance2().requiresPhoneVerification(), false);
                userForm.setContainer(this);

                documentsView = createDocumentsView();
                documentsView.setIsUpdateMode(updateMode);
                // The licence button is in edit mode only when the data marks both photos as
                // present.
                documentsView.setDrivingLicenseButtonAsEditMode(userData.IsDrivingLicensePhoto && userData.IsDrivingLicensePhoto2);
                documentsView.setDrivingLicencePhotoVisible(BaseApplication.getInstance2().allowsCancel());
                documentsView.setContainer(this);

                addressView = new AddressFormView(this);
                addressView.setIsUpdateMode(updateMode);
                addressView.setContainer(this);

                termsView = new RegistrationTermsOfUseView(this);
                termsView.setShowAll(true);
                termsView.setIsUpdateMode(updateMode);
                termsView.setFullText(false);
                termsView.setContainer(this);
    }

    /**
     * The user form is always bound, but a later page is bound only once the wizard has reached
     * it. For example, at step 1 the address and terms pages are skipped.
     */
    @Override
    protected void saveSteps(Bundle outState) {
        userForm.bindData(userData, outState);

        if (getCurrentStep() >= 1) {
            documentsView.bindData(userData, outState);
        }

        if (getCurrentStep() >= 2) {
            addressView.bindData(userData, outState);
        }

        if (getCurrentStep() >= 3) {
            termsView.bindData(userData, outState);
        }

        if (userData != null) {
            // The encoded photos are cleared before `userData` is written into the state.
            // `onLastStepNext` re-encodes them from their paths when they are null.
            userData.DrivingLicensePhoto = null;
            userData.DrivingLicensePhoto2 = null;
        }

        outState.putSerializable("REGISTER_DATA_KEY", userData);
    }

    @Override
    protected boolean usesScrollContainer(int position) {
        return true;
    }

    /**
     * Leaving any page stores its input, which keeps `userData` current when moving between pages.
     */
    @Override
    protected void onStepLeft(int position) {
        saveStep(position);
    }

    private void logRegistrationFinished() {
        Bundle bundle = new Bundle();
        analytics.logEvent("registration_finished", bundle);
    }

    @Override
    public void onActionDone() {
        super.advance(getCurrentStep());
    }

    @Override
    protected int getTitleResId() {
        // Picks the logo by theme: a white `primary_text` colour selects `white_logo`, and any
        // other colour selects `dark_logo`.
        return getResources().getColor(R.color.primary_text) == Color.WHITE ? R.drawable.white_logo : R.drawable.dark_logo;
    }

    /**
     * Each step is one bit, so a registration mask is the OR of its steps. For example, Basic,
     * Documents and TermsOfUse give 0x02 | 0x04 | 0x10 = 0x16.
     */
    public enum RegistrationStep {
        EmailOnly(0x1),
        Basic(0x02),
        Documents(0x04),
        Address(0x08),
        TermsOfUse(0x10);

        /**
         * True when the step's bit is set. For mask 0x0C, Documents (0x04) and Address (0x08)
         * match, while Basic (0x02) does not.
         */
        public static boolean hasStep(int mask, RegistrationStep step) {
            return (mask & step.getValue()) > 0;
        }

        // Maps changed user data types to the steps that edit them
        public static int toStepMask(long dataChangeMask) {
            // Each data type whose bit is in `dataChangeMask` sets the bit of its step; types
            // outside the listed groups add nothing. For example, Address and Agreements changes
            // give 0x08 | 0x10 = 0x18.
            SelneRiaUserData.DataType[] dataTypes = SelneRiaUserData.DataType.values();
            int stepMask = 0;

            for (SelneRiaUserData.DataType type : dataTypes) {
                if ((type.getValue() & dataChangeMask) > 0) {
                    if (type == SelneRiaUserData.DataType.Basic) {
                        stepMask = stepMask | Basic.getValue();
                    }
                    else if (type == SelneRiaUserData.DataType.Agreements || type == SelneRiaUserData.DataType.CompanyAgreements) {
                        stepMask = stepMask | TermsOfUse.getValue();
                    }
                    else if (type == SelneRiaUserData.DataType.Address) {
                        stepMask = stepMask | Address.getValue();
                    }
                    else if (type == SelneRiaUserData.DataType.DriverLicenseData || type == SelneRiaUserData.DataType.DriverLicensePhoto
                            || type == SelneRiaUserData.DataType.IdentityCardData || type == SelneRiaUserData.DataType.Nationality
                            || type == SelneRiaUserData.DataType.PESEL) {
                        stepMask = stepMask | Documents.getValue();
                    }
                }
            }

            return stepMask;
        }

        private int value;

        RegistrationStep(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }
}
