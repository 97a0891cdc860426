/*
 * Tracks rent, reservation, payment, parking, service order and object input state data held in a
 * lazily created SelneRiaViewModel, and pushes each update to the ControllerView. Subclass flag
 * methods choose which data service classes go into the services list and which LiveData observers
 * startObserving attaches. The view model factory gets that list when the view model is first
 * created for the activity. onResume starts all services and registers the local broadcast
 * receivers; onPause stops them, unregisters the receivers and empties the cached input state
 * lists. Input state updates are compared with those caches and written to SelneRiaRepository only
 * when they differ.
 */
package app.rental.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

import app.base3.BaseActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.ErrorData;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.services.BaseDataService;
import pl.cysavo.pda.android.alttaxishared.services.MoneyBoxService;
import pl.cysavo.pda.android.alttaxishared.services.ObjInputStateDataService;
import pl.cysavo.pda.android.alttaxishared.services.ParkingDataService;
import pl.cysavo.pda.android.alttaxishared.services.PaymentStatusService;
import pl.cysavo.pda.android.alttaxishared.services.RentDataService;
import pl.cysavo.pda.android.alttaxishared.services.ReservationListService;
import pl.cysavo.pda.android.alttaxishared.services.ServiceOrderService;
import pl.cysavo.pda.android.shared.data.ApiInputStateData;
import pl.cysavo.pda.android.shared.data.BTInputStateData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;

import app.selneria.viewmodel.SelneRiaViewModel;
import app.selneria.viewmodel.SelneRiaViewModelFactory;
import app.async2.DelayedRunner;
import app.base2.BaseApplication;
import app.beacons.SessionManager;
import app.coffee.SelneRiaRepository;

public
abstract class RentStateController extends BaseController {
    @NonNull
    private final BaseActivity activity2;
    /**
     * Delay in milliseconds between runWhenReady checks while rent data is still missing.
     */
    private final long retryDelaYM = 500;
    @NonNull
    private final List<Class<? extends BaseDataService>> services = new ArrayList<>();
    /**
     * True until payment data first reports online. While it is true, each online change toggles
     * the payment progress notice; after that, changes are ignored.
     */
    private boolean awaitingPaymentData = true;
    /**
     * Same role as awaitingPaymentData for promo definition data, except that startObserving does
     * not reset it.
     */
    private boolean awaitingPromoData = true;
    /**
     * Resolved on the first getValue, so the ViewModelProvider lookup waits until something reads
     * view model data.
     */
    @NonNull
    private final Lazy<SelneRiaViewModel> viewModel;
    /**
     * Registered for RENT_ACTION in onResume only when a push token exists and isCloseOnSuccess
     * holds; onPause checks the same conditions before unregistering.
     */
    private final BroadcastReceiver actionReceiver;
    /**
     * Registered for RENT_INFO under the push token check and isCodeRequired, and unregistered in
     * onPause under the same checks.
     */
    private final BroadcastReceiver infoReceiver;

    /**
     * Last input state lists sent to the repository, kept so that repeated identical updates are
     * skipped.
     */
    private
    List<? extends ApiInputStateData> objInputStates = CollectionsKt.emptyList(),
            otherInputStates = CollectionsKt.emptyList();
    private
    List<? extends BTInputStateData> btInputStates = CollectionsKt.emptyList();

