package app.rental.ui2;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import dialogs.DialogHelper;
import dialogs.DialogHelper.DialogCallback;
import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import callbacks.ResultCallback;
import callbacks.ResultCallback2;
import app.rental.ui2.BaseController.CompletionCallback;
import app.rental.ui2.BaseController.ControllerView;
import app.rental.ui2.BaseController.ErrorAwareCallback;
import app.rental.ui2.BaseController.RentCallback;
import app.rental.ui2.BaseController.RentListCallback;
import app.rental.ui2.BaseController.SuccessCallback;
import app.async.BaseDialogFragment;
import exceptions.OfflineNotSupportedException;
import app.fragments.TermsOfUseDialog;
import app.errors.ClientObjTextHelper;
import app.errors.ErrorHelper;
import app.errors.NotificationHelper;
import app.errors.VehicleCommands;
import objects.ObjCapabilities;
import registration.RegistrationUserData;
import rental.RentOperation;
import rental.RentResult;
import res.AttrIds;
import app.res.StringIds;
import app.beacons.SessionManager;
import app.coffee.SelneRiaRepository;
import app.bitmap.ThemeResources;
import app.async2.DelayedRunner;
import app.rental.ui.StopUsageActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CancelErrorActivity;
import pl.cysavo.pda.android.alttaxishared.activities.FinishErrorActivity;
import pl.cysavo.pda.android.alttaxishared.activities.NoInternetFinishRentActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RegistrationActivity;
import pl.cysavo.pda.android.alttaxishared.data.AgreementsData;
import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.GetRequiredDataResponse;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationDataAdditionalService;
import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageAttemptParams;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageParams;
import pl.cysavo.pda.android.shared.data.ApiInputStateData;
import pl.cysavo.pda.android.shared.data.ApiInputStateDataList;
import pl.cysavo.pda.android.shared.data.BTInputStateData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.tools.network.NetworkHelper;
import pl.garbevio.m.comboclientmobile.model.ShipmentActionTypes;

/**
 * Extends RentStateController and uses these inherited members: getRentData, getObjInputState,
 * findObjInputState, getSelectedObjIds, selectedObjIds, refreshRents, isAutoRefresh,
 * onRequestError, getPaymentStatus, applyPaymentStatus, reloadPaymentStatus and logger.
 */
public class RentFlowController extends RentStateController {

    /**
     * Receives the RentDataList returned by stopStartUsage. On success it logs the costs of
     * element 0, saves the whole list as the current rents and passes the list to the listener. On
     * completion it hides the "USAGE_ACTION" progress that stopAndStartUsage showed. The list must
     * hold at least one rent, because element 0 is read before anything else.
     */
    private class FinishRentCallback implements ResultCallback<RentDataList> {
        private ClientObjDataExtended extended;
        private RentData rentData;
        /**
         * May be null. Then errors and results are only logged and handled by the controller, and
         * nobody else is told.
         */
        private RentListCallback listener;

        public FinishRentCallback(ClientObjDataExtended extended, RentData rentData, RentListCallback listener) {
            this.extended = extended;
            this.rentData = rentData;
            this.listener = listener;
        }

        @Override
        public void onError(int error) {
            // Shared error handling runs first and does not depend on the listener, so the user
            // sees the error even when no listener was given.
            onRequestError(error);
            logger.info("Rent finishing error: " + error);
            if (listener != null) listener.onError(error);
        }

        @Override
        public void onSuccess(RentDataList data) {
            // Costs are stored in hundredths. Dividing by 100.0 turns a stored 1999 into 19.99 for
            // the analytics event, for both the discounted and undiscounted figure.
            logRentFinished(data.get(0).UsageCostWithoutDiscount / 100.0, data.get(0).UsageCost / 100.0);
            // The list is saved even when the activity is finishing. Only the listener
            // notification is skipped in that case.
            SelneRiaRepository.INSTANCE.saveCurrentRents(data);
            if (!getActivity().isFinishing() && listener != null)
                listener.onLoaded(data);
            logger.info("Rent finished successfully");
        }

        @Override
        public void onComplete() {
            // Uses the same tag as the showProgress call in stopAndStartUsage, so the indicator is
            // hidden after both success and error.
            getView().hideProgress("USAGE_ACTION");
        }
    }

    /**
     * Receives the single RentData returned by stopUsage. Unlike FinishRentCallback, it waits for
     * the repository save to report back. Only then does it clear notifications and notify the
     * listener, so the listener gets the saved rent rather than the raw response.
     */
    private class FinishRentDataCallback implements ResultCallback<RentData> {
        private ClientObjDataExtended extended;
        private RentData rentData;
        private RentCallback listener;

        public FinishRentDataCallback(ClientObjDataExtended extended, RentData rentData, RentCallback listener) {
            this.extended = extended;
            this.rentData = rentData;
            this.listener = listener;
        }

        @Override
        public void onError(int error) {
            onRequestError(error);
            logger.info("Rent finishing error: " + error);
            if (listener != null) listener.onError(error);
        }

