/*
 * Reacts to the e-mail dialog opened by ActivateCodeCallback. Confirming resends the same code
 * with the typed address, through the same controller and listener. The negative and neutral
 * buttons do nothing.
 */
package app.rental.ui2;

import app.async.BaseDialogFragment;

import app.carcontrol.ui.TextInputDialog;

class DifferentEmailListener implements BaseDialogFragment.Listener {

    final ActivateCodeCallback callback;

    @Override
    public void onPositive(BaseDialogFragment fragment) {
        // The fragment is cast to TextInputDialog, so this listener fits only that dialog.
        callback.controller.activateCode(callback.code, ((TextInputDialog) fragment).getText(), callback.listener);
    }

    @Override
    public void onNegative(BaseDialogFragment fragment) {

    }

    @Override
    public void onNeutral(BaseDialogFragment fragment) {

    }

    DifferentEmailListener(ActivateCodeCallback callback) {
        this.callback = callback;
    }
}