    public
    RentStateController(@NonNull BaseTaxiActivity a, @NonNull ControllerView v) {
        super(a, v);
        activity2 = a;
        // ViewModelProvider returns the view model already scoped to the activity when one exists,
        // so the factory and its services list matter only for the first creation.
        viewModel = LazyKt.lazy(() -> new ViewModelProvider(
                activity2,
                new SelneRiaViewModelFactory(services)
        ).get(SelneRiaViewModel.class));
        actionReceiver = new ActionReceiver(v);

        infoReceiver = new BroadcastReceiver() {
            @Override
            public
            void onReceive(final Context context, final Intent intent) {
                String message = intent.getStringExtra("info");
                String action = intent.getStringExtra("ANDROID_INTENT_ACTION");
                // An extension offer needs both the reservationIsFinishing info and the
                // extend_reservation action. Every rent that can be extended gets its own showRent
                // call.
                if (Intrinsics.areEqual(message, "reservationIsFinishing") && action != null && Intrinsics.areEqual(action, "pl.cysavo.pda.android.alttaxishared.extend_reservation")) {
                    RentDataList rents = getRentData();
                    if (rents != null) {
                        for (RentData rent : rents) {
                            if (rent.canBeExtended())
                                v.showRent(rent);
                        }
                    }
                } else if (Intrinsics.areEqual(message, "objLowRange")) {
                    // A missing objId extra becomes -1, and the broadcast is skipped when the
                    // session has no such object. A missing objRange extra defaults to 1.
                    ClientObjDataExtended obj = SessionManager.getInstance().getObj(intent.getIntExtra("objId", -1));
                    if (obj != null)
                        v.showObjState(obj, intent.getIntExtra("objRange", 1));
                }
            }
        };
    }

    /**
     * Shows progress while offline only until the first online report. For example, false, true,
     * false gives a notice, then a warning, then no call, because awaitingPaymentData is false by
     * the third value.
     */
    private static
    void onPaymentOnlineChanged(RentStateController c, Boolean online) {
        if (c.awaitingPaymentData)
            c.setProgress(!online, "payment_data_progress");
        if (online)
            c.awaitingPaymentData = false;
    }

    private static
    void onPromoOnlineChanged(RentStateController c, Boolean online) {
        if (c.awaitingPromoData)
            c.setProgress(!online, "promo_definition_data_progress");
        if (online)
            c.awaitingPromoData = false;
    }

    /**
     * Lists of different sizes count as changed. Equal sizes are compared with minus, which keeps
     * the elements of listA that are absent from listB, so order is ignored: [a,b] against [b,a]
     * counts as unchanged.
     */
    private
    <T> boolean hasListChanged(@NonNull List<? extends T> listA, @NonNull List<? extends T> listB) {
        int a = listA.size(), b = listB.size();
        if (a != b)
            return true;
        return !CollectionsKt.minus(listA, listB).isEmpty();
    }

    /**
     * Callers pass the negated online flag, so the tag shows as a notice while loading and as a
     * warning once online.
     */
    private
    void setProgress(boolean visible, String tag) {
        if (visible)
            getView().showNotice(tag);
        else getView().showWarning(tag);
    }

    /**
     * Returns null when the session has no object for the order's objId. Otherwise it wraps the
     * order with that object and the given rent, which may be null.
     */
    private
    ClientServiceOrder buildClientOrder(ServiceOrder serviceOrder, @Nullable RentData rentData) {
        @Nullable ClientServiceOrder result = null;
        if (SessionManager.getInstance().getObj(serviceOrder.getObjId()) != null) {
            result = new ClientServiceOrder(serviceOrder,
                    SessionManager.getInstance().getObj(serviceOrder.getObjId()));
            result.setCurrentRentForObj(rentData);
        }
        return result;
    }

