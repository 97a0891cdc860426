/*
 * Shared base for the rental screen controllers. It sends requests through SelneRiaEngine and
 * shows and hides progress on a ControllerView. Request errors go through one path that shows the
 * error and, when enabled, triggers a rent refresh. Subclasses change behaviour by overriding the
 * boolean flag methods, each of which returns false here. Rent lists pass through processRents,
 * which sets whether car control is enabled before handing the list to the view. The activity and
 * view are fixed at construction, while the selected object ids can be replaced at any time and
 * are sent with questionnaire requests.
 */
package app.rental.ui2;

import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;

import app.analytics.ComboRepository;
import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.errors.ErrorHelper;
import app.coffee.SelneRiaRepository;
import app.beacons.SessionManager;

import callbacks.ResultCallback;
import callbacks.SuccessListener;

import app.onlinedata.model.ObjEvent;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.FutureReservationActivateCodeResponse;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.services.ObjInputStateDataService;
import pl.cysavo.pda.android.alttaxishared.services.ParkingDataService;
import pl.cysavo.pda.android.alttaxishared.services.RentDataService;
import pl.cysavo.pda.android.shared.activities.BaseComboActivity;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;

public abstract class BaseController {

    /**
     * The hosting activity; request callbacks check isFinishing on it before touching the UI.
     */
    private FragmentActivity activity;
    private ControllerView view;
    /**
     * Taken from the application instance when the controller is created.
     */
    protected Logger logger = BaseApplication.getInstance().getLogger();

    public interface SuccessCallback<T> {
        void onSuccess(T result);

        void onError(int errorCode);
    }

    public interface CompletionCallback<T> extends SuccessCallback<T> {
        void onComplete();
    }

    /**
     * Has the same methods as SuccessCallback but is not related to it by type, so instances of
     * one cannot be passed where the other is expected.
     */
    public interface ErrorAwareCallback<T> {
        void onSuccess(T result);

        void onError(int errorCode);
    }

    /**
     * Implemented by the screen; controllers call it for progress, messages and loaded data.
     */
    public interface ControllerView {
        void showObjState(ClientObjData obj, int panelSts);

        void showObjInputStates(ObjInputStateDataList inputStatusList);

        void showWarning(String message);

        void onError(int errorCode);

        void showProgress();

        void hideProgress();

        void showNotice(String message);

        /**
         * Pairs with showProgress(String); activation uses this form with its own action name.
         */
        void hideProgress(String progressActionName);

        void showPaymentData(ClientPaymentDataList result);

        void showReservations(ReservationList result);

        void showPaymentStatus(ClientPaymentStatusData paymentStatusData);

        void showParking(ParkingDataList list);

        void showMoneyBox(MultiMoneyBox multiMoneyBox);

        void showServiceOrders(ClientServiceOrderList result);

        void showInfo(String message);

        void showRent(RentData rentData);

        void showProgress(String progressActionName);

        void showPromoDeposit(PromoDepositDefinitionDataList result);

        String getClientEmail();

        FirebaseAnalytics getAnalytics();

        /**
         * May return null; processRents checks for that before enabling or disabling the car.
         */
        BaseComboActivity.CarControlConnection getRentStatusView();

        void showErrorWithCode(int errorCode, String errorMessage);

        void showRents(RentDataList rents);
    }

    /**
     * Starts empty, not null. setSelectedObjIds can replace it with null, and loadQuestionnaire
     * then sends null ids.
     */
    protected ArrayList<String> selectedObjIds = new ArrayList<>();
    private HashMap<Class, Handler> handlers = null;

    public BaseController(BaseTaxiActivity activity, ControllerView view) {
        this.activity = activity;
        this.view = view;
        this.handlers = new HashMap<>();
    }

    /**
     * Shows the named progress, then sends the code and e-mail. ActivateCodeCallback hides that
     * progress on completion and acts on the returned status. This method is called again with a
     * new e-mail when the server reports a different address.
     */
    public void activateCode(final String code, final String email,
                             final ResultCallback<FutureReservationActivateCodeResponse> listener) {
        getView().showProgress("base_controller_activate_code_action_name");

        SelneRiaEngine.activateCode(code, email, new ActivateCodeCallback(this, listener, code));
    }


    /**
     * A missing rent or object is sent as id 0. Selected object ids are joined with ";", so ids
     * "12" and "40" become "12;40".
     */
    public void loadQuestionnaire(ClientObjData clientObjData, RentData rent, ObjStateQuestion.QuestionnaireModes mode, boolean showFieldsWithBeaconMessage,
                                  final SuccessListener<ObjStateQuestionList> callback) {
        getView().showProgress();

        SelneRiaEngine.getQuestionnaire(rent != null ? rent.ShipmentId : 0, clientObjData != null ? clientObjData.ObjId : 0,
                getSelectedObjIds() != null ? TextUtils.join(";", getSelectedObjIds()) : null, mode, true, new ResultCallback<ObjStateQuestionList>() {
                    @Override
                    public void onSuccess(ObjStateQuestionList result) {
                        // Callbacks that arrive after the activity starts finishing are ignored,
                        // including onComplete, so progress is not hidden on a finishing screen.
                        if (getActivity().isFinishing()) {
                            return;
                        }

                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (getActivity().isFinishing()) {
                            return;
                        }

                        // Errors go to the shared handler only; the caller's listener receives
                        // successful results alone.
                        onRequestError(errorCode);
                    }

                    @Override
                    public void onComplete() {
                        if (getActivity().isFinishing()) {
                            return;
                        }

                        getView().hideProgress();
                    }
                });
    }

