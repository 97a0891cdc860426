/*
 * Shows the signed-in user's account as a menu of sections, each backed by a view built here, and
 * saves edits through SelneRiaEngine. Which sections appear depends on application flags and on
 * the loaded data. Loading runs in two steps: loadUserData asks for the user, UserDataCallback
 * copies it into userData and then requests payment data, and PaymentDataCallback stores that in
 * paymentDataList. isDataReady holds only once both are present. The floating action button
 * submits the open RegisterFormView, and onDataChanged controls when it is visible. Results,
 * permission answers and lifecycle events are passed on to the open section, and account removal
 * runs only after a type-to-confirm dialog.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.errors.ErrorHelper;
import app.fragments.TypeToConfirmFragment;
import app.login.MenuBaseActivity;
import app.beacons.SessionManager;
import app.settings.AppSettings;
import app.async.BaseDialogFragment;

import dialogs.DialogHelper;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.DeleteAccountResponse;
import pl.cysavo.pda.android.alttaxishared.views.ClientPaymentListView;
import pl.cysavo.pda.android.alttaxishared.views.AddressFormView;
import pl.cysavo.pda.android.alttaxishared.views.DrivingLicenceView;
import pl.cysavo.pda.android.alttaxishared.views.PasswordMatchView;
import pl.cysavo.pda.android.alttaxishared.views.PaymentCardsView;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView2;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationInvoiceView;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationTermsOfUseView;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationTermsStepView;
import pl.cysavo.pda.android.shared.data.MenuData;

public class MyAccountActivity extends MenuBaseActivity implements RegisterFormView.RegisterFormListener, PaymentCardsView.OnAddCreditCardListener, ClientPaymentListView.AddCreditCardListener {
    /**
     * Key passed to showProgress and hideProgress only around the request made in deleteAccount.
     */
    private static String removeAccountAction = "remove_account_action";

    /**
     * Written directly by PaymentDataCallback and UserDataCallback from this package. userData
     * holds a copy made from the server result. paymentDataList stays null until the second
     * request succeeds, and while it is null isDataReady is false.
     */
    ClientPaymentDataList paymentDataList;
    SelneRiaUserData userData;
    /**
     * Index into the menu list to open once the menu is loaded; null means no section is
     * preselected.
     */
    private Integer startPosition = null;
    /**
     * Kept from setupContent so that onMenuLoaded can hand it to the open form's restoreData once
     * the data has arrived.
     */
    private Bundle savedInstanceState = null;

    /**
     * With a requestCode the screen is started for a result, and the code is stored under
     * REQUEST_CODE_KEY. onMenuViewRemoved and onActivityResult compare that value with 203 to
     * decide whether to finish and report back. startPosition is a menu index; for example 0 opens
     * the profile section, which loadMenuData always adds first.
     */
    public static void start(Activity activity, Integer requestCode, Integer startPosition) {
        Intent intent = new Intent(activity, MyAccountActivity.class);

        if(requestCode != null) intent.putExtra("REQUEST_CODE_KEY", requestCode);
        if(startPosition != null) intent.putExtra("START_POSITION_KEY", startPosition);

        if(requestCode != null) activity.startActivityForResult(intent, requestCode);
        else activity.startActivity(intent);
    }

    @Override
    protected boolean isDataReady()
    {
        // Both pieces are needed because loadMenuData reads the engine user's agreements and
        // company id, and it decides on the invoice section from the payment list.
        return SelneRiaEngine.hasUserData() && paymentDataList != null;
    }

    private AddressFormView createContactView()
    {
        AddressFormView addressFormView = new AddressFormView(this);
        addressFormView.setContainer(this);
        return addressFormView;
    }

    private DrivingLicenceView createDrivingLicenseView()
    {
        DrivingLicenceView drivingLicenseView = new DrivingLicenceView(this);
        drivingLicenseView.setContainer(this);
        drivingLicenseView.setParentActivity(this);
        drivingLicenseView.setDrivingLicenseEditEnabled(true);
        drivingLicenseView.setDrivingLicenseButtonAsEditMode(true);
        drivingLicenseView.setDrivingLicencePhotoVisible(BaseApplication.getInstance2().allowsCancel());
        return drivingLicenseView;
    }

    private RegisterFormView2 createProfileView()
    {
        RegisterFormView2 profileView = new RegisterFormView2(this);
        profileView.setContainer(this);
        // In update mode the email is locked and the password is not required. The second argument
        // to setPasswordFieldsVisible is true unless password change is disabled for the
        // application.
        profileView.disableEmailEditing();
        profileView.setPasswordRequired(false);
        profileView.setPasswordFieldsVisible(false, !BaseApplication.getInstance2().isPasswordChangeDisabled());
        profileView.setIsUpdateMode(true);
        return profileView;
    }

    private RegistrationInvoiceView createInvoiceView() {
        RegistrationInvoiceView invoiceView = new RegistrationInvoiceView(this);
        invoiceView.setContainer(this);
        return invoiceView;
    }

    private RegisterFormView createPaymentMethodView()
    {
        RegisterFormView paymentMethodView;

        // Debug builds get the ClientPaymentListView list and other builds get PaymentCardsView.
        // Either way this activity is the add-card listener, so both paths end in
        // AddCreditCardActivity started with request code 202.
        if(BaseApplication.getInstance2().isDebugBuild())
        {
            paymentMethodView = new ClientPaymentListView(this);
        }
        else
        {
            paymentMethodView = new PaymentCardsView(this);
        }
        paymentMethodView.setContainer(this);
        if(paymentMethodView instanceof PaymentCardsView) {
            ((PaymentCardsView)paymentMethodView).setParentActivity(this);
            ((PaymentCardsView) paymentMethodView).setOnAddCreditCardListener(this);
        } else {
            ((ClientPaymentListView)paymentMethodView).setOnAddCreditCardListener(this);
        }

        return paymentMethodView;
    }

    private RegistrationTermsOfUseView createTermsView()
    {
        RegistrationTermsOfUseView termsView = new RegistrationTermsOfUseView(this);
        termsView.setShowAll(true);
        termsView.setContainer(this);
        termsView.setFullText(true);
        // The agreement types are looked up for the user's CompanyId, so SelneRiaEngine must
        // already hold user data. The second argument is a list holding only the General agreement
        // type.
        termsView.setAgreementTypes(BaseApplication.getInstance2().getAgreementTypes(SelneRiaEngine.getUserData().CompanyId), new ArrayList<Agreement.AgreementType>() {{ add(Agreement.AgreementType.General);  }});
        return termsView;
    }

    private PasswordMatchView createInfoView()
    {
        return new PasswordMatchView(this);
    }

    private RegistrationTermsStepView createPlaceholderView()
    {
        RegistrationTermsStepView view = new RegistrationTermsStepView(this);
        view.setContainer(this);
        return view;
    }

    /**
     * The password field that deleteAccount reads, and the button that asks for the confirmation.
     */
    private View createRemoveAccountView()
    {
        View view = getLayoutInflater().inflate(LayoutIds.removeAccountView, null);
        view.findViewById(ViewIds.removeAccountButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only opens the confirmation dialog; the delete request itself starts
                // from that dialog's positive button.
                confirmRemoveAccount();
            }
        });
        return view;
    }

    /**
     * Returns true as soon as any entry is a company payment. A null list, which is the state
     * before payment data has loaded, gives false, so the invoice section is left out.
     */
    private boolean hasCompanyPayment(ClientPaymentDataList paymentDataList)
    {
        if(paymentDataList == null) return false;

        for (ClientPaymentData cli : paymentDataList) {
            if(cli.isCompany()) return true;
        }
        return false;
    }

    @Override
    public void onActionDone()
    {
        // Clicking the button only while it is visible means the keyboard's done action submits
        // under the same condition as the button, which onDataChanged shows only for a valid form.
        if(fab.getVisibility() == View.VISIBLE)
        {
            fab.callOnClick();
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.setupContent(savedInstanceState);

        if (SelneRiaEngine.hasUserData()) {
            // A missing START_POSITION_KEY extra reads as -1 and is turned into null, so no
            // section opens automatically.
            startPosition = getIntent().getIntExtra("START_POSITION_KEY", -1);
            if (startPosition == -1) {
                startPosition = null;
            }

            loadUserData(true);

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast relies on a form section being open, since onDataChanged keeps the
                    // button hidden for every other view.
                    final RegisterFormView formView = (RegisterFormView)currentMenuView;
                    if(!formView.canSubmitOnDone()) return;

                    // fillData receives the activity's own userData object, and userDataCopy below
                    // is that same object. The data sent to updateUser and the Password saved on
                    // success therefore come from the object fillData was given.
                    formView.fillData(getUserData());
                    // The button is hidden so it cannot be pressed again while the request runs.
                    // onError shows it again; after success it stays hidden until onDataChanged
                    // reports another valid change.
                    fab.setVisibility(View.GONE);
                    showProgress();

                    // The mask marks which parts of the user data the form changed, and updateUser
                    // receives it together with the data.
                    long changeMask = formView.getDataChangeMask();

                    final SelneRiaUserData userDataCopy = getUserData();
                    SelneRiaEngine.updateUser(userDataCopy, changeMask, new ResultCallback<SelneRiaUserData>() {
                        @Override
                        public void onError(int errorCode) {
                            // A result that arrives after the activity has begun finishing is
                            // dropped, so no dialog or toast appears on a closing screen.
                            if (isFinishing()) return;

                            fab.setVisibility(View.VISIBLE);
                            ErrorHelper.showError(MyAccountActivity.this, errorCode);
                        }

                        @Override
                        public void onSuccess(SelneRiaUserData result) {
                            if (isFinishing()) return;

                            // a changed password replaces the remembered one
                            if((changeMask & SelneRiaUserData.DataType.Password.getValue()) > 0)
                            {
                                // Without remember-me no password is stored, so nothing is
                                // written. Otherwise the settings are saved right after the new
                                // value is set.
                                if(AppSettings.Companion.getInstance().getRememberMe())
                                {
                                    AppSettings.Companion.getInstance().setEncryptedPassword(userDataCopy.Password);
                                    AppSettings.Companion.getInstance().save();
                                }
                            }

                            Toast.makeText(MyAccountActivity.this, StringIds.dataSaved, Toast.LENGTH_LONG).show();

                            // The support link dialog follows the toast only when the form reports
                            // changed data and the application has a support URL.
                            if(formView.isDataChanged() && BaseApplication.getInstance2().getSupportUrl() != null) {
                                DialogHelper.showLinkDialog(MyAccountActivity.this, BaseApplication.getInstance2().getSupportUrl(), getString(StringIds.supportLinkMessage), getString(StringIds.supportLinkButton), null);
                            }
                        }

                        @Override
                        public void onFinished() {
                            hideProgress();
                        }
                    });
                }
            });
            return;
        } else {
            // Without user data in the engine the screen cannot be built, so it leaves at once
            // through the back handling.
            onBackPressed();
        }
    }

    private void loadUserData(boolean useProgress)
    {
        // When useProgress is false the load runs silently: neither callback shows progress or
        // errors.
        if(useProgress) showProgress();
        SelneRiaEngine.getMyUser(new UserDataCallback(this, useProgress));
    }

    private void showDeleteAccountError(int errorCode)
    {
        if(isFinishing()) return;

        int strId = -1;
        // Error and None both map to the generic failure message, and each other recognised status
        // gets its own message.
        if(errorCode == DeleteAccountResponse.Statuses.Error.getValue() || errorCode == DeleteAccountResponse.Statuses.None.getValue()) {
            strId = StringIds.deleteAccountFailed;
        } else {
            if(errorCode == DeleteAccountResponse.Statuses.ErrorIncorrectPassword.getValue()) {
                strId = StringIds.errorIncorrectPassword;
            } else if(errorCode == DeleteAccountResponse.Statuses.ErrorFutureRents.getValue()) {
                strId = StringIds.errorFutureRents;
            } else if(errorCode == DeleteAccountResponse.Statuses.ErrorRentInProgress.getValue()) {
                strId = StringIds.errorRentInProgress;
            } else if(errorCode == DeleteAccountResponse.Statuses.ErrorUnpaidRents.getValue()) {
                strId = StringIds.errorUnpaidRents;
            }
        }
        DialogHelper.showMessage(this, strId);
    }

    private void deleteAccount()
    {
        // Same key as hideProgress in onFinished, and the two must match to clear the
        // indicator.
        showProgress(removeAccountAction);
        // The field is looked up among the activity's views, so it is only found while the
        // remove-account section is shown.
        String password = ((EditText)findViewById(ViewIds.removeAccountPassword)).getText().toString();
        SelneRiaEngine.deleteAccount(password, new ResultCallback<DeleteAccountResponse>() {
            @Override
            public void onError(int errorCode) {
                navigateToStep(errorCode);
            }

            @Override
            public void onFinished() {
                hideProgress(removeAccountAction);
            }

            @Override
            public void onSuccess(DeleteAccountResponse result) {
                // Only an Ok status unregisters push and logs out. Any other status in an
                // otherwise successful response becomes a message, while a request error goes to
                // navigateToStep.
                if(result.getStatus() == DeleteAccountResponse.Statuses.Ok.getValue()) {
                    BaseApplication.getInstance2().unregisterPushAndLogout(null, null, true);
                } else {
                    showDeleteAccountError(result.getStatus());
                }
            }
        });
    }

    public void confirmRemoveAccount()
    {
        // Only the positive button starts deleteAccount; the negative and neutral handlers do
        // nothing.
        TypeToConfirmFragment dialogFragment = TypeToConfirmFragment.newInstance();
        dialogFragment.setListener(new BaseDialogFragment.Listener()
        {
            @Override
            public void onPositive(BaseDialogFragment dialog)
            {
                deleteAccount();
            }

            @Override
            public void onNegative(BaseDialogFragment dialog)
            {
            }

            @Override
            public void onNeutral(BaseDialogFragment dialog) {

            }
        });
        dialogFragment.show(getSupportFragmentManager(), "RemoveAccountConfirmationFragment");
    }

    @Override
    protected List<MenuData> loadMenuData() {
        // The order of the adds fixes each section's index, which startPosition refers to.
        // Optional sections shift the ones after them; for example, with no optional section
        // shown, index 1 is the terms section.
        List<MenuData> menuDataItems = new ArrayList<>();
        menuDataItems.add(new MenuData(DrawableIds.icProfile, StringIds.profileTitle, StringIds.profileDescription, createProfileView()));

        if(BaseApplication.getInstance2().canAddPrivateCard() || BaseApplication.getInstance2().canAddCompanyCard()) {
            menuDataItems.add(new MenuData(DrawableIds.icPayment, StringIds.paymentMethodsTitle, StringIds.paymentMethodsDescription, createPaymentMethodView()));
        }
        // The invoice section needs quick rent support and at least one company payment entry,
        // which is why paymentDataList must be loaded before the menu.
        if(BaseApplication.getInstance2().supportsQuickRent() && hasCompanyPayment(paymentDataList)) {
            menuDataItems.add(new MenuData(DrawableIds.icInvoice, StringIds.invoiceTitle, StringIds.invoiceDescription, createInvoiceView()));
        }
        if(BaseApplication.getInstance2().hasPrivateRent()) {
            menuDataItems.add(new MenuData(DrawableIds.icDrivingLicense, StringIds.drivingLicenseTitle, StringIds.drivingLicenseDescription, createDrivingLicenseView()));
        }
        if(BaseApplication.getInstance2().hasPrivateRent()) {
            menuDataItems.add(new MenuData(DrawableIds.icContact, StringIds.contactTitle, StringIds.contactDescription, createContactView()));
        }

        // several agreements across several companies get the step view, otherwise a single terms view
        View termsView = SelneRiaEngine.getUserData().AgreementsDataList != null && SelneRiaEngine.getUserData().AgreementsDataList.size() > 1 && SessionManager.getInstance().getCompanies().size() > 1 ? createPlaceholderView() : createTermsView();
        menuDataItems.add(new MenuData(DrawableIds.icTerms, StringIds.termsTitle, StringIds.termsDescription, termsView));

        if(BaseApplication.getInstance2().allowsFavourites()) {
            menuDataItems.add(new MenuData(DrawableIds.icInfo, StringIds.infoTitle, StringIds.infoDescription, createInfoView()));
        }
        // Account removal is added unconditionally, after all other sections.
        menuDataItems.add(new MenuData(DrawableIds.icRemoveAccount, StringIds.removeAccountTitle, StringIds.removeAccountDescription, createRemoveAccountView()));

        return menuDataItems;
    }

    @Override
    protected void onMenuViewRemoved(View oldView)
    {
        // A payment cards view that leaves the screen is stopped, as onPause does for the open
        // one.
        if(oldView instanceof PaymentCardsView) ((PaymentCardsView)oldView).markStopped();

        // When the caller used request code 203, leaving any section ends the activity with
        // RESULT_CANCELED instead of returning to the menu.
        if(getIntent().getIntExtra("REQUEST_CODE_KEY", -1) == 203) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showMenuData(MenuData menuData)
    {
        super.showMenuData(menuData);
        // Form sections get the current userData and paymentDataList each time they are shown. The
        // cards view also schedules its load with a 100L argument.
        if(menuData.view instanceof RegisterFormView) ((RegisterFormView)menuData.view).setFormData(userData, paymentDataList);
        if(menuData.view instanceof PaymentCardsView) ((PaymentCardsView)menuData.view).scheduleLoad(100L);
    }

    @Override
    protected void onMenuLoaded() {
        // The preselected section opens only while the activity is not paused and no section is
        // open yet, so a later menu load does not reopen it.
        if(!isPaused && currentMenuIndex < 0 && startPosition != null) {
            showMenuData(menuDataList.get(startPosition));
        }

        // Form state that onSaveInstanceState wrote through bindData is handed back here from the
        // bundle kept in setupContent.
        if (currentMenuView != null && currentMenuView instanceof RegisterFormView) {
            ((RegisterFormView) currentMenuView).restoreData(userData, paymentDataList, savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results for request codes 401 and 402 go through runWhenInitialized before reaching the
        // open form.
        if (requestCode == 401 || requestCode == 402) {
            runWhenInitialized(new InitCallback() {
                @Override
                public void onReady() {
                    if (currentMenuView != null && currentMenuView instanceof RegisterFormView) {
                        ((RegisterFormView) currentMenuView).onActivityResult(requestCode, resultCode, data);
                    }
                }
            });
        } else if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            // a card was added
            if (getIntent().getIntExtra("REQUEST_CODE_KEY", -1) == 203) {
                // A caller that used request code 203 gets RESULT_OK and this screen closes.
                // Otherwise user and payment data are reloaded with progress, which refreshes
                // paymentDataList.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                loadUserData(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // A terms step view may consume the back press to return to its company list; only when it
        // does not is the normal back handling run.
        if(currentMenuView instanceof RegistrationTermsStepView && ((RegistrationTermsStepView) currentMenuView).goBackToCompanies())
        {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDataChanged() {
        // The button shows only for a form section that reports valid data. A change inside
        // ClientPaymentListView also reloads user and payment data.
        fab.setVisibility(currentMenuView instanceof RegisterFormView && ((RegisterFormView)currentMenuView).isValid() ? View.VISIBLE : View.GONE);

        if(currentMenuView instanceof ClientPaymentListView) {
            loadUserData(true);
        }

    }

    @Override
    protected void onPause() {
        // The open cards view is stopped here, and onResume schedules a new load for it.
        if(currentMenuView instanceof PaymentCardsView) {
            ((PaymentCardsView) currentMenuView).markStopped();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers reach the open form only through runWhenInitialized, as results for
        // 401 and 402 do.
        runWhenInitialized(new InitCallback() {
            @Override
            public void onReady() {
                if (currentMenuView != null && currentMenuView instanceof RegisterFormView) {
                    ((RegisterFormView) currentMenuView).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(currentMenuView instanceof PaymentCardsView) {
            ((PaymentCardsView) currentMenuView).scheduleLoad(100L);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only form sections save state, through bindData into outState, for onMenuLoaded to
        // restore later.
        if(currentMenuView != null && currentMenuView instanceof RegisterFormView) {
            ((RegisterFormView)currentMenuView).bindData(userData, outState);
        }
        super.onSaveInstanceState(outState);
    }

    public SelneRiaUserData getUserData() {
        return userData;
    }

    @Override
    public androidx.fragment.app.FragmentManager getChildFragmentManager() {
        // Views that ask this container for a child fragment manager get the activity's support
        // fragment manager.
        return getSupportFragmentManager();
    }

    @Override
    public void onAddCardRequested(ClientPaymentData.Types paymentType) {
        // Both add-card callbacks start AddCreditCardActivity with request code 202. This one
        // passes the requested payment type and onAddCreditCard passes null; onActivityResult
        // handles the answer.
        AddCreditCardActivity.start(this, paymentType, 202);
    }

    @Override
    public void onAddCreditCard() {
        AddCreditCardActivity.start(this, null, 202);
    }

    @Override
    protected String getSubtitle() {
        // The subtitle is the logged-in user's name, or null when no session is active.
        if(SessionManager.getInstance().isLoggedIn())
        {
            return SessionManager.getInstance().getUserData().UserName;
        }
        return null;
    }

    @Override
    protected String getScreenTitle()
    {
        return getString(StringIds.myAccountTitle);
    }

    @Override
    public void navigateToStep(int errorCode)
    {
        // deleteAccount sends request errors here, and this only shows the error.
        ErrorHelper.showError(this, errorCode);
    }

    @Override
    public void onNextRequested() {

    }
}
