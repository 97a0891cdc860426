/*
 * Runs vehicle commands for a rental: three kinds of open, plus lock, unlock and close, each
 * through VehicleCommands and reported to an optional SuccessCallback. Most success paths then
 * call runObjInputIteration so the object's input state is refreshed after a command, and closeObj
 * reads that state to decide whether a close may go ahead. While resumed, and only when beacons
 * are allowed, a broadcast receiver turns notification actions into calls on the view. In the open
 * and close paths, results that arrive after the activity starts finishing are dropped.
 */
package app.rental.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import app.codec.BleManager;

import app.rental.ui.StopUsageActivity;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CloseObjErrorActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;

import app.base2.BaseApplication;
import app.bitmap.ResourceCache;
import callbacks.ResultCallback;
import app.errors.ClientObjTextHelper;
import app.errors.ErrorHelper;
import app.errors.NotificationHelper;
import app.errors.VehicleCommands;
import app.res.ColorIds;
import app.res.StringIds;
import app.objects.ObjChecks;

public abstract class RentableObjController extends RentFlowController {
    private static final String logTag = BleManager.class.getSimpleName();

    /**
     * A presenter that can also take actions raised from notifications, with the object, the
     * rental and a timeout in milliseconds.
     */
    public interface NotificationCallback extends RentFlowController.RentFlowPresenter{
        void onNotificationAction(String actionType, ClientObjDataExtended objData, RentData rentData, int actionTimeout);
    }