        @Override
        public void onSuccess(final RentData data) {
            // Uses the same hundredths-to-units conversion as FinishRentCallback, and logs before
            // the save starts.
            logRentFinished(data.UsageCostWithoutDiscount / 100.0, data.UsageCost / 100.0);
            // Everything that follows happens inside the save's success callback. If the save
            // never reports success, the listener is not notified.
            SelneRiaRepository.INSTANCE.saveRentData(data, new ResultCallback2<RentData>() {
                @Override
                public void onSuccess(final RentData savedRent) {
                    // Notification ids 6 and 7 are cleared only after the rent has been saved,
                    // even when the activity is finishing.
                    NotificationHelper.cancel(getActivity(), 6);
                    NotificationHelper.cancel(getActivity(), 7);
                    if (!getActivity().isFinishing() && listener != null) {
                        // runOnUiThread makes listener.onLoaded run on the main thread, whatever
                        // thread delivers the repository callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoaded(savedRent);
                            }
                        });
                    }
                    logger.info("Rent finished successfully");
                }
            });
        }

        @Override
        public void onComplete() {
            // Same tag as in FinishRentCallback. Both finishing paths clear the same indicator.
            getView().hideProgress("USAGE_ACTION");
        }
    }

    /**
     * Counts requests started with incrementPending that have not yet reached onOperationDone.
     * Example: createReservation and stopUsageAttempt overlap, so the count goes 0 to 1 to 2. The
     * first completion brings it to 1 with no refresh, and the second brings it to 0 and triggers
     * the refresh.
     */
    private int pendingCount = 0;

    public RentFlowController(BaseTaxiActivity activity, RentFlowPresenter view) {
        super(activity, view);
    }

    /**
     * Builds a Standard-fare reservation from the rent's object and shipment ids, with zero or
     * null for the remaining fields. Arguments go to startReservation as showProgress=false and
     * forwardErrors=silent. Passing null for clientObj works only because, with showProgress
     * false, the info dialog that reads clientObj is skipped. When silent is true, every error
     * goes straight to the callback.
     */
    public void createReservationFromRent(RentData rentData, boolean silent, ErrorAwareCallback<RentData> callback) {
        startReservation(null, new ReservationData(ReservationData.FareKinds.Standard, rentData.ObjId, rentData.ShipmentId, 0, 0L, null, false, null, null), false, silent, callback);
    }

    /**
     * Note the argument order: silent fills startReservation's showProgress slot and forwardErrors
     * is false. So silent=true shows progress, counts as pending and shows the info dialog on
     * success, while payment and license errors are handled here instead of being forwarded.
     */
    public void createReservationWithOptions(ReservationData.FareKinds fareKind, ClientObjDataExtended clientObj, int payment, int creditCard, long userId, String parkingSign, boolean isServiceByMask, ArrayList<ReservationDataAdditionalService> services, String receiptEmail, boolean silent, ErrorAwareCallback<RentData> callback) {
        final ReservationData reservation = new ReservationData(fareKind, clientObj.ObjId, payment, creditCard, userId, parkingSign, isServiceByMask, services, receiptEmail);
        startReservation(clientObj, reservation, silent, false, callback);
    }

    /**
     * Asks the engine for a card-registration form URL. It sends the card type's numeric value,
     * the encrypted authorization and the client's email, and passes the URL to the callback.
     * License errors and login-required errors open dialogs instead of calling onRequestError. In
     * those cases the callback hears about the error only when the user picks the negative button.
     */
    public void payForRent(final ClientPaymentData.Types cardType, String encryptedTransactionAuth, final ResultCallback<String> callback) {
        getView().showProgress();
        SelneRiaEngine.getRegisterCreditCardFormUrl(cardType.getValue(), encryptedTransactionAuth, getView().getClientEmail(), new ResultCallback<String>() {

            @Override
            public void onError(final int error) {
                // Returning here also skips hideProgress. onComplete checks isFinishing as well,
                // so a closing activity's view is never touched.
                if (getActivity().isFinishing()) return;
                getView().hideProgress();
                if (ErrorHelper.isLicenseError(error)) {
                    // This reservation only carries the real-payment kind and the card type.
                    // showReservationErrorDialog's positive action sends it to getRequiredData to
                    // learn which data registration must collect.
                    ReservationData reservation = new ReservationData(ReservationData.FareKinds.Standard);
                    reservation.PaymentKind = ClientPaymentData.Kinds.Real.getValue();
                    reservation.PaymentType = cardType.getValue();
                    // The third argument selects the payment-specific title. The positive button
                    // is left empty here because showReservationErrorDialog starts registration
                    // itself.
                    showReservationErrorDialog(reservation, false, true, new DialogCallback() {

                        @Override
                        public void onNegative() {
                            if (callback != null) callback.onError(error);
                        }

                        @Override
                        public void onPositive() {}
                    });
                } else if (ErrorHelper.isLoginRequired(error)) {
                    // Shows the error's own text with a complete-data button. The positive button
                    // starts email-only registration, and the negative button hands the error to
                    // the callback.
                    DialogHelper.showChoice(getActivity(), getActivity().getString(ErrorHelper.getErrorTextId(error)), getActivity().getString(StringIds.dataRequiredTitle), getActivity().getString(StringIds.completeDataLabel), getActivity().getString(StringIds.secondaryLabel), new DialogCallback() {

                        @Override
                        public void onPositive() {
                            // Builds registration data from the current engine user with the same
                            // two Boolean flags used in showReservationErrorDialog. It uses the
                            // EmailOnly step value as both the step mask and the message key, and
                            // request code 601.
                            RegistrationActivity.startRegistration(getActivity(), RegistrationUserData.from(SelneRiaEngine.getUserData(), Boolean.TRUE, Boolean.FALSE), 601, RegistrationActivity.RegistrationStep.EmailOnly.getValue(), null, BaseApplication.getInstance2().getEmailOnlyMessage(RegistrationActivity.RegistrationStep.EmailOnly.getValue()), null);
                        }

                        @Override
                        public void onNegative() {
                            if (callback != null) callback.onError(error);
                        }
                    });
                } else {
                    // Any other error gets the shared handling and is also forwarded.
                    onRequestError(error);
                    if (callback != null) callback.onError(error);
                }
            }

            @Override
            public void onSuccess(String data) {
                if (getActivity().isFinishing()) return;
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onComplete() {
                // The callback's onComplete comes after onSuccess or onError from this same
                // request, and only while the activity is alive.
                if (getActivity().isFinishing()) return;
                getView().hideProgress();
                if (callback != null) callback.onComplete();
            }
        });
    }

    /**
     * Sends the payment link for the shipment of the current payment status, then updates local
     * payment state. Errors are forwarded only while the activity is alive, but progress is hidden
     * in every case.
     */
    public void fetchPaymentStatus(final ErrorAwareCallback<ClientPaymentStatusData> callback) {
        getView().showProgress();
        SelneRiaEngine.sendPaymentLink(getPaymentStatus().ShipmentId, new ResultCallback<ClientPaymentStatusData>() {

            @Override
            public void onError(int error) {
                if (getActivity().isFinishing()) return;
                onRequestError(error);
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onSuccess(ClientPaymentStatusData data) {
                // The new status is applied before the reload and before the callback runs, so the
                // callback sees the updated state.
                applyPaymentStatus(data);
                reloadPaymentStatus();
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onComplete() {
                getView().hideProgress();
            }
        });
    }

    /**
     * Same flow as fetchPaymentStatus, but calls forceCardPayment for the current payment status's
     * shipment.
     */
    public void fetchPaymentStatusForRent(final ErrorAwareCallback<ClientPaymentStatusData> callback) {
        getView().showProgress();
        SelneRiaEngine.forceCardPayment(getPaymentStatus().ShipmentId, new ResultCallback<ClientPaymentStatusData>() {

            @Override
            public void onError(int error) {
                if (getActivity().isFinishing()) return;
                onRequestError(error);
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onSuccess(ClientPaymentStatusData data) {
                applyPaymentStatus(data);
                reloadPaymentStatus();
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onComplete() {
                getView().hideProgress();
            }
        });
    }

    /**
     * Delegates to the inherited rent list. The result depends on what getLastActiveRent picks
     * when several rents are active.
     */
    protected RentData getCurrentRent() {
        return getRentData().getLastActiveRent();
    }

    /**
     * Asks the engine for reservation approval of the object and passes the Boolean answer to the
     * callback while the activity is alive.
     */
    public void checkObjectFlag(int objId, final SuccessCallback<Boolean> callback) {
        getView().showProgress();
        SelneRiaEngine.askForReservationApproval(objId, new ResultCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean data) {
                if (getActivity().isFinishing()) return;
                if (callback != null) callback.onSuccess(data);
            }

            // The callback is not called on error. Only the shared error handling runs, so a
            // caller waiting for an answer hears nothing.
            @Override
            public void onError(int error) {
                onRequestError(error);
            }

            @Override
            public void onComplete() {
                getView().hideProgress();
            }
        });
    }

    /**
     * Removes the reservation through the engine first and then from the local repository. Only
     * after both succeed does the callback receive the engine's Boolean. Progress is hidden by the
     * engine call's onComplete, regardless of when the repository removal reports back.
     */
    public void checkShipmentFlag(final int shipmentId, final SuccessCallback<Boolean> callback) {
        getView().showProgress();
        SelneRiaEngine.removeReservation(shipmentId, new ResultCallback<Boolean>() {

            @Override
            public void onError(int error) {
                onRequestError(error);
            }

            @Override
            public void onSuccess(final Boolean data) {
                // The repository's Integer result is ignored. It only signals that local removal
                // finished before the callback runs.
                SelneRiaRepository.INSTANCE.removeReservation(shipmentId, new ResultCallback2<Integer>() {
                    @Override
                    public void onSuccess(Integer shipment) {
                        if (getActivity().isFinishing()) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // data is the engine's answer captured from the outer onSuccess,
                                // not the repository's result.
                                if (callback != null) callback.onSuccess(data);
                            }
                        });
                    }
                });
            }

            @Override
            public void onComplete() {
                getView().hideProgress();
            }
        });
    }

    /**
     * Builds a findRent operation for the object, limited by allowedOldness, and submits it
     * through the application notifier. On success it refreshes rents and hands the operation's
     * RentData to the listener.
     */
    public void requestRentOffer(ClientObjDataExtended objData, RentData rentData, int allowedOldness, final RentCallback listener) {
        getView().showProgress();
        RentOperation op = BaseApplication.getInstance2().getNotifier().findRent(allowedOldness, objData.ObjId);
        BaseApplication.getInstance2().getNotifier().submit(op, new ResultCallback<RentResult>() {

            @Override
            public void onError(int error) {
                if (listener != null) listener.onError(error);
            }

            @Override
            public void onSuccess(RentResult data) {
                // Rents are refreshed before the listener runs, which means the refresh has
                // started by the time onLoaded is called.
                refreshRents(true);
                if (listener != null) listener.onLoaded(data.data);
            }

            @Override
            public void onComplete() {
                getView().hideProgress();
            }
        });
    }

    /**
     * Picks the offline or online finishing path. The offline path is used only when push is
     * enabled and the device is offline. With push disabled, the online path is tried even without
     * a connection.
     */
    public void finishRent(ClientObjDataExtended objData, RentData rentData, ObjStateData objState, boolean usageForPayment, boolean lowFuel, boolean acceptEndPositionError, RentCallback listener) {
        logger.info("Finish rent started for objId: " + objData.ObjId);
        if (BaseApplication.getInstance2().isPushEnabled() && !NetworkHelper.IsOnline(getActivity())) {
            finishRentOffline(objData, rentData, objState, usageForPayment, lowFuel, acceptEndPositionError, listener);
        } else {
            // Starts with 4 retries for waiting on the Bluetooth and API input states. Each retry
            // is 1000 ms apart, so up to about four seconds pass before the engine is asked
            // directly.
            tryFinishRentWithInputState(objData, rentData, objState, 4, usageForPayment, lowFuel, acceptEndPositionError, listener);
        }
    }

    /**
     * Each call must match an earlier incrementPending. The refresh fires only when the count
     * reaches exactly zero, and only if auto refresh is on. The flag from the last completing
     * request decides whether the refresh forces new data.
     */
    protected void onOperationDone(boolean refreshData) {
        if (--pendingCount == 0) {
            if (isAutoRefresh()) refreshRents(refreshData);
        }
    }

    /**
     * Chooses one of three paths. Offline with push: confirm and record locally through
     * lockAfterConfirm. Usage already active: open the starter lock and confirm through
     * runLocksAction. Otherwise: start usage on the server first.
     */
    public void endUsage(ClientObjDataExtended objData, RentData rentData, ObjStateData objState, final CompletionCallback listener) {
        if (BaseApplication.getInstance2().isPushEnabled() && !NetworkHelper.IsOnline(getActivity())) {
            lockAfterConfirm(objData, rentData, listener);
        } else if (rentData != null && rentData.isActiveUsage()) {
            runLocksAction(objData, rentData, false, listener);
        } else {
            // Passes onError, onComplete and onSuccess through unchanged, skipping a null
            // listener. startUsage calls onComplete before onSuccess.
            startUsage(objData, rentData, objState, new CompletionCallback<RentData>() {
                @Override
                public void onError(int error) {
                    if (listener != null) listener.onError(error);
                }

                @Override
                public void onComplete() {
                    if (listener != null) listener.onComplete();
                }

                @Override
                public void onSuccess(RentData rentData2) {
                    if (listener != null) listener.onSuccess(rentData2);
                }
            });
        }
    }

    /**
     * Adds a reservation through the engine. The callback gets null on success, because
     * addReservation returns only a Boolean and no RentData.
     */
    public void createReservation(final ReservationData reservation, final boolean silent, final ErrorAwareCallback<RentData> callback) {
        // Counted before the request. The matching onOperationDone is in onComplete, which
        // refreshes rents once nothing else is pending.
        incrementPending();
        getView().showProgress();
        SelneRiaEngine.addReservation(reservation, new ResultCallback<Boolean>() {

            @Override
            public void onError(int error) {
                // A payment error opens the agreements dialog. After the agreements are accepted,
                // the whole call is repeated, and the retry raises and lowers pendingCount again
                // on its own. A license error opens the registration dialog, and in that case the
                // callback is not told about the error.
                if (ErrorHelper.isPaymentError(error)) fetchAgreements(reservation.ObjId, agreementTypesFor(error), new ResultCallback2<Void>() {
                    @Override
                    public void onSuccess(Void o) {
                        createReservation(reservation, silent, callback);
                    }
                });
                else if (ErrorHelper.isLicenseError(error)) showReservationErrorDialog(reservation, silent, false, null);
                else {
                    // silent suppresses only the shared error display. The callback still gets the
                    // error.
                    if (!silent) onRequestError(error);
                    if (callback != null) callback.onError(error);
                }
            }

            @Override
            public void onSuccess(Boolean data) {
                if (getActivity().isFinishing()) return;
                // The callback runs only when the user confirms the message. Dismissing it leaves
                // the callback uncalled.
                DialogHelper.showMessage(getActivity(), StringIds.reservationAddedMessage, StringIds.secondaryLabel, StringIds.confirmLabel, new DialogCallback() {
                    @Override
                    public void onPositive() {
                        if (callback != null) callback.onSuccess(null);
                    }

                    @Override
                    public void onNegative() {}
                });
            }

            @Override
            public void onComplete() {
                getView().hideProgress();
                // Runs after success and after error, so every incrementPending in this method is
                // balanced.
                onOperationDone(true);
            }
        });
    }

    /**
     * Must be paired with exactly one onOperationDone, or the refresh in onOperationDone stops
     * firing.
     */
    protected void incrementPending() {
        pendingCount++;
    }

    /**
     * Starts a reservation through the engine. showProgress decides whether progress is shown,
     * whether the request counts as pending, and whether a confirmation dialog sits before the
     * callback's onSuccess. forwardErrors skips all local error handling. clientObj may be null
     * only when showProgress is false.
     */
    final void startReservation(final ClientObjDataExtended clientObj, final ReservationData reservation, final boolean showProgress, final boolean forwardErrors, final ErrorAwareCallback<RentData> callback) {
        // Clears notification ids 3 and 5 before the request goes out, even if it later fails.
        NotificationHelper.cancel(getActivity(), 3);
        NotificationHelper.cancel(getActivity(), 5);
        // Counting pending only together with progress matches onComplete, which calls
        // onOperationDone under the same condition.
        if (showProgress) {
            getView().showProgress();
            incrementPending();
        }
        SelneRiaEngine.startReservation(reservation, new ResultCallback<RentData>() {

            @Override
            public void onError(int error) {
                if (getActivity().isFinishing()) return;
                // When errors are forwarded, none of the agreement, registration or shared
                // handling runs. The caller gets the raw code.
                if (forwardErrors) {
                    if (callback != null) callback.onError(error);
                } else if (ErrorHelper.isPaymentError(error)) fetchAgreements(reservation.ObjId, agreementTypesFor(error), new ResultCallback2<Void>() {
                    @Override
                    public void onSuccess(Void o) {
                        startReservation(clientObj, reservation, showProgress, forwardErrors, callback);
                    }
                });
                else if (ErrorHelper.isLicenseError(error)) showReservationErrorDialog(reservation, true, false, null);
                else {
                    // Errors that are neither payment nor license errors are shown and forwarded.
                    onRequestError(error);
                    if (callback != null) callback.onError(error);
                }
            }

            @Override
            public void onSuccess(final RentData data) {
                // PaymentType is used as an ordinal into ClientPaymentData.Types, so 0 selects the
                // first constant and the value must be inside the enum's range. The event is
                // logged before the isFinishing check, so it is recorded even while the activity
                // closes.
                logReservationStarted(data.isFromFutureReservation(), ClientPaymentData.Types.values()[reservation.PaymentType]);
                if (getActivity().isFinishing()) return;
                if (showProgress) {
                    // For a consumed reservation the message names the object using its label.
                    // Otherwise it shows the object's description, built with the user's maximum
                    // car-sharing reservation duration.
                    String text = reservation.isReservationConsumed() ? getActivity().getString(StringIds.reservationConsumedMessage, ClientObjTextHelper.getClientObjLabel(getActivity(), clientObj, 1, true, false)) : BaseApplication.getInstance2().getObjDescription(clientObj, SelneRiaEngine.getUserData().MaxCarSharingReservationDuration);
                    DialogHelper.showInfo(getActivity(), text, clientObj.ObjName, getActivity().getString(StringIds.confirmLabel), new DialogCallback() {

                        @Override
                        public void onPositive() {
                            if (callback != null) callback.onSuccess(data);
                        }

                        @Override
                        public void onNegative() {}
                    });
                } else if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onComplete() {
                // The counter is decremented before the isFinishing check, so it stays balanced
                // even when the activity is closing.
                if (showProgress) onOperationDone(true);
                if (getActivity().isFinishing()) return;
                if (showProgress) getView().hideProgress();
            }
        });
    }

    /**
     * Decides how to finish a rent online. Objects without remote locks, and finishes for payment,
     * go straight to stopping usage. Otherwise it needs the object's input state from two sources,
     * the status view's Bluetooth state and the inherited API state. It retries every second while
     * proxyErrorAttempts is positive, then fetches the state from the engine.
     */
    private void tryFinishRentWithInputState(final ClientObjDataExtended objData, final RentData rentData, final ObjStateData objState, final int proxyErrorAttempts, final boolean usageForPayment, final boolean lowFuel, final boolean acceptEndPositionError, final RentCallback listener) {
        // Objects without remote locks skip every input-state check.
        if (ObjCapabilities.hasNoRemoteLocks(objData) == true) {
            startUsageWithBeacons(objData, rentData, objState, false, usageForPayment, acceptEndPositionError, listener);
            return;
        }
        getView().showProgress();
        // This branch handles a plain finish. usageForPayment true goes to the final else and uses
        // stopStartUsage.
        if (usageForPayment == false) {
            BTInputStateData btInputState;
            if (getView().getRentStatusView() != null) {
                btInputState = getView().getRentStatusView().getInputState(objData.ObjId);
            } else {
                btInputState = null;
            }
            // Both values must be present to decide right away. If either one is missing, the code
            // falls through to a retry or the engine fetch.
            ApiInputStateData apiInputState = getObjInputState(objData.ObjId);
            if (btInputState != null && apiInputState != null) {
                // The Bluetooth state is the base, and low fuel and the charger requirement are
                // taken from the API state, because only the API copy is read for those two flags.
                ObjInputStateData objInputState = new ObjInputStateData(btInputState);
                objInputState.IsLowFuel = apiInputState.IsLowFuel;
                objInputState.IsChargerNotPluggedInButRequired = apiInputState.IsChargerNotPluggedInButRequired;
                // lowFuel overrides an invalid state, so the finish goes ahead regardless of what
                // isValidForFinishRent says.
                if (objInputState.isValidForFinishRent(BaseApplication.getInstance2().allowsRefund()) || lowFuel) {
                    getView().hideProgress();
                    // If the locks are closed and the starter is locked, nothing needs closing and
                    // usage is stopped directly. Any other combination closes the object first.
                    if (!objInputState.LocksOpen && objInputState.StarterLock) startUsageWithBeacons(objData, rentData, objState, false, false, acceptEndPositionError, listener);
                    else lockThenStartUsage(objData, rentData, objState, false, acceptEndPositionError, listener);
                } else {
                    getView().hideProgress();
                    logger.info("Finish rent error objInputState incorrect: " + objInputState.toShortString());
                    // An invalid state opens FinishErrorActivity with request code 501, along with
                    // the rent, the object, the merged state and the selected ids. The listener is
                    // not called here.
                    StopUsageActivity.start(FinishErrorActivity.class, getActivity(), 501, rentData, objData, objInputState, getSelectedObjIds(), usageForPayment, rentData.isServiceByMask());
                }
            } else if (proxyErrorAttempts <= 0) {
                // Reached once the retries are used up. It builds a one-element list holding the
                // rent's shipment id, using an anonymous subclass initializer.
                ArrayList<Integer> shipments = new ArrayList<Integer>() {
                    {
                        add(rentData.ShipmentId);
                    }
                };
                incrementPending();
                // Counted as pending. onComplete balances it with onOperationDone(false), so a
                // refresh triggered here does not force new data.
                SelneRiaEngine.getObjInputStates(shipments, new ResultCallback<ApiInputStateDataList>() {

                    @Override
                    public void onError(int error) {
                        if (getActivity().isFinishing()) return;
                        Toast.makeText(getActivity(), StringIds.inputStateErrorMessage, Toast.LENGTH_LONG).show();
                        ErrorHelper.showError(getActivity(), error);
                        getView().hideProgress();
                        if (listener != null) listener.onError(error);
                    }

                    @Override
                    public void onSuccess(ApiInputStateDataList data) {
                        getView().hideProgress();
                        ApiInputStateData objInputState = data.getForShipment(rentData.ShipmentId);
                        // If a Bluetooth state appeared while the request was running, control
                        // restarts with zero attempts so the merged-state path runs. If the API
                        // state is still missing, that restart fetches again.
                        if (getView().getRentStatusView() != null && getView().getRentStatusView().getInputState(objData.ObjId) != null) {
                            tryFinishRentWithInputState(objData, rentData, objState, 0, false, lowFuel, acceptEndPositionError, listener);
                            return;
                        }
                        // Otherwise the decision uses the API state alone, with the same validity,
                        // lowFuel and lock rules as the merged case.
                        ObjInputStateData inputState = new ObjInputStateData(objInputState);
                        if (inputState.isValidForFinishRent(BaseApplication.getInstance2().allowsRefund()) || lowFuel) {
                            if (!objInputState.LocksOpen && objInputState.StarterLock) startUsageWithBeacons(objData, rentData, objState, false, false, acceptEndPositionError, listener);
                            else lockThenStartUsage(objData, rentData, objState, false, acceptEndPositionError, listener);
                        } else {
                            logger.info("Finish rent error objInputState incorrect: " + objInputState.toShortString());
                            StopUsageActivity.start(FinishErrorActivity.class, getActivity(), 501, rentData, objData, new ObjInputStateData(objInputState), getSelectedObjIds(), usageForPayment, rentData.isServiceByMask());
                        }
                    }

                    @Override
                    public void onComplete() {
                        onOperationDone(false);
                    }
                });
            } else DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {

                @Override
                public void delayedMethodToCall() {
                    // Each delayed retry lowers the count by one. Starting from 4, retries run
                    // with 3, 2, 1 and 0, and the call with 0 fetches from the engine.
                    // usageForPayment is passed as false, which matches this branch.
                    tryFinishRentWithInputState(objData, rentData, objState, proxyErrorAttempts - 1, false, lowFuel, acceptEndPositionError, listener);
                }
            }, 1000L);
        } else {
            // Finishing for payment skips the input-state check and goes online with
            // usageForPayment true, which selects stopStartUsage.
            getView().hideProgress();
            startUsageWithBeacons(objData, rentData, objState, false, true, acceptEndPositionError, listener);
        }
    }

    /**
     * Online, it first reports a stop-usage attempt and finishes only if that succeeds. Offline
     * with push enabled, it goes straight to finishRent, which then takes the offline path.
     * lowFuel is always passed as false from here.
     */
    private void stopUsageThenFinish(final ClientObjDataExtended objData, final RentData rentData, final ObjStateData objState, final boolean usageForPayment, final boolean acceptEndPositionError, final RentCallback listener) {
        if (BaseApplication.getInstance2().isPushEnabled() && NetworkHelper.IsOnline(getActivity()) == false) {
            finishRent(objData, rentData, objState, usageForPayment, false, acceptEndPositionError, listener);
            return;
        }
        // On failure only the listener hears the error, after stopUsageAttempt's shared error
        // display.
        stopUsageAttempt(rentData, new SuccessCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                finishRent(objData, rentData, objState, usageForPayment, false, acceptEndPositionError, listener);
            }

            @Override
            public void onError(int error) {
                if (listener != null) listener.onError(error);
            }
        });
    }

    /**
     * Offline variant of the finishing decision. It uses the cached input state and passes
     * offline=true, so stopAndStartUsage records the stop locally instead of calling the engine.
     */
    private void finishRentOffline(ClientObjDataExtended objData, RentData rentData, ObjStateData objState, boolean usageForPayment, boolean lowFuel, boolean acceptEndPositionError, RentCallback listener) {
        if (ObjCapabilities.hasNoRemoteLocks(objData) == true) startUsageWithBeacons(objData, rentData, objState, true, usageForPayment, acceptEndPositionError, listener);
        else {
            // Only the cached state is consulted. No retries or network fetch happen in offline
            // mode.
            ObjInputStateData objInputState = findObjInputState(objData.ObjId);
            if (objInputState == null) {
                // Without a cached state the user sees a message and the flow ends. The listener
                // is not called.
                DialogHelper.showMessage(getActivity(), StringIds.missingInputStateMessage, StringIds.secondaryLabel, StringIds.confirmLabel, null);
                return;
            } else if (objInputState.isValidForFinishRent(BaseApplication.getInstance2().allowsRefund()) || lowFuel) {
                if (!objInputState.LocksOpen && objInputState.StarterLock) startUsageWithBeacons(objData, rentData, objState, true, usageForPayment, acceptEndPositionError, listener);
                else lockThenStartUsage(objData, rentData, objState, true, acceptEndPositionError, listener);
            } else StopUsageActivity.start(FinishErrorActivity.class, getActivity(), 501, rentData, objData, objInputState, getSelectedObjIds(), usageForPayment, rentData.isServiceByMask());
        }
    }

    /**
     * Closes the object through VehicleCommands and, once that succeeds, stops usage with
     * usageForPayment false. The offline flag is passed on unchanged. Errors go to the listener
     * only while the activity is alive.
     */
    private void lockThenStartUsage(final ClientObjDataExtended objData, final RentData rentData, final ObjStateData objState, final boolean offline, final boolean acceptEndPositionError, final RentCallback listener) {
        VehicleCommands.closeObj(this.getActivity(), this.getView().getRentStatusView(), rentData.ShipmentId, objData, null, true, true, false, new ResultCallback<Void>() {

            @Override
            public void onError(int error) {
                if (getActivity().isFinishing()) return;
                if (listener != null) listener.onError(error);
            }

            @Override
            public void onSuccess(Void data) {
                // Runs even if the activity is finishing, because only onError checks isFinishing.
                startUsageWithBeacons(objData, rentData, objState, offline, false, acceptEndPositionError, listener);
            }

            @Override
            public void onComplete() {}
        });
    }

    /**
     * Starts tryFinishRent with 4 input-state retries and the caller's proxyErrorAttempts as the
     * count handed on to sendFinishRent.
     */
    public void finishRentWithRetries(ClientObjDataExtended objData, RentData rentData, ObjStateData objState, int proxyErrorAttempts, boolean usageForPayment, boolean lowFuel, SuccessCallback listener) {
        tryFinishRent(objData, rentData, objState, 4, proxyErrorAttempts, usageForPayment, lowFuel, listener);
    }

    /**
     * Finishes a rent by cancelling the reservation on the server. Objects without remote locks
     * are sent at once. Otherwise the inherited input state decides between sending, closing
     * first, waiting 1000 ms and retrying while allowedOldness is positive, or giving up.
     */
    private void tryFinishRent(final ClientObjDataExtended objData, final RentData rentData, final ObjStateData objState, final int allowedOldness, final int proxyErrorCount, final boolean usageForPayment, final boolean lowFuel, final SuccessCallback<RentData> listener) {
        getView().showProgress();
        final ObjInputStateData objInputState = getObjInputState(rentData.ObjId);
        // The progress shown above stays visible until sendFinishRent's own onComplete hides it.
        if (ObjCapabilities.hasNoRemoteLocks(objData)) sendFinishRent(objData, rentData, objState, proxyErrorCount, listener);
        else if ((objInputState != null && objInputState.isValidForFinishRent(BaseApplication.getInstance2().allowsRefund()) == true) || usageForPayment == false || lowFuel == true) {
            // Reached when the state is valid for finishing, when the finish is not for payment,
            // or when lowFuel is set. With usageForPayment false, a null state also gets here.
            getView().hideProgress();
            // A null state, or closed doors with locks not open, is sent without a close command.
            if (objInputState == null || (objInputState.DoorsClosed == true && objInputState.LocksOpen == false)) {
                sendFinishRent(objData, rentData, objState, proxyErrorCount, listener);
            } else {
                // Otherwise the object is closed first. Only a successful close, while the
                // activity is alive, leads to sending.
                VehicleCommands.closeObj(this.getActivity(), this.getView().getRentStatusView(), rentData.ShipmentId, objData, null, true, true, false, new ResultCallback<Void>() {

                    @Override
                    public void onError(int error) {
                        if (listener != null) listener.onError(error);
                    }

                    @Override
                    public void onComplete() {}

                    @Override
                    public void onSuccess(Void data) {
                        if (getActivity().isFinishing()) return;
                        sendFinishRent(objData, rentData, objState, proxyErrorCount, listener);
                    }
                });
            }
        } else if (allowedOldness > 0) DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {

            @Override
            public void delayedMethodToCall() {
                // Retries with one less allowedOldness. Starting from 4, at most four delayed
                // retries run before the final branch.
                tryFinishRent(objData, rentData, objState, allowedOldness - 1, proxyErrorCount, usageForPayment, lowFuel, listener);
            }
        }, 1000L);
        else {
            // Retries are used up. With a state present, CancelErrorActivity opens with request
            // code 502 and the listener is not called.
            getView().hideProgress();
            if (objInputState != null) StopUsageActivity.start(CancelErrorActivity.class, getActivity(), 502, rentData, objData, objInputState, getSelectedObjIds(), false, rentData.isServiceByMask());
            else {
                // With no state at all, the code -9 goes to the shared handler and to the
                // listener.
                onRequestError(-9);
                listener.onError(-9);
            }
        }
    }

    /**
     * Cancels the reservation for the rent's shipment with the reported object state, logs the
     * object's condition, saves the returned rent and then calls the callback on the UI thread.
     * The request counts as pending until onComplete.
     */
    private void sendFinishRent(ClientObjDataExtended objData, RentData rentData, final ObjStateData objState, final int proxyErrorCount, final SuccessCallback<RentData> callback) {
        getView().showProgress();
        // Balanced by onOperationDone in onComplete, which runs after success and after error.
        incrementPending();
        SelneRiaEngine.cancelReservation(rentData.ShipmentId, objState, null, new ResultCallback<RentData>() {

            @Override
            public void onError(int error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onSuccess(final RentData data) {
                // A condition is counted only if its entry exists and is Checked. With no ObjDirty
                // entry, isDirty is false and the event logs the object as clean. With objState
                // null, both flags are false and logReservationCancelled leaves out the two
                // condition values.
                boolean objStateNotNull = objState != null;
                boolean isDirty = objState != null && objState.getConditionState(ShipmentActionTypes.ObjDirty.getValue()) != null && objState.getConditionState(ShipmentActionTypes.ObjDirty.getValue()).Checked;
                boolean isDamaged = objState != null && objState.getConditionState(ShipmentActionTypes.ObjDamaged.getValue()) != null && objState.getConditionState(ShipmentActionTypes.ObjDamaged.getValue()).Checked;
                logReservationCancelled(objStateNotNull, !isDirty, !isDamaged);
                // The callback runs only after the repository save succeeds and only while the
                // activity is alive.
                SelneRiaRepository.INSTANCE.saveRentData(data, new ResultCallback2<RentData>() {
                    @Override
                    public void onSuccess(RentData savedRent) {
                        if (getActivity().isFinishing()) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), proxyErrorCount, Toast.LENGTH_SHORT).show();
                                if (callback != null) callback.onSuccess(data);
                            }
                        });
                    }
                });
            }

            @Override
            public void onComplete() {
                // Hides progress and lowers pendingCount even when cancellation fails.
                getView().hideProgress();
                onOperationDone(true);
            }
        });
    }

    /**
     * Collects parking namespaces and UUIDs of the rent's master object that appear inside any
     * inherited selectedObjIds entry, ignoring case. They are joined with ';'. Returns null when
     * the object is unknown or nothing matches. A value is added once per matching selected id, so
     * duplicates are possible.
     */
    public String findParkingBeacons(RentData currentRentData) {
        // Looked up by MasterObjId, not ObjId, so the parking lists come from the master object.
        ClientObjDataExtended clientObj = SessionManager.getInstance().getObj(currentRentData.MasterObjId);
        String parkingBeacons = null;
        if (clientObj != null) {
            String result = "";
            int count = 0;
            // Example: namespaces ["ab"] and selected ids ["XAB1", "yab2"] match twice, giving
            // ";ab;ab" with count 2.
            if (clientObj.getParkingNamespaces() != null) {
                for (String n : clientObj.getParkingNamespaces()) {
                    for (String b : selectedObjIds) {
                        if (b.toUpperCase().contains(n.toUpperCase())) {
                            result += ";" + n;
                            count++;
                        }
                    }
                }
            }
            // UUIDs are matched the same way and appended after the namespaces.
            if (clientObj.getParkingUUIDS() != null) {
                for (String n : clientObj.getParkingUUIDS()) {
                    for (String b : selectedObjIds) {
                        if (b.toUpperCase().contains(n.toUpperCase())) {
                            result += ";" + n;
                            count++;
                        }
                    }
                }
            }
            logger.info("Found parking beacons count: " + count);
            // Drops the leading ';', so ";ab;ab" becomes "ab;ab". An empty result stays null, not
            // an empty string.
            if (result.length() > 0) parkingBeacons = result.substring(1);
        }
        return parkingBeacons;
    }

    /**
     * Computes the parking beacons from the rent and passes them on with every other argument
     * unchanged.
     */
    private void startUsageWithBeacons(ClientObjDataExtended objData, RentData rentData, ObjStateData objState, boolean offline, boolean usageForPayment, boolean acceptEndPositionError, RentCallback listener) {
        String parkingBeacons = findParkingBeacons(rentData);
        stopAndStartUsage(objData, rentData, objState, offline, parkingBeacons, usageForPayment, acceptEndPositionError, listener);
    }

    /**
     * Stops usage. Offline, it records the stop through the notifier and opens
     * NoInternetFinishRentActivity without calling the listener. Online, it shows "USAGE_ACTION"
     * progress, which the finish callbacks hide.
     */
    private void stopAndStartUsage(ClientObjDataExtended extended, RentData rentData, ObjStateData objState, boolean offline, String parkingBeacons, boolean usageForPayment, boolean acceptEndPositionError, final RentCallback listener) {
        if (offline) {
            // The offline path supports only a plain stop, so a payment stop throws here before
            // anything is recorded.
            if (usageForPayment) throw new OfflineNotSupportedException("stopAndStartUsage without internet is currently not supported");
            // The stop is stamped with the current time and carries the shipment, the object
            // state, the beacons and acceptEndPositionError.
            BaseApplication.getInstance2().getNotifier().stopRent(rentData, new StopUsageParams(rentData.ShipmentId, objState, parkingBeacons, acceptEndPositionError, null), new DateTime());
            NoInternetFinishRentActivity.start(getActivity(), 3, rentData, extended);
        } else {
            getView().showProgress("USAGE_ACTION");
            // For payment it calls stopStartUsage, which is not given parkingBeacons or
            // acceptEndPositionError. Otherwise it calls stopUsage with both, and
            // FinishRentDataCallback handles the result.
            if (usageForPayment) SelneRiaEngine.stopStartUsage(rentData.ShipmentId, objState, new FinishRentCallback(extended, rentData, new RentListCallback() {

                @Override
                public void onLoaded(RentDataList data) {
                    NotificationHelper.cancel(getActivity(), 6);
                    // Clears notification id 6 and passes only the first rent of the returned list
                    // to the RentCallback.
                    listener.onLoaded(data.get(0));
                }

                @Override
                public void onError(int error) {
                    listener.onError(error);
                }
            }));
            else SelneRiaEngine.stopUsage(rentData.ShipmentId, objState, parkingBeacons, acceptEndPositionError, null, new FinishRentDataCallback(extended, rentData, listener));
        }
    }

    /**
     * Shows a confirmation question only for a non-payment stop when allowsLanguageSwitch(false)
     * returns true. In every other case it proceeds at once. Dismissing the question ends the flow
     * without calling the listener.
     */
    public void confirmStopUsage(final ClientObjDataExtended extended, final RentData currentRentData, final ObjStateData objState, final boolean usageForPayment, final boolean acceptEndPositionError, final RentCallback listener) {
        if (usageForPayment == false && BaseApplication.getInstance2().allowsLanguageSwitch(false)) {
            // Scooters get fixed texts. Other vehicles get texts built from object labels in forms
            // 3 and 0.
            String content = extended.isScooter() ? getActivity().getString(StringIds.scooterStopUsageMessage) : getActivity().getString(StringIds.vehicleStopUsageMessage, ClientObjTextHelper.getClientObjLabel(getActivity(), extended, 3, true, false), ClientObjTextHelper.getClientObjLabel(getActivity(), extended, 0, true, false));
            String title = extended.isScooter() ? getActivity().getString(StringIds.scooterStopUsageAction) : getActivity().getString(StringIds.vehicleStopUsageAction, ClientObjTextHelper.getClientObjLabel(getActivity(), extended, 3, true, false));
            DialogHelper.showQuestion(getActivity(), content, extended.ObjName, title, getActivity().getString(StringIds.dismissLabel), new DialogCallback() {

                @Override
                public void onPositive() {
                    stopUsageThenFinish(extended, currentRentData, objState, usageForPayment, acceptEndPositionError, listener);
                }

                @Override
                public void onNegative() {}
            });
        } else stopUsageThenFinish(extended, currentRentData, objState, usageForPayment, acceptEndPositionError, listener);
    }

    /**
     * Reports a stop-usage attempt for the rent's shipment. It is counted as pending and shows
     * progress until onComplete. The callback's onSuccess runs even while the activity is
     * finishing.
     */
    protected void stopUsageAttempt(RentData rentData, final SuccessCallback<Void> callback) {
        getView().showProgress();
        incrementPending();
        SelneRiaEngine.stopUsageAttempt(new StopUsageAttemptParams(rentData.ShipmentId), new ResultCallback<Void>() {

            @Override
            public void onError(int error) {
                if (getActivity().isFinishing()) return;
                onRequestError(error);
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onSuccess(Void data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onComplete() {
                getView().hideProgress();
                // Runs after success and after error, balancing the incrementPending above.
                onOperationDone(true);
            }
        });
    }

    /**
     * Reports stop-usage problems with the given state and problem list. No progress is shown and
     * nothing is counted as pending.
     */
    public void reportStopUsageProblems(int shipmentId, StopUsageProblems.States state, String[] problems, final SuccessCallback<Void> callback) {
        SelneRiaEngine.reportStopUsageProblem(new StopUsageProblems(shipmentId, state, problems), new ResultCallback<Void>() {

            @Override
            public void onError(int error) {
                if (getActivity().isFinishing()) return;
                onRequestError(error);
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onSuccess(Void data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onComplete() {}
        });
    }

    /**
     * Logs "reservation_started". Two fixed string values stand for true and false, and the card
     * type is added only when it is not null.
     */
    protected void logReservationStarted(boolean isFutureReservationUsed, ClientPaymentData.Types creditCardType) {
        Bundle bundle = new Bundle();
        bundle.putString("future_reservation", isFutureReservationUsed ? "tak" : "nie");
        if (creditCardType != null) bundle.putString("credit_card_type", creditCardType.toString());
        getView().getAnalytics().logEvent("reservation_started", bundle);
    }

    /**
     * Logs "reservation_cancelled". The clean and undamaged values are included only when an
     * object state was available, so the event may carry an empty bundle.
     */
    protected void logReservationCancelled(boolean isObjStateAvailable, boolean objIsClean, boolean objIsUndamaged) {
        Bundle bundle = new Bundle();
        if (isObjStateAvailable) {
            bundle.putString("is_clean", objIsClean ? "tak" : "nie");
            bundle.putString("is_undamaged", objIsUndamaged ? "tak" : "nie");
        }
        getView().getAnalytics().logEvent("reservation_cancelled", bundle);
    }

    /**
     * Logs "rent_started" with three possible values for each condition: the two fixed strings, or
     * "null" when the condition is unknown.
     */
    protected void logRentStarted(Boolean objIsClean, Boolean objIsUndamaged) {
        Bundle bundle = new Bundle();
        bundle.putString("is_clean", objIsClean != null ? (objIsClean ? "tak" : "nie") : "null");
        bundle.putString("is_undamaged", objIsUndamaged != null ? (objIsUndamaged ? "tak" : "nie") : "null");
        getView().getAnalytics().logEvent("rent_started", bundle);
    }

    /**
     * The values are already in whole currency units, because callers divide the stored hundredths
     * by 100.0.
     */
    protected void logRentFinished(double totalUsageCostWithoutDiscount, double totalUsageCost) {
        Bundle bundle = new Bundle();
        bundle.putDouble("cost_without_discount", totalUsageCostWithoutDiscount);
        bundle.putDouble("cost_with_discount", totalUsageCost);
        getView().getAnalytics().logEvent("rent_finished", bundle);
    }

    /**
     * Offers to complete the data needed for a reservation or a payment. The positive choice asks
     * the engine which data is required and starts registration with that step mask and those
     * agreement types. listener receives the user's choice.
     */
    final void showReservationErrorDialog(final ReservationData reservation, final boolean silent, final boolean showCustomTitleBecauseOfOnlinePayment, final DialogCallback listener) {
        String title = getActivity().getString(showCustomTitleBecauseOfOnlinePayment ? StringIds.paymentDataRequiredMessage : StringIds.reservationDataRequiredMessage);
        DialogHelper.showChoice(getActivity(), title, getActivity().getString(StringIds.dataRequiredTitle), getActivity().getString(StringIds.completeDataLabel), getActivity().getString(StringIds.secondaryLabel), new DialogCallback() {

            @Override
            public void onPositive() {
                getView().showProgress();
                // A fresh progress is shown for this lookup and hidden in its onComplete.
                SelneRiaEngine.getRequiredData(reservation, new ResultCallback<GetRequiredDataResponse>() {

                    @Override
                    public void onSuccess(GetRequiredDataResponse data) {
                        if (getView() == null) return;
                        // The required data type is turned into a registration step mask, which
                        // also selects the email-only message.
                        int registerData = RegistrationActivity.RegistrationStep.toStepMask(data.RequiredDataType);
                        RegistrationActivity.startRegistration(getActivity(), RegistrationUserData.from(data.SelneRiaUserData, Boolean.TRUE, Boolean.FALSE), 601, registerData, Agreement.AgreementType.fromIntArray(data.RequiredAgreementTypes), BaseApplication.getInstance2().getEmailOnlyMessage(registerData), null);
                    }

                    @Override
                    public void onError(int error) {
                        // With silent set, a failed lookup is not shown to the user.
                        if (!silent) onRequestError(error);
                    }

                    @Override
                    public void onComplete() {
                        getView().hideProgress();
                    }
                });
                // listener.onPositive runs as soon as the lookup starts, not after it finishes.
                if (listener != null) listener.onPositive();
            }

            @Override
            public void onNegative() {
                if (listener != null) listener.onNegative();
            }
        });
    }

    /**
     * Loads the object's agreements in the device language and shows a terms dialog that cannot be
     * cancelled. After the user accepts, it sends the accepted ids and then runs callback, which
     * callers use to retry the blocked operation.
     */
    final void fetchAgreements(final int objId, final ArrayList<Agreement.AgreementType> types, final ResultCallback2<Void> callback) {
        getView().showProgress("agreements_action");
        SelneRiaEngine.getAgreementsDataForObj(objId, Locale.getDefault().getLanguage(), new ResultCallback<AgreementsData>() {

            @Override
            public void onSuccess(AgreementsData data) {
                if (getActivity().isFinishing()) return;
                final TermsOfUseDialog dialog = TermsOfUseDialog.newInstance();
                dialog.setTitleResId(StringIds.termsOfUseTitle);
                // The object must be present in SessionManager, because its CompanyId is read
                // without a null check. A brand subtitle is added only when that company differs
                // from the user's company.
                ClientObjDataExtended obj = SessionManager.getInstance().getObj(objId);
                if (obj.CompanyId != SessionManager.getInstance().getUserData().CompanyId)
                    dialog.setHeaderText(getActivity().getString(StringIds.brandTermsSubtitle, SessionManager.getInstance().getObj(objId).BrandCompanyName));
                dialog.setCancelable(false);
                // The requested agreement types are passed for both type parameters of the dialog.
                dialog.setTermsData(null, data, types, types);
                dialog.setListener(new BaseDialogFragment.Listener() {
                    @Override
                    public void onPositive(BaseDialogFragment fragment) {
                        getView().showProgress("agreements_action");
                        // The accepted ids and the agreements version come from the dialog, so
                        // this must run after the user's choice.
                        SelneRiaEngine.acceptAgreementsForObj(dialog.getAgreementsVersion(), objId, dialog.getAcceptedAgreementIds(), new ResultCallback<Void>() {

                            @Override
                            public void onSuccess(Void data) {
                                // With a callback, the retry runs. Without one, only a short toast
                                // confirms the acceptance.
                                if (callback != null) callback.onSuccess(data);
                                else Toast.makeText(getActivity(), StringIds.agreementsAcceptedMessage, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(int error) {
                                onRequestError(error);
                            }

                            @Override
                            public void onComplete() {
                                getView().hideProgress("agreements_action");
                            }
                        });
                    }

                    // Declining or the neutral button ends the flow. The blocked operation is
                    // never retried and its caller gets no error.
                    @Override
                    public void onNegative(BaseDialogFragment fragment) {}

                    @Override
                    public void onNeutral(BaseDialogFragment fragment) {}
                });
                dialog.showDialog(getActivity().getSupportFragmentManager(), "TermsOfUseDialogFragment");
            }

            @Override
            public void onError(int error) {
                onRequestError(error);
            }

            @Override
            public void onComplete() {
                getView().hideProgress("agreements_action");
            }
        });
    }

    /**
     * Records the start time through the notifier only when the call is silent. Otherwise nothing
     * happens.
     */
    protected final void recordStopUsage(ClientObjDataExtended extendedObj, RentData rentData, boolean isSilentRecording) {
        if (isSilentRecording) {
            BaseApplication.getInstance2().getNotifier().startRent(rentData, null, new DateTime());
        }
    }

    /**
     * Opens the starter lock through VehicleCommands and then shows the confirmation text. The
     * callback gets the same rentData only when the user confirms. With confirmOnly set,
     * confirming also records the rent locally.
     */
    final void runLocksAction(final ClientObjDataExtended extended, final RentData rentData, final boolean confirmOnly, final SuccessCallback<RentData> callback) {
        getView().showProgress("LOCKS_ACTION");
        VehicleCommands.openStarterLock(getActivity(), getView().getRentStatusView(), rentData.ShipmentId, extended, null, true, true, false, new ResultCallback<Void>() {

            @Override
            public void onError(int error) {
                if (getActivity().isFinishing()) return;
                ErrorHelper.showError(getActivity(), error);
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onSuccess(Void data) {
                if (getActivity().isFinishing()) return;
                DialogHelper.showConfirmation(getActivity(), buildConfirmText(extended), extended.ObjName, getActivity().getString(StringIds.confirmLabel), new DialogCallback() {

                    @Override
                    public void onPositive() {
                        // recordStopUsage does nothing unless confirmOnly is true, so the online
                        // start path records nothing here.
                        recordStopUsage(extended, rentData, confirmOnly);
                        if (callback != null) callback.onSuccess(rentData);
                    }

                    @Override
                    public void onNegative() {}
                });
            }

            @Override
            public void onComplete() {
                getView().hideProgress("LOCKS_ACTION");
            }
        });
    }

    /**
     * Example: a range of 120 gives "<range label>: ~120 <unit>", with the label chosen by
     * isElectric. A range of zero or below gives an empty string.
     */
    private String rangeText(ClientObjDataExtended extended) {
        if (extended.RangeWithoutRefuel(true) > 0) return (extended.isElectric() ? getActivity().getString(StringIds.electricRangeLabel) : getActivity().getString(StringIds.fuelRangeLabel)) + ": ~" + extended.RangeWithoutRefuel(true) + " " + getActivity().getString(StringIds.distanceUnit);
        return "";
    }

    /**
     * Builds the confirmation text from the object details and range, plus an optional time-rate
     * note and an optional manual-locking note. Each optional note is highlighted in the theme
     * colour at 16 scaled units.
     */
    final Spannable buildConfirmText(ClientObjDataExtended extended) {
        String text = ClientObjTextHelper.getFormattedClientObjText(getActivity(), StringIds.objDetailsText, extended) + "\n\n" + rangeText(extended);
        String rateText = "";
        // The time-rate note appears only for a vehicle with no per-kilometre cost, with an hourly
        // or daily maximum cost above zero, and only when the application reports no-fee fuel info
        // for the object.
        if (extended.isVehicle() && extended.GroupUsageCostPerKilometer == 0.0 && (extended.GroupUsageCostPerHour > 0.0 || extended.GroupMaxDailyTimeCost > 0.0) && BaseApplication.getInstance2().hasNoFeeFuelInfoForObj(extended.ObjId)) {
            rateText = "\n\n" + getActivity().getString(extended.isElectric() ? StringIds.electricTimeRateInfo : StringIds.fuelTimeRateInfo);
        }
        String commands = "";
        // Vehicles that the app cannot lock get a note about manual locking.
        if (extended.isVehicle() && extended.canBeLockedUsingApplication() == false) {
            commands = "\n\n" + getActivity().getString(StringIds.manualLockingInfo);
        }
        SpannableString tmpText = new SpannableString(text + rateText + commands);
        // Offsets follow the concatenation order. With text of length 40, rateText of 30 and
        // commands of 20, the spans cover 40 to 70 and 70 to 90. An empty part gives start equal
        // to end, and no span is set for it.
        int start = text.length();
        int end = text.length() + rateText.length();
        if (start != end) {
            tmpText.setSpan(new ForegroundColorSpan(ThemeResources.getThemeData(getActivity(), AttrIds.highlightColor)), start, end, 0);
            // AbsoluteSizeSpan takes pixels by default, so 16 is multiplied by scaledDensity to
            // size the note like 16sp text.
            tmpText.setSpan(new AbsoluteSizeSpan((int) (getActivity().getResources().getDisplayMetrics().scaledDensity * 16.0F)), start, end, 0);
        }
        start = text.length() + rateText.length();
        end = text.length() + rateText.length() + commands.length();
        if (start != end) {
            tmpText.setSpan(new ForegroundColorSpan(ThemeResources.getThemeData(getActivity(), AttrIds.highlightColor)), start, end, 0);
            tmpText.setSpan(new AbsoluteSizeSpan((int) (getActivity().getResources().getDisplayMetrics().scaledDensity * 16.0F)), start, end, 0);
        }
        return tmpText;
    }

    /**
     * Starts usage on the server for the rent's shipment. Objects without remote locks then show
     * the confirmation text. Other objects open the starter lock through runLocksAction, passing
     * the new rent.
     */
    protected void startUsage(final ClientObjDataExtended extended, final RentData rentData, final ObjStateData objState, final CompletionCallback<RentData> completion) {
        getView().showProgress("USAGE_ACTION");
        SelneRiaEngine.startUsage(rentData.ShipmentId, objState, true, null, new ResultCallback<RentData>() {

            @Override
            public void onError(int error) {
                // Payment errors retry after the agreements are accepted. Other errors are only
                // shown, and completion is not called with an error.
                if (ErrorHelper.isPaymentError(error)) {
                    fetchAgreements(extended.ObjId, agreementTypesFor(error), new ResultCallback2<Void>() {
                        @Override
                        public void onSuccess(Void o) {
                            startUsage(extended, rentData, objState, completion);
                        }
                    });
                } else ErrorHelper.showError(getActivity(), error);
            }

            @Override
            public void onSuccess(final RentData data) {
                // Callers receive onComplete before onSuccess, which arrives only after the user
                // confirms.
                if (completion != null) completion.onComplete();
                // Conditions are logged as clean and undamaged unless the dirty or damaged entry
                // exists and is Checked. With no object state, both values are unknown.
                if (objState == null) logRentStarted(null, null);
                else logRentStarted(!(objState.getConditionState(ShipmentActionTypes.ObjDirty.getValue()) != null && objState.getConditionState(ShipmentActionTypes.ObjDirty.getValue()).Checked), !(objState.getConditionState(ShipmentActionTypes.ObjDamaged.getValue()) != null && objState.getConditionState(ShipmentActionTypes.ObjDamaged.getValue()).Checked));
                if (getActivity().isFinishing()) return;
                // The returned rent, not the one passed in, goes to completion or runLocksAction.
                if (ObjCapabilities.hasNoRemoteLocks(extended)) {
                    DialogHelper.showConfirmation(getActivity(), buildConfirmText(extended), extended.ObjName, getActivity().getString(StringIds.confirmLabel), new DialogCallback() {

                        @Override
                        public void onPositive() {
                            if (completion != null) completion.onSuccess(data);
                        }

                        @Override
                        public void onNegative() {}
                    });
                } else runLocksAction(extended, data, false, completion);
            }

            @Override
            public void onComplete() {
                getView().hideProgress("USAGE_ACTION");
            }
        });
    }

    /**
     * Offline confirmation of usage. Objects without remote locks are confirmed and recorded
     * directly. Others open the starter lock with confirmOnly true, which also records on confirm.
     */
    protected void lockAfterConfirm(final ClientObjDataExtended objData, final RentData rentData, final SuccessCallback<RentData> callback) {
        if (ObjCapabilities.hasNoRemoteLocks(objData)) {
            DialogHelper.showConfirmation(getActivity(), buildConfirmText(objData), objData.ObjName, getActivity().getString(StringIds.confirmLabel), new DialogCallback() {

                @Override
                public void onPositive() {
                    recordStopUsage(objData, rentData, true);
                    if (callback != null) callback.onSuccess(rentData);
                }

                @Override
                public void onNegative() {}
            });
        } else runLocksAction(objData, rentData, true, callback);
    }

    /**
     * Maps payment error codes to the agreement types that fetchAgreements should ask for. -152
     * asks for both Company and Privte, -151 for Company, -150 for Privte and -36 for General.
     */
    final ArrayList<Agreement.AgreementType> agreementTypesFor(int errorCode) {
        switch(errorCode) {
            case -152:
                // Built with an anonymous subclass initializer, so the list keeps insertion order:
                // Company first, then Privte.
                return new ArrayList<Agreement.AgreementType>() {

                    {
                        add(Agreement.AgreementType.Company);
                        add(Agreement.AgreementType.Privte);
                    }
                };
            case -151:
                return Agreement.AgreementType.getAsList(Agreement.AgreementType.Company);
            case -150:
                return Agreement.AgreementType.getAsList(Agreement.AgreementType.Privte);
            case -36:
                return Agreement.AgreementType.getAsList(Agreement.AgreementType.General);
            // Any other code returns null, and that null is what fetchAgreements then receives as
            // the types.
            default:
                return null;
        }
    }

    /**
     * False when there is no status view. Otherwise true while the object's beacon is in range or
     * its input state came over Bluetooth.
     */
    public boolean hasBlockingState(RentData rentData) {
        return getView().getRentStatusView() != null && (getView().getRentStatusView().isSensorActive(rentData.ObjId) || getView().getRentStatusView().isInputActive(rentData.ObjId));
    }

    /**
     * Declares no members of its own. getView casts the stored view to this type.
     */
    public interface RentFlowPresenter extends ControllerView {
    }

    /**
     * The constructor accepts only a RentFlowPresenter and passes it to the superclass. The cast
     * relies on the superclass returning that same object.
     */
    @Override
    protected RentFlowPresenter getView() {
        return (RentFlowPresenter) super.getView();
    }
}