    /**
     * Pairs each order with the first loaded rent on the same object whose reservation is
     * consumed. Orders whose object is missing from the session become null entries in the list
     * passed to the view.
     */
    private static
    void onServiceOrdersLoaded(RentStateController c,
                               ServiceOrderList o) {
        ControllerView view = c.getView();
        // Initial capacity is the order count, or 10 when o is not a Collection.
        Collection<ClientServiceOrder> orders = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(o, 10));
        for (ServiceOrder it : o) {
            RentDataList rents = c.getRentData();
            RentData rentData = null;
            if (rents != null) {
                for (RentData rent : rents) {
                    if (it.getObjId() == rent.ObjId && rent.isReservationConsumed()) {
                        rentData = rent;
                        break;
                    }
                }
            }
            orders.add(c.buildClientOrder(it, rentData));
        }
        view.showServiceOrders(new ClientServiceOrderList(CollectionsKt.toList(orders)));
    }

    /**
     * False while rent data is not loaded; true only for a loaded, empty list, unlike isNoRent,
     * which is also true on null.
     */
    public
    boolean hasNoRents() {
        @Nullable RentDataList list = getRentData();
        return list != null && list.size() == 0;
    }

    /**
     * True when loaded rent data holds a rent in active usage.
     */
    public
    boolean hasActiveRent() {
        @Nullable RentDataList list = getRentData();
        return list != null && list.isActiveUsage();
    }

    /**
     * runWhenReady polls on this before running its task.
     */
    public
    boolean hasRentData() {
        return getRentData() != null;
    }

    /**
     * Current value of the rents LiveData, which may be null. The methods here treat null as not
     * loaded.
     */
    public
    RentDataList getRentData() {
        return getViewModel().getCurrentRents().getValue();
    }

    @NonNull
    private
    SelneRiaViewModel getViewModel() {
        return viewModel.getValue();
    }

    /**
     * Read on demand only, because the observer attached to this LiveData in startObserving has an
     * empty body.
     */
    public
    DateTime getRentTime() {
        return getViewModel().getCurrentRentsLoadTime().getValue();
    }

    /**
     * Checks run in a fixed order and the first match wins. With no rent data at all, the result
     * is "No RentDataList", since isNoRent is true on null. Returns null when no state matches.
     */
    public
    String getRentStatusText(int objId) {
        if (isNoRent(objId)) {
            return "No RentDataList";
        }
        if (isObjReserved(objId)) {
            return "Obj reserved";
        }
        if (isReservationConsumed(objId)) {
            return "Reservation consumed";
        }
        if (isActiveUsage(objId)) {
            return "Active usage";
        }
        return null;
    }

    private static
    void onObjInputStatesLoaded(RentStateController c,
                                List<ObjInputStateData> stateData) {
        // The view gets a fresh ObjInputStateDataList copy rather than the LiveData's own list.
        ObjInputStateDataList result = new ObjInputStateDataList();
        result.addAll(stateData);
        Log.d("SelneRiaJetPack", "listener.onObjInputStateLoaded");
        c.getView().showObjInputStates(result);
    }

    /**
     * A null objId matches the first state in the list. Otherwise the first state with an equal
     * ObjId is returned, or null if none matches or nothing is loaded.
     */
    @Nullable
    public
    BTInputStateData findBtInputState(final Integer objId) {
        List<BTInputStateData> states = getViewModel().getBtInputStates().getValue();
        if (states != null) {
            for (BTInputStateData it : states) {
                if (objId == null || it.ObjId == objId)
                    return it;
            }
        }
        return null;
    }

    /**
     * Linear scan of the live value, without building the wrapper list that getObjInputState
     * creates.
     */
    public
    ObjInputStateData findObjInputState(final int objId) {
        List<ObjInputStateData> states = getViewModel().getObjInputStates().getValue();
        if (states != null) {
            for (ObjInputStateData it : states) {
                if (it.ObjId == objId)
                    return it;
            }
        }
        return null;
    }

    @Nullable
    public
    ObjInputStateData getObjInputState(int objId) {
        @Nullable ObjInputStateDataList list = getObjInputStateList();
        return list == null ? null : list.getForObj(objId);
    }

    /**
     * Same lookup as getObjInputState, through getObjInputStateList and getForObj.
     */
    @Nullable
    public
    ObjInputStateData getObjInputStateOrNull(int objId) {
        @Nullable ObjInputStateDataList list = getObjInputStateList();
        return list == null ? null : list.getForObj(objId);
    }

    /**
     * Builds a new wrapper around the current value on every call, so repeated lookups each copy
     * the list. Returns null when no value is set.
     */
    @Nullable
    public
    ObjInputStateDataList getObjInputStateList() {
        List<ObjInputStateData> list = getViewModel().getObjInputStates().getValue();
        return list != null ? new ObjInputStateDataList(list) : null;
    }

    // Splits the states into objects without a Bluetooth input state (first) and with one (second)
    private static
    void onInputStatesSplit(RentStateController c,
                            List<ApiInputStateData> it) {
        List<ApiInputStateData> first = new ArrayList<>();
        List<ApiInputStateData> second = new ArrayList<>();
        // When the view has no rent status view, every state goes to the first list.
        for (ApiInputStateData i : it) {
            (c.getView().getRentStatusView() == null ||
                    !c.getView().getRentStatusView().isInputActive(i.ObjId) ? first : second)
                    .add(i);
        }
        Pair<List<ApiInputStateData>,
                List<ApiInputStateData>> result = new Pair<>(first, second);
        // States for objects without a Bluetooth input state are converted and saved as a whole
        // list. Those with one only update their non-BT fields.
        if (c.hasListChanged(c.objInputStates, result.getFirst())) {
            c.objInputStates = result.getFirst();
            SelneRiaRepository repository = SelneRiaRepository.INSTANCE;
            // Each ApiInputStateData becomes one ObjInputStateData, in the same order.
            List<ObjInputStateData> states = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(result.getFirst(), 10));
            for (ApiInputStateData data : result.getFirst()) {
                states.add(new ObjInputStateData(data));
            }
            repository.saveObjInputStateData(new ObjInputStateDataList(states));
        }
        if (c.hasListChanged(c.otherInputStates, result.getSecond())) {
            c.otherInputStates = result.getSecond();
            SelneRiaRepository.INSTANCE.updateNonBTFieldsInObjInputStateData(result.getSecond());
        }
    }

    /**
     * BT states reach the repository only when they differ from the last batch; an identical
     * repeat is dropped.
     */
    private static
    void onBtInputStatesLoaded(RentStateController c,
                               List<BTInputStateData> it) {
        if (c.hasListChanged(c.btInputStates, it)) {
            c.btInputStates = it;
            SelneRiaRepository.INSTANCE.updateObjInputStateDataBy(it);
        }
    }

    /**
     * Counts as locked when a loaded input state reports locks not open. Otherwise it falls back
     * to the session object's isLock, which needs the object present in SessionManager.
     */
    public
    boolean isObjLocked(int objId) {
        boolean locks;
        if (getObjInputState(objId) != null && !getObjInputState(objId).LocksOpen) {
            locks = true;
        } else {
            locks = SessionManager.getInstance().getObj(objId).isLock();
        }
        return locks;
    }

    /**
     * True only when the input state reports locks open and the session object is not locked.
     * Without an input state it is false.
     */
    public
    boolean isUnlocked(int objId) {
        boolean unlocks;
        if (getObjInputState(objId) != null) {
            unlocks = getObjInputState(objId).LocksOpen &&
                    !SessionManager.getInstance().getObj(objId).isLock();
        } else {
            unlocks = false;
        }
        return unlocks;
    }

    /**
     * True only when StarterLock is set and the session object is not locked. Without an input
     * state it is false.
     */
    public
    boolean isStarterLocked(int objId) {
        boolean locked;
        if (getObjInputState(objId) != null) {
            locked = getObjInputState(objId).StarterLock &&
                    !SessionManager.getInstance().getObj(objId).isLock();
        } else {
            locked = false;
        }
        return locked;
    }

    public
    boolean isActiveUsage(final int objId) {
        @Nullable RentDataList data = getRentData();
        return data != null && data.isActiveUsageState(objId);
    }

    /**
     * Each per-object state check delegates to RentDataList. Only this one is true when rent data
     * is missing.
     */
    public
    boolean isNoRent(final int objId) {
        @Nullable RentDataList data = getRentData();
        return data == null || data.isNoRentState(objId);
    }

    public
    boolean isObjReserved(final int objId) {
        @Nullable RentDataList data = getRentData();
        return data != null && data.isObjReservedState(objId);
    }

    public
    boolean isReservationConsumed(final int objId) {
        RentDataList d = getRentData();
        return d != null && d.isReservationConsumedState(objId);
    }

    public
    ClientPaymentStatusData getPaymentStatus() {
        return getViewModel().getClientPaymentStatus().getValue();
    }

    public
    ReservationList getReservationList() {
        return getViewModel().getReservations().getValue();
    }

    public
    void startObserving() {
        // Resets only the payment flag, so its progress can show again after restarting
        // observation.
        awaitingPaymentData = true;
        // The view model factory reads this list only when the view model is first created for the
        // activity.
        services.clear();
        if (isMultiRent())
            services.add(ReservationListService.class);
        if (isGpsEnabled())
            services.add(PaymentStatusService.class);
        if (isStatusTracked())
            services.add(MoneyBoxService.class);
        if (isPaymentEnabled())
            services.add(ParkingDataService.class);
        if (isReturnAllowed(true))
            services.add(ServiceOrderService.class);
        if (isAutoRefresh())
            services.add(RentDataService.class);
        if (isRentOnly())
            services.add(ObjInputStateDataService.class);
        RentStateController c = this;
        BaseActivity a = activity2;
        // Observers are bound to the activity's lifecycle. They get updates only while it is
        // started and are removed when it is destroyed.
        getViewModel().getError().observe(a,
                it -> onError(c, it));
        if (isMultiRent()) {
            getViewModel().getReservations().observe(a,
                    it -> onReservationsLoaded(c, it));
            getViewModel().getReservationDataOnline().observe(a,
                    it -> onReservationLoadingChanged(c, it));
        }
        if (isGpsEnabled()) {
            getViewModel().getClientPaymentStatus().observe(a,
                    it -> onPaymentStatusLoaded(c, it));
            getViewModel().getPaymentStatusDataOnline().observe(a,
                    it -> onPaymentStatusLoadingChanged(c, it));
        }
        if (isReachEnabled()) {
            getViewModel().getClientPaymentData().observe(a,
                    it -> onPaymentsLoaded(c, it));
            getViewModel().getPaymentDataOnline().observe(a,
                    it -> onPaymentOnlineChanged(c, it));
        }
        if (isDetailsVisible()) {
            getViewModel().getPromoDepositDefinitions().observe(a,
                    it -> onPromoDefinitionsLoaded(c, it));
            getViewModel().getPromoDepositDefinitionDataOnline().observe(a,
                    it -> onPromoOnlineChanged(c, it));
        }
        if (isStatusTracked()) {
            getViewModel().getMultiMoneyBox().observe(a,
                    it -> onMoneyBoxLoaded(c, it));
            getViewModel().isMoneyBoxDataOnline().observe(a,
                    it -> onMoneyBoxLoadingChanged(c, it));
        }
        if (isPaymentEnabled())
            getViewModel().getParkingData().observe(a,
                    it -> onParkingLoaded(c, it));
        // Service order observers use two different flag values: isReturnAllowed(false) for the
        // orders and isReturnAllowed(true) for the loading state and ServiceOrderService.
        if (isReturnAllowed(false)) {
            getViewModel().getServiceOrders().observe(a,
                    it -> onServiceOrdersLoaded(c, it));
        }
        if (isReturnAllowed(true))
            getViewModel().getServiceOrdersOnline().observe(a,
                    it -> onServiceOrdersLoadingChanged(c, it));
        if (isAutoRefresh()) {
            getViewModel().getCurrentRents().observe(a,
                    it -> onRentDataLoaded(c, it));
            getViewModel().getCurrentRentsLoadTime().observe(a,
                    RentStateController::onRentTimeChanged);
            getViewModel().getCurrentRentsOnline().observe(a,
                    it -> onCurrentRentLoadingChanged(c, it));
        }
        // The three input state observers are attached regardless of flags, although
        // ObjInputStateDataService is added only when isRentOnly holds.
        getViewModel().getObjInputStates().observe(a,
                it -> onObjInputStatesLoaded(c, it));
        getViewModel().getApiInputStates().observe(a,
                it -> onInputStatesSplit(c, it));
        getViewModel().getBtInputStates().observe(a,
                it -> onBtInputStatesLoaded(c, it));
    }

    private static
    void onPromoDefinitionsLoaded(RentStateController c, PromoDepositDefinitionDataList list) {
        c.getView().showPromoDeposit(list);
    }

    private static
    void onMoneyBoxLoaded(RentStateController c, MultiMoneyBox box) {
        c.getView().showMoneyBox(box);
    }

    public
    void onPause() {
        // Emptying the cached input state lists below makes the first updates after resume count
        // as changed, so the repository is written again.
        getViewModel().stopAllServices();
        if (BaseApplication.getInstance2().hasPushToken()) {
            if (isCloseOnSuccess())
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
            if (isCodeRequired())
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(infoReceiver);
        }
        btInputStates = CollectionsKt.emptyList();
        objInputStates = CollectionsKt.emptyList();
        otherInputStates = CollectionsKt.emptyList();
    }

    public
    void onResume() {
        // RentDataService is asked to report an error on its next iteration only when auto refresh
        // is on.
        getViewModel().startAllServices();
        if (isAutoRefresh()) {
            RentDataService.ReportErrorOnNextIteration();
        }
        if (BaseApplication.getInstance2().hasPushToken()) {
            if (isCloseOnSuccess())
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver,
                        new IntentFilter("RENT_ACTION"));
            if (isCodeRequired())
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(infoReceiver,
                        new IntentFilter("RENT_INFO"));
        }
    }

    /**
     * Checks every retryDelaYM (500 ms) until rent data is loaded, then runs the task once. The
     * task is dropped if the activity is finishing by then; while data stays missing, the check
     * keeps reposting itself.
     */
    public
    void runWhenReady(final Runnable runnable) {
        RentStateController c = this;
        if (hasRentData()) {
            if (!getActivity().isFinishing())
                runnable.run();
        } else {
            // Retry in retryDelay ms
            DelayedRunner.postDelayedHandler(() -> retryRunnable(c, runnable),
                    retryDelaYM);
        }
    }

    /**
     * Lets the posted lambda call back into runWhenReady for another check.
     */
    private static
    void retryRunnable(RentStateController c, Runnable r) {
        c.runWhenReady(r);
    }

    private static
    void onPaymentStatusLoaded(RentStateController c, ClientPaymentStatusData s) {
        c.getView().showPaymentStatus(s);
    }

    /**
     * Like the other loading-change handlers, shows a notice while the flag is false and a warning
     * once it is true, on every change.
     */
    private static
    void onPaymentStatusLoadingChanged(RentStateController c, Boolean l) {
        c.setProgress(!l, "payment_status_data_progress");
    }

    private static
    void onPaymentsLoaded(RentStateController c, ClientPaymentDataList o) {
        c.getView().showPaymentData(o);
    }

    /**
     * Null values, such as an unset error, are ignored.
     */
    private static
    void onError(RentStateController c, ErrorData e) {
        if (e != null) {
            c.getView().onError(e.getErrorCode());
        }
    }

    private static
    void onMoneyBoxLoadingChanged(RentStateController c, Boolean l) {
        c.setProgress(!l, "money_box_data_progress");
    }

    private static
    void onParkingLoaded(RentStateController c, ParkingDataList o) {
        c.getView().showParking(o);
    }

    private static
    void onServiceOrdersLoadingChanged(RentStateController c, Boolean l) {
        c.setProgress(!l, "service_orders_progress");
    }

    /**
     * Observer with an empty body; the load time is read through getRentTime instead.
     */
    private static
    void onRentTimeChanged(DateTime t) {
    }

    /**
     * Every rent list update, including one that triggers auto refresh, is handed to processRents.
     */
    private static
    void onRentDataLoaded(RentStateController c, RentDataList list) {
        c.processRents(list);
    }

    private static
    void onCurrentRentLoadingChanged(RentStateController c, Boolean l) {
        c.setProgress(!l, "current_rent_data_progress");
    }

    private static
    void onReservationLoadingChanged(RentStateController c, Boolean l) {
        c.setProgress(!l, "reservation_data_progress");
    }

    private static
    void onReservationsLoaded(RentStateController c, ReservationList rl) {
        c.getView().showReservations(rl);
    }
}
