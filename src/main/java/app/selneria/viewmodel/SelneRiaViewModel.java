/*
 * Gathers many repository streams into one ViewModel; each stream is built by its provider
 * function only when its getter is first read, then kept by a Kotlin Lazy holder for the
 * ViewModel's life. Most streams come straight from the repository singletons, while the
 * current-rents stream also runs every emitted list through updateBeaconWarning, which posts to
 * beaconWarningVisible. Because that side effect sits inside a Transformations.map, the beacon
 * flag updates only while something observes getCurrentRents. The service classes given at
 * construction are what startAllServices and stopAllServices start and stop through
 * ServiceStarter.
 */
package app.selneria.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import app.base2.BaseApplication;
import app.coffee.SelneRiaRepository;
import app.beacons.SessionManager;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.ErrorData;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentReservationBase;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.services.BaseDataService;
import pl.cysavo.pda.android.shared.data.ApiInputStateData;
import pl.cysavo.pda.android.shared.data.BTInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.tools.services.ServiceStarter;

public final class SelneRiaViewModel extends ViewModel {
    /**
     * Each Lazy holds a LiveData created on its first getValue by the provider passed in the
     * constructor; Kotlin's default lazy is synchronized, so concurrent first reads still build
     * one instance.
     */
    private final Lazy reservations;
    private final Lazy reservationDataOnline;
    private final Lazy clientPaymentStatusData;
    private final Lazy paymentStatusDataOnline;
    private final Lazy clientPaymentData;
    private final Lazy paymentDataOnline;
    private final Lazy promoDepositDefinitions;
    private final Lazy promoDepositDefinitionDataOnline;
    private final Lazy multiMoneyBox;
    private final Lazy moneyBoxDataOnline;
    private final Lazy serviceOrders;
    private final Lazy serviceOrdersOnline;
    private final Lazy parkingData;
    private final Lazy currentRents;
    private final Lazy currentRentsLoadTime;
    private final Lazy objInputStates;
    private final Lazy apiInputStates;
    private final Lazy btInputStates;
    private final Lazy currentRentsOnline;
    private final Lazy error;
    /**
     * Written only by updateBeaconWarning through postValue, so it may be set from a background
     * thread, with the value reaching observers on the main thread.
     */
    private final MutableLiveData<Boolean> beaconWarningVisible;
    /**
     * May be null, in which case starting and stopping services does nothing.
     */
    private List<? extends Class<? extends BaseDataService>> serviceClasses;

