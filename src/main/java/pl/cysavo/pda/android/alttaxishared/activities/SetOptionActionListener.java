/*
 * Positive button of a text-input dialog. It shows progress under a fixed action name, then sends
 * setObjOptionData for the selected object with the option flipped from currentlyEnabled and the
 * dialog's text; SetOptionResultCallback handles the reply. The negative and neutral buttons do
 * nothing.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.api.SelneRiaEngine;
import app.async.BaseDialogFragment;
import app.carcontrol.ui.TextInputDialog;

class SetOptionActionListener implements BaseDialogFragment.Listener {
    final MainActivity activity;
    final boolean currentlyEnabled;
    final TextInputDialog dialog;

    SetOptionActionListener(MainActivity activity, boolean currentlyEnabled, TextInputDialog dialog) {
        this.activity = activity;
        this.currentlyEnabled = currentlyEnabled;
        this.dialog = dialog;
    }

    @Override
    public void onPositive(BaseDialogFragment dialog) {
        activity.showProgress("set_obj_option_action_name");
        // The flag is inverted, so currentlyEnabled true sends false. The text comes from the
        // dialog stored at construction, not from the dialog passed to onPositive.
        SelneRiaEngine.setObjOptionData(activity.selectedObj.ObjId, !currentlyEnabled,
                this.dialog.getInputText(), new SetOptionResultCallback(this));
    }

    @Override
    public void onNegative(BaseDialogFragment dialog) {
    }

    @Override
    public void onNeutral(BaseDialogFragment dialog) {
    }
}
