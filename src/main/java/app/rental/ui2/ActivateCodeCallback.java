/*
 * Handles the server's answer to a code activation request started by BaseController.activateCode.
 * It hides the named progress indicator and sends errors through the controller. On success it
 * opens the info screen, asks for another e-mail address, or shows an error dialog, depending on
 * the returned status. The optional outer listener is told afterwards, except when a success
 * arrives while the activity is finishing. The stored code lets DifferentEmailListener resend the
 * same request with a new address.
 */
package app.rental.ui2;

import android.text.InputType;

import app.res.DrawableIds;
import app.res.StringIds;

import callbacks.ResultCallback;

import app.carcontrol.ui.TextInputDialog;

import dialogs.DialogHelper;

import pl.cysavo.pda.android.alttaxishared.activities.InfoActivity;
import pl.cysavo.pda.android.alttaxishared.data.ActivateCodeResponse;
import pl.cysavo.pda.android.alttaxishared.data.FutureReservationActivateCodeResponse;

class ActivateCodeCallback implements ResultCallback<FutureReservationActivateCodeResponse> {

    /**
     * May be null; every call to it is guarded.
     */
    final ResultCallback<FutureReservationActivateCodeResponse> listener;
    /**
     * The activation code, kept so that a retry with a different e-mail address resends the same
     * code.
     */
    final String code;
    final BaseController controller;

    @Override
    public void onError(int errorCode) {
        // The controller handles the error first, so it may reload the payment status and show the
        // error before the listener sees it.
        controller.onRequestError(errorCode);

        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    @Override
    public void onComplete() {
        // The action name must match the one passed to showProgress in
        // BaseController.activateCode, or the indicator would stay visible.
        controller.getView().hideProgress("base_controller_activate_code_action_name");
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onSuccess(FutureReservationActivateCodeResponse result) {
        // A finishing activity can no longer start screens or show dialogs, so the result is
        // dropped and the listener is not called.
        if (controller.getActivity().isFinishing()) {
            return;
        }

        if (result.Status == ActivateCodeResponse.Statuses.CompletedSuccessfully.getValue()) {
            // 10001 is the request code of the started activity
            InfoActivity.start(controller.getActivity(), 10001, controller.getActivity().getString(StringIds.codeActivatedMessage), null, DrawableIds.codeActivatedIcon, StringIds.codeActivatedLabel, false, result);
        } else if (result.Status == ActivateCodeResponse.Statuses.ErrorDifferentEmail.getValue()) {
            // The user is asked for an address. Confirming it starts a new activation through
            // DifferentEmailListener, with the same code and listener.
            TextInputDialog dialog = TextInputDialog.newInstance();
            dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            dialog.setDialogTitle(controller.getActivity().getString(StringIds.differentEmailTitle));
            dialog.setLabel(controller.getActivity().getString(StringIds.differentEmailLabel));
            dialog.setListener(new DifferentEmailListener(this));
            dialog.showNow(controller.getActivity().getSupportFragmentManager(), "EditTextFragment");
        } else {
            // Any other status, including values not listed in Statuses, shows the generic
            // activation error dialog.
            DialogHelper.showDialog(controller.getActivity(), StringIds.activateCodeErrorTitle, StringIds.activateCodeErrorMessage, StringIds.activateCodeErrorButton, null);
        }

        // Reached for every status, so the listener receives the result even when an error dialog
        // was shown.
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    ActivateCodeCallback(BaseController controller, ResultCallback<FutureReservationActivateCodeResponse> listener, String code) {
        this.controller = controller;
        this.listener = listener;
        this.code = code;
    }
}