    /**
     * Only wires up the lazy holders: no provider runs and no repository is touched until a getter
     * is called. The list is stored by reference.
     */
    public SelneRiaViewModel(List<? extends Class<? extends BaseDataService>> list) {
        this.serviceClasses = list;
        Log.i("SelneRiaViewModel", "constructor");
        this.reservations = LazyKt.lazy(ReservationListProvider.INSTANCE);
        this.reservationDataOnline = LazyKt.lazy(ReservationOnlineProvider.INSTANCE);
        this.clientPaymentStatusData = LazyKt.lazy(ClientPaymentStatusProvider.INSTANCE);
        this.paymentStatusDataOnline = LazyKt.lazy(PaymentStatusOnlineProvider.INSTANCE);
        this.clientPaymentData = LazyKt.lazy(ClientPaymentDataProvider.INSTANCE);
        this.paymentDataOnline = LazyKt.lazy(PaymentDataOnlineProvider.INSTANCE);
        this.promoDepositDefinitions = LazyKt.lazy(PromoDepositDefinitionProvider.INSTANCE);
        this.promoDepositDefinitionDataOnline = LazyKt.lazy(PromoDepositDefinitionOnlineProvider.INSTANCE);
        this.multiMoneyBox = LazyKt.lazy(MultiMoneyBoxProvider.INSTANCE);
        this.moneyBoxDataOnline = LazyKt.lazy(MoneyBoxOnlineProvider.INSTANCE);
        this.serviceOrders = LazyKt.lazy(ServiceOrderListProvider.INSTANCE);
        this.serviceOrdersOnline = LazyKt.lazy(ServiceOrderOnlineProvider.INSTANCE);
        this.parkingData = LazyKt.lazy(ParkingDataProvider.INSTANCE);
        // Unlike the shared singleton providers, this local class captures the enclosing
        // ViewModel, which it needs to send each emitted list to the beacon check.
        final class CurrentRentsSource extends Lambda<LiveData<RentDataList>> implements Function0<LiveData<RentDataList>> {

            @Override
            public final LiveData<RentDataList> invoke() {
                LiveData<RentDataList> currentRentDataListLive = SelneRiaRepository.INSTANCE.getCurrentRentDataListLive();
                final SelneRiaViewModel selneRiaViewModel = SelneRiaViewModel.this;
                // The mapping returns the list unchanged; its only job is the beacon side effect,
                // which runs only while the mapped LiveData has an active observer.
                return Transformations.map(currentRentDataListLive, rentDataList -> notifyRentsChanged(selneRiaViewModel, rentDataList));
            }

            private static final RentDataList notifyRentsChanged(SelneRiaViewModel selneRiaViewModel, RentDataList rentDataList) {
                onRentsChanged(selneRiaViewModel, rentDataList);
                return rentDataList;
            }

            CurrentRentsSource() {
                super(0);
            }
        }

        this.currentRents = LazyKt.lazy(new CurrentRentsSource());
        this.currentRentsLoadTime = LazyKt.lazy(CurrentRentLoadTimeProvider.INSTANCE);
        this.objInputStates = LazyKt.lazy(ObjInputStatesProvider.INSTANCE);
        this.apiInputStates = LazyKt.lazy(ApiInputStatesProvider.INSTANCE);
        this.btInputStates = LazyKt.lazy(BtInputStatesProvider.INSTANCE);
        this.currentRentsOnline = LazyKt.lazy(CurrentRentOnlineProvider.INSTANCE);
        this.error = LazyKt.lazy(ErrorProvider.INSTANCE);
        // Starts at false so observers get a definite value before any rents list arrives.
        this.beaconWarningVisible = new MutableLiveData<>(Boolean.FALSE);
    }

    /**
     * Starts each configured service class on the application instance; a given map supplies the
     * start callback looked up by class, and a class absent from the map gets a null callback.
     */
    private final void startServices(HashMap<Class<? extends BaseDataService>, ServiceStarter.ServiceStartCallback> hashMap) {
        List<? extends Class<? extends BaseDataService>> classes = this.serviceClasses;
        if (classes != null) {
            for (Class<? extends BaseDataService> cls : classes) {
                BaseApplication application = BaseApplication.getInstance2();
                ServiceStarter.start(application, cls, null, hashMap == null ? null : hashMap.get(cls));
            }
        }
    }

    /**
     * Stops the configured classes in list order; a null list is a no-op.
     */
    private final void stopServices() {
        List<? extends Class<? extends BaseDataService>> classes = this.serviceClasses;
        if (classes != null) {
            for (Class<? extends BaseDataService> cls : classes) {
                BaseApplication application = BaseApplication.getInstance2();
                ServiceStarter.stop(application, cls);
            }
        }
    }

