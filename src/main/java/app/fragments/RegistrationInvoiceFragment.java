/*
 * Embeds a RegistrationInvoiceView, fills it from the given user data in update mode and keeps the
 * positive button enabled only while the form is valid. The form talks back through a
 * RegisterFormListener built in onContentViewCreated. Data changes re-check validity, the done
 * action presses the positive button, and progress calls go to this dialog. getUserData calls
 * fillData on the same SelneRiaUserData object that was passed in and returns that object.
 */
package app.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.async.BaseDialogFragment;
import app.errors.ErrorHelper;
import app.res.StringIds;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationInvoiceView;

/**
 * Edits the user's invoice data (the registration invoice form) in a dialog. The positive button
 * reports only valid data and leaves closing to the listener, which saves getUserData first.
 */
public class RegistrationInvoiceFragment extends BaseDialogFragment {
    private SelneRiaUserData userData;
    private RegistrationInvoiceView invoiceView;

    public RegistrationInvoiceFragment setUserData(SelneRiaUserData userData) {
        this.userData = userData;
        return this;
    }

    /** The user data with the invoice fields as entered in the form. */
    public SelneRiaUserData getUserData() {
        // Without a view or without user data, the object is returned as given, possibly null.
        if (invoiceView != null && userData != null)
            invoiceView.fillData(userData);
        return userData;
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup contentContainer) {
        invoiceView = new RegistrationInvoiceView(inflater.getContext());
        contentContainer.addView(invoiceView);
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        invoiceView.setContainer(new RegisterFormView.RegisterFormListener() {
            // Next and scroll requests from the form do nothing in this dialog.
            @Override
            public void onNextRequested() {
            }

            @Override
            public FragmentManager getChildFragmentManager() {
                return RegistrationInvoiceFragment.this.getChildFragmentManager();
            }

            @Override
            public boolean isFinishing() {
                Activity activity = getActivity();
                // No activity counts as finishing, the same as an activity that is closing.
                return activity == null || activity.isFinishing();
            }

            @Override
            public void showProgress(String progressActionName) {
                RegistrationInvoiceFragment.this.showProgress(progressActionName);
            }

            @Override
            public void hideProgress(String progressActionName) {
                RegistrationInvoiceFragment.this.hideProgress(progressActionName);
            }

            @Override
            public void onDataChanged() {
                positiveButton.setEnabled(invoiceView.isValid());
            }

            @Override
            public void onActionDone() {
                // The done action acts as a tap on the positive button, which still checks isValid
                // before notifying.
                positiveButton.callOnClick();
            }

            @Override
            public void navigateToStep(int step) {
                // The step number is passed to ErrorHelper.showError in the error-code position,
                // so a step request shows an error instead of moving to another step.
                ErrorHelper.showError(getActivity(), step);
            }

            @Override
            public void scrollToView(View view) {
            }
        });
        invoiceView.setIsUpdateMode(true);
        if (userData != null)
            invoiceView.setFormData(userData, null);
        // Sets the starting state, so a form loaded with incomplete data opens with the positive
        // button disabled.
        positiveButton.setEnabled(invoiceView.isValid());
    }

    @Override
    protected boolean shouldDismissOnButton(ButtonType type) {
        // Positive does not dismiss: onPositiveButtonClick only notifies, and the listener closes
        // the dialog after reading getUserData.
        return type != ButtonType.Positive;
    }

    @Override
    protected void onPositiveButtonClick() {
        if (invoiceView.isValid())
            notifyPositive();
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
        return getString(StringIds.invoiceTitle);
    }
}
