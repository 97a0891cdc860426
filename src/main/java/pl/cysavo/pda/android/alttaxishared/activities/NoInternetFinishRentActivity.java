/*
 * Lets the user finish a rent while the device may be offline. The screen shows the rented
 * object's name, the connection status and the GSM signal, and enables confirm only while online.
 * Online changes arrive through NetworkHelper and signal changes through a PhoneStateListener;
 * both are registered in onResume and removed in onPause. When the connection returns, a pending
 * notifier operation for the object is submitted before the buttons are updated. Confirming
 * requests a rent offer and returns its RentData with RESULT_OK, while cancelling clears the
 * stored rent and returns RESULT_CANCELED.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.base2.BaseApplication;
import app.rental.ui2.BaseController;

import dialogs.DialogHelper;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import callbacks.ResultCallback;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.GsmSignalLevelView;
import pl.cysavo.tools.network.NetworkHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import rental.RentOperation;
import rental.RentResult;

public class NoInternetFinishRentActivity extends ControllerActivity implements View.OnClickListener, NetworkHelper.OnlineStateListener
{
    private TextView statusText;
    private TextView objNameText;
    private TextView hintText;
    private TextView signalText;
    private GsmSignalLevelView signalView;
    private Button confirmButton;
    private Button cancelButton;
    private SignalStrengthListener signalListener;

    private void updateButtons(boolean isOnline)
    {
        // Only the confirm button depends on the connection; cancel stays enabled, so the user can
        // leave while offline.
        statusText.setText(isOnline ? StringIds.statusOnline : StringIds.statusOffline);
        confirmButton.setEnabled(isOnline);
        hintText.setText(isOnline ? StringIds.hintOnline : StringIds.hintOffline);
    }

    private void finishWithCancel()
    {
        // The notifier entry for this ShipmentId is cleared before the result is set, so rentData
        // must be present here.
        BaseApplication.getInstance2().getNotifier().clearRent(2, rentData.ShipmentId);
        setResult(RESULT_CANCELED, new Intent());
        supportFinishAfterTransition();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == ViewIds.cancelButton) {
            finishWithCancel();
        } else if(view.getId() == ViewIds.confirmButton) {
            confirmRent();
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(LayoutIds.activityNoInternetFinishRent);
        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.noInternetTitle), null, getPrimaryIconRes(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The toolbar's navigation click asks first, and only the dialog's confirm cancels
                // the rent; dismissing it leaves the screen as it is.
                DialogHelper.showConfirmDialog(NoInternetFinishRentActivity.this, getString(StringIds.cancelDialogMessage), getString(StringIds.cancelDialogTitle), getString(StringIds.cancelDialogConfirm), getString(StringIds.cancelDialogDismiss), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        finishWithCancel();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        statusText = findViewById(ViewIds.statusText);
        objNameText = findViewById(ViewIds.objNameText);
        // selectedObj must already be set at this point, because its name fills the header text.
        objNameText.setText(selectedObj.ObjName);
        signalText = findViewById(ViewIds.signalText);
        signalView = findViewById(ViewIds.signalLevelView);
        confirmButton = findViewById(ViewIds.confirmButton);
        confirmButton.setText(StringIds.confirmButtonLabel);
        cancelButton = findViewById(ViewIds.cancelButton);
        cancelButton.setText(StringIds.cancelButtonLabel);
        hintText = findViewById(ViewIds.hintText);
    }

    private class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            double signalStrengthPercentage = 0;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getLevel gives a bar level, normally 0 to 4, divided by at least 4. Level 2
                // gives 2 / 4 * 100 = 50%, level 4 gives 100%, and a level above 4 is divided by
                // itself, which also gives 100%.
                signalStrengthPercentage = (double) signalStrength.getLevel() / (double) Math.max(signalStrength.getLevel(), 4) * 100.0d;
            } else {
                // GSM strength runs 0 to 31, so 16 gives 16 / 31 * 100 ≈ 52%. 99, the platform's
                // value for an unknown strength, is shown as 0.
                signalStrengthPercentage = signalStrength.getGsmSignalStrength() == 99 ? 0d : Math.round((double)signalStrength.getGsmSignalStrength() / (double)31 * 100);
            }
            //percentage
            signalText.setText("GSM " + Math.round(signalStrengthPercentage) + "%");
            //level
            signalView.updateBars(signalStrengthPercentage);
            super.onSignalStrengthsChanged(signalStrength);
        }
    }

    /**
     * Undoes onResume before pausing: the telephony listener is stopped with LISTEN_NONE on the
     * same object that onResume registered, and the online listener is removed.
     */
    @Override
    protected void onPause() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
        NetworkHelper.unregisterOnlineStateListener(this, this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new listener is made on each resume and kept in signalListener, because onPause needs
        // that same object to stop it.
        signalListener = new SignalStrengthListener();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        NetworkHelper.registerOnlineStateListener(this, this);
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(ViewIds.progressLayout);
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    /**
     * rentData and selectedObj travel in the intent through BaseTaxiActivity.putRentExtras, and
     * the answer comes back to container under requestCode.
     */
    public static void start(Activity container, int requestCode, RentData rentData, ClientObjDataExtended selectedObj)
    {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(container, NoInternetFinishRentActivity.class);
        BaseTaxiActivity.putRentExtras(intent, rentData, selectedObj, null);

        container.startActivityForResult(intent, requestCode, bundle);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaData, boolean initial)
    {
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    public void onOnlineConnectionStateChanged(boolean isOnline)
    {
        updateOnlineState(isOnline);
    }

    private void updateOnlineState(boolean isOnline)
    {
        if (isOnline) {
            // a pending operation is run first; the buttons follow once it is done
            final RentOperation rentOperation = BaseApplication.getInstance2().getNotifier().findRent(1, selectedObj.getObjId());
            if(rentOperation != null) {
                BaseApplication.getInstance2().getNotifier().submit(rentOperation, new ResultCallback<RentResult>() {
                    @Override
                    public void onSuccess(RentResult result) {

                    }

                    @Override
                    public void onError(int errorCode) {

                    }

                    @Override
                    public void onFinished() {
                        // The online state is read again rather than reusing isOnline, since the
                        // connection can change while the operation is submitted. The success and
                        // error handlers do nothing themselves.
                        updateButtons(NetworkHelper.IsOnline(NoInternetFinishRentActivity.this));
                    }
                });
            } else {
                updateButtons(isOnline);
            }
        } else {
            updateButtons(isOnline);
        }
    }

    public void confirmRent()
    {
        // The offer is requested for the selected object and the current rentData. On error
        // nothing happens and the screen stays open.
        getRentController().requestRentOffer(selectedObj, rentData, 2, new BaseController.RentCallback() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onLoaded(RentData rentData) {
                // The RentData passed to onLoaded, not the activity's field, is returned to the
                // caller under RESULT_RENT_DATA_KEY.
                Intent intent = new Intent();
                intent.putExtra("RESULT_RENT_DATA_KEY", rentData);
                setResult(Activity.RESULT_OK, intent);
                supportFinishAfterTransition();
            }
        });
    }
}