    // The warning is shown only for an active usage in which at least one rented object has a parking beacon.
    private final void updateBeaconWarning(RentDataList rentDataList) {
        // An empty list returns without posting, so the flag keeps its previous value: if it was
        // true and the rents list becomes empty, it stays true.
        if (rentDataList.size() > 0) {
            boolean z = false;
            if (!rentDataList.isEmpty()) {
                Iterator<RentData> it = rentDataList.iterator();
                while (true) {
                    if (it.hasNext()) {
                        RentReservationBase rentReservationBase = it.next();
                        // A rent matches when SessionManager knows its MasterObjId and that object
                        // defines a parking beacon; the loop stops at the first match.
                        if ((SessionManager.getInstance().getObj(rentReservationBase.MasterObjId) == null || !SessionManager.getInstance().getObj(rentReservationBase.MasterObjId).IsAnyParkingBeaconDefined()) ? false : true) {
                            z = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            // All four conditions must hold. For example, with beacon support and the warning both
            // enabled and the list in active usage, two rents whose objects lack beacons post
            // false.
            this.beaconWarningVisible.postValue(BaseApplication.getInstance2().isBeaconSupportEnabled() && BaseApplication.getInstance2().isBeaconWarningEnabled() && rentDataList.isActiveUsage() && z);
        }
    }

    /**
     * Each getter returns the LiveData built by the matching provider's invoke(), cast without a check
     * to the declared element type.
     */
    public final LiveData<RentDataList> getCurrentRents() {
        Object value = this.currentRents.getValue();
        return (LiveData) value;
    }

    /**
     * Handed out as read-only LiveData, so callers cannot set it; only updateBeaconWarning changes
     * it.
     */
    public final LiveData<Boolean> getBeaconWarningVisible() {
        return this.beaconWarningVisible;
    }

    public final LiveData<ErrorData> getError() {
        return (LiveData) this.error.getValue();
    }

    public final LiveData<Boolean> getPaymentDataOnline() {
        Object value = this.paymentDataOnline.getValue();
        return (LiveData) value;
    }

    public final LiveData<Boolean> getPaymentStatusDataOnline() {
        Object value = this.paymentStatusDataOnline.getValue();
        return (LiveData) value;
    }

    public final LiveData<Boolean> getPromoDepositDefinitionDataOnline() {
        Object value = this.promoDepositDefinitionDataOnline.getValue();
        return (LiveData) value;
    }

    public final LiveData<Boolean> getReservationDataOnline() {
        Object value = this.reservationDataOnline.getValue();
        return (LiveData) value;
    }

    public final LiveData<Boolean> getCurrentRentsOnline() {
        Object value = this.currentRentsOnline.getValue();
        return (LiveData) value;
    }

    public final LiveData<MultiMoneyBox> getMultiMoneyBox() {
        return (LiveData) this.multiMoneyBox.getValue();
    }

    public final LiveData<ParkingDataList> getParkingData() {
        return (LiveData) this.parkingData.getValue();
    }

    public final LiveData<DateTime> getCurrentRentsLoadTime() {
        Object value = this.currentRentsLoadTime.getValue();
        return (LiveData) value;
    }

    public final LiveData<ClientPaymentStatusData> getClientPaymentStatus() {
        return (LiveData) this.clientPaymentStatusData.getValue();
    }

    /**
     * Despite the is prefix, this returns the LiveData stream, not a current boolean.
     */
    public final LiveData<Boolean> isMoneyBoxDataOnline() {
        Object value = this.moneyBoxDataOnline.getValue();
        return (LiveData) value;
    }

    public final LiveData<Boolean> getServiceOrdersOnline() {
        Object value = this.serviceOrdersOnline.getValue();
        return (LiveData) value;
    }

    public final LiveData<ReservationList> getReservations() {
        return (LiveData) this.reservations.getValue();
    }

    public final LiveData<ServiceOrderList> getServiceOrders() {
        return (LiveData) this.serviceOrders.getValue();
    }

    public final LiveData<ClientPaymentDataList> getClientPaymentData() {
        return (LiveData) this.clientPaymentData.getValue();
    }

    public final LiveData<PromoDepositDefinitionDataList> getPromoDepositDefinitions() {
        return (LiveData) this.promoDepositDefinitions.getValue();
    }

    public final LiveData<List<ObjInputStateData>> getObjInputStates() {
        return (LiveData) this.objInputStates.getValue();
    }

    public final LiveData<List<ApiInputStateData>> getApiInputStates() {
        return (LiveData) this.apiInputStates.getValue();
    }

    public final LiveData<List<BTInputStateData>> getBtInputStates() {
        return (LiveData) this.btInputStates.getValue();
    }

    /**
     * Passes no callback map, so every service starts with a null callback.
     */
    public final void startAllServices() {
        startServices(null);
    }

    public final void stopAllServices() {
        stopServices();
    }

    /**
     * Entry point used by the current-rents mapping; it forwards the list to the given ViewModel's
     * private beacon check.
     */
    public static final void onRentsChanged(SelneRiaViewModel selneRiaViewModel, RentDataList rentDataList) {
        selneRiaViewModel.updateBeaconWarning(rentDataList);
    }
}
