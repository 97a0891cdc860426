/*
 * Builds a plain TextView message in code, adding the session e-mail on a new line when it is
 * known. The positive button does not close the dialog: it shows progress and calls
 * SelneRiaEngine.resetPassword. On success a toast is shown, then the listener is notified and the
 * dialog closes. On failure progress is hidden and the error for the returned code is shown. Both
 * callbacks check isAdded, since the answer can arrive after the dialog is gone.
 */
package app.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.api.SelneRiaEngine;
import app.async.BaseDialogFragment;
import app.errors.ErrorHelper;
import app.res.StringIds;
import callbacks.ResultCallback;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;

/**
 * Asks the server to send a password reset for the logged-in user (company and e-mail of the
 * session); the dialog names the e-mail and stays open until the server answers.
 */
public class PasswordChangeFragment extends BaseDialogFragment {
    private SelneRiaUserData userData;
    private TextView messageView;

    public PasswordChangeFragment setUserData(SelneRiaUserData userData) {
        this.userData = userData;
        return this;
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup contentContainer) {
        messageView = new TextView(inflater.getContext());
        contentContainer.addView(messageView);
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        String message = getString(StringIds.resetPasswordMessage);
        // Without userData or without an e-mail, only the base message is shown.
        if (userData != null && userData.Email != null)
            message += "\n" + userData.Email;
        messageView.setText(message);
    }

    @Override
    protected boolean shouldDismissOnButton(ButtonType type) {
        // Only the positive button keeps the dialog open, so it can wait for the server; every
        // other button type returns true.
        return type != ButtonType.Positive;
    }

    @Override
    protected void onPositiveButtonClick() {
        // The application context is taken before the request, so the toast can still be shown
        // once the fragment has been detached.
        final android.content.Context context = getActivity().getApplicationContext();
        showDefaultProgress();
        SelneRiaEngine.resetPassword(new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // The toast does not depend on the fragment; notifying and dismissing need
                        // it to be attached.
                        Toast.makeText(context, StringIds.resetPasswordSent, Toast.LENGTH_LONG).show();
                        if (isAdded()) {
                            notifyPositive();
                            dismiss();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (isAdded()) {
                            hideProgress();
                            ErrorHelper.showError(getActivity(), errorCode);
                        }
                    }
                });
    }

    @Override
    protected int getPositiveButtonText() {
        return StringIds.reset_password_confirm;
    }

    @Override
    protected int getNegativeButtonText() {
        return StringIds.dialogCancel;
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.resetPasswordTitle);
    }
}