    /**
     * Gets notification-action broadcasts while registered between onResume and onPause; extras
     * are read by fixed keys, and the timeout falls back to 5000 when it is absent.
     */
    private BroadcastReceiver actionReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionType =     intent.getStringExtra("actionType");
            // Both serializable extras are cast directly, so a missing extra arrives as null and
            // is passed on to the view as null.
            ClientObjDataExtended clientObj = (ClientObjDataExtended) intent.getSerializableExtra("objData");
            RentData rentData = (RentData) intent.getSerializableExtra("rentData");
            int actionTimeout = intent.getIntExtra("actionTimeout", 5000);
            dispatchNotificationAction(actionType, clientObj, rentData, actionTimeout);
        }
    };

    // Stops the notification action service before passing the action to the view
    private void dispatchNotificationAction(String actionType, ClientObjDataExtended clientObj, RentData rentData, int actionTimeout) {
        Intent intent = new Intent("pl.cysavo.pda.android.alttaxishared.notificationActionService_stop");
        getActivity().sendBroadcast(intent);
        getView().onNotificationAction(actionType, clientObj, rentData, actionTimeout);
    }

    @Override
    public void onPause() {
        // Uses the same isBeaconAllowed check as onResume, so registration and unregistration stay
        // paired as long as the check gives the same answer both times; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        if (isBeaconAllowed()) {
            getActivity().unregisterReceiver(actionReceiver2);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isBeaconAllowed()){
            IntentFilter lockFilter = new IntentFilter("pl.cysavo.pda.android.alttaxishared.controllers.SelneRiaController.notification_action_broadcast");
            // From Android 13 a receiver registered at runtime must declare its export flag; not
            // exported limits it to broadcasts sent from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(actionReceiver2, lockFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(actionReceiver2, lockFilter);
            }
        }


    }

    /**
     * The view must be a NotificationCallback, because getView casts to that type and the receiver
     * calls onNotificationAction on it.
     */
    public RentableObjController(BaseTaxiActivity activity, NotificationCallback view) {
        super(activity, view);
    }

    /**
     * Opens with the starter-lock command, passing showPrompt for both prompt flags. Errors fall
     * back to a data-aware error message only when no callback is given, and cancellation does
     * nothing.
     */
    public void openObj(final ClientObjDataExtended objData, final RentData rentData, final boolean showPrompt, CharSequence source, final BaseController.SuccessCallback<Void> callback){
        VehicleCommands.openStarterLock(getActivity(), getView().getRentStatusView(), rentData.ShipmentId, objData, source, true, showPrompt, showPrompt, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (getActivity().isFinishing()) return;
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public void onError(int error) {
                if (getActivity().isFinishing()) return;
                if (callback != null)
                    callback.onError(error);
                else{
                    ErrorHelper.showErrorForData(getActivity(), error, objData);
                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    public void openObjWithBt(final ClientObjDataExtended objData, final RentData rentData, String btAddress, final boolean showPrompt, CharSequence source, final BaseController.SuccessCallback<Void> callback){
        VehicleCommands.openObjWithStarterLock(getActivity(), getView().getRentStatusView(), rentData.ShipmentId, objData, source, true, showPrompt, showPrompt, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Notification 7 is the one closeObj posts after a successful close, so opening
                // removes it; this runs before the finishing check, so the notification is
                // dismissed even when the result is otherwise dropped.
                NotificationHelper.cancel(getActivity(), 7);
                if (getActivity().isFinishing()) return;
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public void onError(int error) {
                if (getActivity().isFinishing()) return;
                if (callback != null)
                    callback.onError(error);
                else{
                    ErrorHelper.showErrorForData(getActivity(), error, objData);
                }
            }

            @Override
            public void onCancelled() {

            }
        }, btAddress);
    }
    /**
     * Open at rent start over Bluetooth: unlike the other open methods, the second prompt flag is
     * always false, and when the command is skipped the callback still gets success.
     */
    public void openObjForRentWithBt(final ClientObjDataExtended clientObj, final RentData rentData, String btAddress, final boolean showPrompt, CharSequence source, final BaseController.SuccessCallback<Void> callback){
        // Opens only when the locks are not already reported open
        if (!ObjChecks.check(clientObj) && (getObjInputStateList() == null || getObjInputStateList().getForObj(clientObj.ObjId) == null || !getObjInputStateList().getForObj(clientObj.ObjId).LocksOpen)){
            logger.debug("openObjForRent with bt - started");
            Log.i(logTag, "openObjForRent with bt - started");
            VehicleCommands.openObj(getActivity(), getView().getRentStatusView(), rentData.ShipmentId, clientObj, source, true, showPrompt, false,  new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    NotificationHelper.cancel(getActivity(), 7);
                    if (getActivity().isFinishing())
                        return;
                    if (callback != null)
                        callback.onSuccess(null);
                    // Runs after the callback, so the input state is refreshed once the caller has
                    // handled success.
                    runObjInputIteration();
                }

                @Override
                public void onError(int error) {
                    if (!getActivity().isFinishing()){
                        if (callback != null)
                            callback.onError(error);
                        else{
                            ErrorHelper.showErrorForData(getActivity(), error, clientObj);
                        }
                    }
                }

                @Override
                public void onCancelled() {

                }
            }, btAddress );
        }else if (callback != null){
            callback.onSuccess(null);
        }

    }
    /**
     * Sends activatePilot. Unlike the open and close methods there is no finishing check, so the
     * callback runs even while the activity is closing, and no error is shown when there is no
     * callback. The input state is refreshed before the callback.
     */
    public void lockObj(final ClientObjDataExtended objData, final RentData data, CharSequence source, final BaseController.SuccessCallback<Void> callback){
        VehicleCommands.activatePilot(getActivity(), getView().getRentStatusView(), data.ShipmentId, objData, source, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                runObjInputIteration();
                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onError(int error) {
                if (callback != null)
                    callback.onError(error);
            }

            @Override
            public void onCancelled() {

            }
        });
    }
    /**
     * Mirrors lockObj with blockPilot, using the same order of refresh and callback and the same
     * error handling.
     */
    public void unlockObj(final ClientObjDataExtended objData, final RentData data, CharSequence source, final BaseController.SuccessCallback<Void> callback){
        VehicleCommands.blockPilot(getActivity(), getView().getRentStatusView(), data.ShipmentId, objData, source, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                runObjInputIteration();
                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onError(int error) {
                if (callback != null)
                    callback.onError(error);
            }

            @Override
            public void onCancelled() {

            }
        });
    }
    public void closeObj(final ClientObjDataExtended objData, final RentData rentData, boolean returnObj, boolean skipDamageControl, boolean checkObjTransferNotification, CharSequence seq, int commmType, final BaseController.SuccessCallback<Void> callback ){
        // Checks the cached input state first: when a state exists and isValidForClose is false,
        // the error screen opens with request code 503 and the command is never sent; the callback
        // is not invoked on that path. A null state lets the close go ahead.
        ObjInputStateData data = getObjInputState(rentData.ObjId);
        if (data != null && !data.isValidForClose() ){
            StopUsageActivity.start(CloseObjErrorActivity.class, getActivity(), 503, rentData, objData, data, getSelectedObjIds(), false, false);
            return;
        }
        // seq is passed as the command source.
        VehicleCommands.closeObj(getActivity(), getView().getRentStatusView(), rentData.ShipmentId, objData, seq, returnObj, skipDamageControl, checkObjTransferNotification, new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void result) {
                if (getActivity().isFinishing()) return;
                if (callback != null)
                    callback.onSuccess(null);
                runObjInputIteration();
                // Posts notification 7 with the object name and a closed text; its colour is the
                // sharing colour when the application allows sharing, and the default colour
                // otherwise.
                NotificationHelper.showAlert(getActivity(), 7,
                        objData.ObjName,
                        ClientObjTextHelper.getFormattedClientObjText(getActivity(),
                                StringIds.obj_closed,
                                objData,
                                ClientObjTextHelper.getClientObjLabel(getActivity(), objData, 0, false, false)),
                        ResourceCache.getColor(getActivity(), BaseApplication.getInstance2().allowsSharing() ? ColorIds.notification_sharing : ColorIds.notification_default), false, null);
            }

            @Override
            public void onError(int error) {
                if (getActivity().isFinishing()) return;
                // The state is read again because it may have changed during the failed attempt;
                // the error screen opens if it is now invalid, and the callback gets the error
                // either way.
                ObjInputStateData data = getObjInputState(rentData.ObjId);
                if (data != null && !data.isValidForClose() ){
                    StopUsageActivity.start(CloseObjErrorActivity.class, getActivity(), 503, rentData, objData, data, getSelectedObjIds(), false, false);
                }
                if (callback != null)
                    callback.onError(error);
            }

            @Override
            public void onCancelled() {

            }
        });
    }


    @Override
    protected RentableObjController.NotificationCallback getView() {
        return (RentableObjController.NotificationCallback) super.getView();
    }



}
