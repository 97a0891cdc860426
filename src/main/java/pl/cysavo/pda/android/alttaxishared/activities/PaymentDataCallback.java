/*
 * Second step of MyAccountActivity's data load: receives the payment list that UserDataCallback
 * requested and stores it in the activity's paymentDataList, unless the activity is finishing.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import callbacks.ResultCallback;
import app.errors.ErrorHelper;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;

class PaymentDataCallback implements ResultCallback<ClientPaymentDataList>
{
    final UserDataCallback userDataCallback;

    PaymentDataCallback(UserDataCallback userDataCallback) {
        this.userDataCallback = userDataCallback;
    }

    @Override
    public void onError(int errorCode)
    {
        // Error messages and hiding the progress follow the user data callback's withProgress
        // flag, so a silent reload stays silent.
        if(userDataCallback.withProgress)
            ErrorHelper.showError(userDataCallback.activity, errorCode);
    }

    @Override
    public void onFinished() {
        if(userDataCallback.withProgress)
            userDataCallback.activity.hideProgress();
    }

    @Override
    public void onSuccess(final ClientPaymentDataList result)
    {
        if(!userDataCallback.activity.isFinishing()) {
            userDataCallback.activity.paymentDataList = result;
        }
    }
}
