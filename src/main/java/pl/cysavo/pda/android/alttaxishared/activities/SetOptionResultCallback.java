/*
 * Handles the reply to setObjOptionData. Success shows a short toast chosen by the listener's
 * currentlyEnabled, an error goes to activity.onError, and completion hides the matching progress
 * and calls SessionManager.onIdle.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.widget.Toast;

import app.beacons.SessionManager;

import app.res.StringIds;

import callbacks.ResultCallback;

class SetOptionResultCallback implements ResultCallback<Boolean> {
    final SetOptionActionListener listener;

    SetOptionResultCallback(SetOptionActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        // The toast reflects the value before the change: currentlyEnabled true means the option
        // was switched off, so menu_sound_off is shown, and false shows menu_sound_on.
        Toast.makeText(listener.activity,
                listener.activity.getString(listener.currentlyEnabled ? StringIds.menu_sound_off : StringIds.menu_sound_on),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(int error) {
        listener.activity.onError(error);
    }

    @Override
    public void onComplete() {
        // Uses the same action name as showProgress in SetOptionActionListener.onPositive.
        listener.activity.hideProgress("set_obj_option_action_name");
        SessionManager.getInstance().onIdle();
    }
}