    /**
     * Central error path for requests made by controllers.
     */
    protected void onRequestError(int errorCode) {
        // this error code requires the payment status to be reloaded
        if (errorCode == -145) {
            reloadPaymentStatus();
        }

        // The error is shown with retry enabled, so controllers with auto refresh reload rents
        // afterwards.
        reportError(errorCode, true);
    }

    /**
     * Shows the error for the code through ErrorHelper. A rent refresh with retry follows only
     * when retry is true and the subclass enables auto refresh.
     */
    protected void reportError(int errorCode, boolean retry) {
        ErrorHelper.showError(activity, errorCode);

        if (isAutoRefresh() && retry) {
            refreshRents(true);
        }
    }

    /**
     * With retry, the current rent data is marked as not loaded and the rent service is told to
     * report an error on its next pass before that pass is requested. Without retry, only the pass
     * is requested.
     */
    public void refreshRents(boolean retry) {
        if (retry) {
            ComboRepository.INSTANCE.markAsNotLoadedAsync(ObjEvent.DataType.CurrentRent);
            RentDataService.ReportErrorOnNextIteration();
        }
        RentDataService.RunIterationAsap();
    }

    /**
     * process rents
     *
     * @param rents rents to process.
     */
    public void processRents(RentDataList rents) {
        // A null or empty list skips the car-enable step but is still passed to showRents.
        if (rents != null && rents.size() > 0) {
            boolean objReserved = false;
            // Looks for any rent whose master object is known to the session and has a parking
            // beacon; the first match ends the search.
            for (RentData rent : rents) {
                if (SessionManager.getInstance().getObj(rent.MasterObjId) != null
                        && SessionManager.getInstance().getObj(rent.MasterObjId).IsAnyParkingBeaconDefined()) {
                    objReserved = true;
                    break;
                }
            }

            // Car control is switched off only when all four conditions hold at once; if any one
            // is false, carEnabled is true.
            if (getView().getRentStatusView() != null) {
                // For example, in demo mode with a valid session, active usage and a beacon
                // object, carEnabled is false and the view receives false.
                boolean carEnabled = !BaseApplication.getInstance2().isSessionValid() || !BaseApplication.getInstance2()
                        .isDemoMode() || !rents.isActiveUsage() || !objReserved;

                getView().getRentStatusView().setCarEnabled(carEnabled);
            }
        }

        // Called for every input, including null.
        getView().showRents(rents);
    }

    protected FragmentActivity getActivity() {
        return activity;
    }

    public ArrayList<String> getSelectedObjIds() {
        return selectedObjIds;
    }

    protected ControllerView getView() {
        return view;
    }

    /**
     * The caller's list is stored as given, and a null makes loadQuestionnaire send null ids.
     */
    public void setSelectedObjIds(ArrayList<String> selectedObjIds) {
        this.selectedObjIds = selectedObjIds;
    }

    /**
     * Requests an early pass of the input state service; no result comes back through this method.
     */
    protected void runObjInputIteration() {
        ObjInputStateDataService.RunIterationAsap();
    }

    public void refreshParkingData() {
        ParkingDataService.Companion.runIterationAsap();
    }

    /**
     * Fetches the payment status and saves it in the repository. Failures are only logged and no
     * error is shown, so this can run alongside the error that onRequestError shows.
     */
    public void reloadPaymentStatus() {
        SelneRiaEngine.getClientPaymentStatus(new ResultCallback<ClientPaymentStatusData>() {
            @Override
            public void onSuccess(ClientPaymentStatusData result) {
                SelneRiaRepository.INSTANCE.savePaymentStatus(result);
            }

            @Override
            public void onError(int errorCode) {
                logger.info("Error in reloadPaymentStatusData, error code: " + errorCode);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Saves a status the caller already holds, without sending a request.
     */
    protected void applyPaymentStatus(ClientPaymentStatusData paymentStatusData) {
        SelneRiaRepository.INSTANCE.savePaymentStatus(paymentStatusData);
    }

    /**
     * Default flags: each returns false here, and subclasses such as RentTrackingController
     * override the ones they need.
     */
    protected boolean isCloseOnSuccess() {
        return false;
    }

    protected boolean isAutoRefresh() {
        return false;
    }

    protected boolean isCodeRequired() {
        return false;
    }

    protected boolean isStatusTracked() { return false; };

    protected boolean isBeaconAllowed() {
        return false;
    }

    protected boolean isRentOnly() {
        return false;
    }

    protected boolean isPaymentEnabled() {
        return false;
    }

    protected boolean isReachEnabled() {
        return false;
    }

    protected boolean isGpsEnabled() {
        return false;
    }

    protected boolean isDetailsVisible() {
        return false;
    }

    protected boolean isMultiRent() {
        return false;
    }

    /**
     * The showError argument is not read by this default.
     */
    protected boolean isReturnAllowed(boolean showError) {
        return false;
    }

    /**
     * Callback pair for loading one rent; RentListCallback has the same shape for a list.
     */
    public interface RentCallback {
        void onLoaded(RentData rent);

        void onError(int errorCode);
    }

    public interface RentListCallback {
        void onLoaded(RentDataList rents);

        void onError(int errorCode);
    }
}
