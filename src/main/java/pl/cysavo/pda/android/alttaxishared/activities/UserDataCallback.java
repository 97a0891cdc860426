/*
 * First step of MyAccountActivity's data load: stores a copy of the fetched user in the activity,
 * then requests payment data with a PaymentDataCallback that shares this callback's activity and
 * progress flag.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.api.SelneRiaEngine;
import callbacks.ResultCallback;
import app.errors.ErrorHelper;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;

class UserDataCallback implements ResultCallback<SelneRiaUserData>
{
    final MyAccountActivity activity;
    final boolean withProgress;

    UserDataCallback(MyAccountActivity activity, boolean useProgress) {
        this.activity = activity;
        this.withProgress = useProgress;
    }

    @Override
    public void onError(int errorCode) {
        // On failure no payment request follows, so the progress is hidden here. After success,
        // PaymentDataCallback hides it instead.
        if(withProgress) {
            activity.hideProgress();
            ErrorHelper.showError(activity, errorCode);
        }
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onSuccess(final SelneRiaUserData result)
    {
        activity.userData = new SelneRiaUserData(result);
        SelneRiaEngine.getPaymentData(new PaymentDataCallback(this));
    }
}
