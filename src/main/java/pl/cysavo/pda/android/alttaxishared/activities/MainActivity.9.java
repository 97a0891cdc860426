package pl.cysavo.pda.android.alttaxishared.activities;

import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.beacon.scan.CountdownTimer;
import app.beacon.scan.RouteProvider;
import callbacks.ResultCallback;
import checks.ObjBlockChecker;
import dialogs.DialogHelper;
import display.DensityUtils;
import app.errors.ErrorHelper;
import app.errors.VehicleCommands;
import geo.MapUtils;
import app.map2.MapController;
import pl.cysavo.map.GoogleMapFragment;
import pl.cysavo.map.data.KmlMapLayer;
import pl.cysavo.map.data.MapMarker;
import pl.cysavo.map.data.PolyShape;
import pl.cysavo.map.data.PolygonShape;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentReservationBase;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.RentedVehicleListView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.activities.BaseComboActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.icons.ObjMediaData;
import pl.cysavo.tools.network.NetworkHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.VehicleType;
import app.rental.ui2.BaseController;
import app.rental.ui2.RentTrackingController;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;

public class MainActivity extends NavigationDrawerActivity implements View.OnClickListener, MapController.MapEventListener, CountdownTimer.TickListener, NetworkHelper.OnlineStateListener, FinishRentView.Listener, SelectedObjView.OnSelectedObjActionListener, ObjTypeSelectionView.ObjTypeSelectionChangedListener, RentedRoomOfficeView.RentedRoomActionListener, ReservedBaseObjView.ActionListener, SelectedOrderView.OnOrderActionListener {
    private RentedVehicleListView rentedVehicleList;

    private FrameLayout bottomContainer;
    private MenuItem enableMenuItem;
    private ViewGroup contentContainer;
    private GoogleMapFragment mapFragment;
    private ProgressLayout progressLayout;
    private Snackbar snackbar2;
    private boolean isLoading = false;

    private RouteProvider activeDialog = null;
    private RentedRoomOfficeView rentedRoomView = null;
    private it.sephiroth.android.library.tooltip.e_2.f_2 tooltip = null;
    ObjTypeSelectionView objTypeSelectionView = null;
    private FinishRentView finishRentView = null;
    private ViewGroup bottomButtons = null;
    private MaterialButton actionButton = null;
    private TextView infoText = null;
    private ArrayList<KmlMapLayer> areaObjects = new ArrayList<>();
    boolean autoCenter = true;
    private Place selectedPlace = null;
    OrderFiltering orderFilter = new OrderFiltering();
    private ObjFiltering objFiltering = new ObjFiltering();
    private AreaCallback dumpZoneCallback = null;
    private AreaCallback forbiddenAreaCallback = null;
    /**
     * -1 means "no zoom remembered yet"; see moveCameraTo.
     */
    private float lastZoom = -1;
    Date lastRefreshDate = null;
    private ArrayList<Integer> pendingObjIds = new ArrayList<>();
    enum ViewMode {
        Obj,
        Order
    }
    private void checkPaymentRequired(final int objId) {
        SelneRiaEngine.getPaymentData(new ResultCallback<ClientPaymentDataList>() {
            @Override
            public void onSuccess(ClientPaymentDataList result) {
                // Results arrive asynchronously and may land after the activity started finishing;
                // no dialog is shown then.
                if (isFinishing()) {
                    return;
                }
                // Only prompts when no payment card exists and the same object is still selected,
                // since the selection may have changed while the request ran. It also requires
                // private rent with a private card allowed, or company rent with a company card
                // allowed; && binds tighter than ||, so each pair is tested as a unit.
                if (result.size() == 0 && selectedObj != null && selectedObj.ObjId == objId
                        && (BaseApplication.getInstance2().hasPrivateRentForObj(objId) && BaseApplication.getInstance2().canAddPrivateCardForObj(objId)
                        || BaseApplication.getInstance2().canRentAsCompanyForObj(objId) && BaseApplication.getInstance2().canAddCompanyCardForObj(objId))) {
                    showConfirmDialog(false, StringIds.add_payment_card, null);
                }
            }

            @Override
            public void onError(int errorResId) {
                navigateToStep(errorResId);
            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void openReportProblem(ClientObjData obj) {
        getRentController().openQuestionnaire(obj, null, ObjStateQuestion.QuestionnaireModes.ReportProblem, true, new ClientQuestionListCallback(this, obj));
    }
    private boolean isNotBlocked(ClientObjData obj) {
        return !ObjBlockChecker.isBlocked(obj);
    }
    /**
     * Continues after a rent was started for obj. It is bound to that rent and object, not to
     * whatever is selected when it completes.
     */
    private class RentStartCallback implements BaseController.SuccessCallback<Void> {
        private RentData rent;
        private ClientObjDataExtended obj;
        public RentStartCallback(ClientObjDataExtended o, RentData r) {
            rent = r; obj = o;
        }
        @Override
        public void onSuccess(Void value) {
            if (isFinishing()) {
                return;
            }
            // Goes through the start-rent questionnaire (request code 1) only when
            // allowsLanguageSwitch(true) holds and the rent is not a service order. Otherwise
            // usage is ended directly and the rent list is refreshed.
            if (BaseApplication.getInstance2().allowsLanguageSwitch(true) && !rent.isServiceOrder()) {
                ObjStateQuestionnaireActivity.startActivityWithRentData(MainActivity.this, StartRentActivity.class, 1, rent, obj, SessionManager.getInstance().getObj(rent.MasterObjId), true, null, false, false);
            } else {
                getRentController().endUsage(obj, rent, null, new BaseController.CompletionCallback<RentData>() {
                    @Override
                    public void onSuccess(RentData result) {
                        getRentController().refreshRents(true);
                    }

                    @Override
                    public void onError(int errorResId) {
                        if (isFinishing()) {
                            return;
                        }
                        navigateToStep(errorResId);
                    }

                    @Override
                    public void onFinished() {
                        if (isFinishing()) {
                            return;
                        }
                        getRentController().refreshRents(true);
                    }
                });
            }
        }
        @Override
        public void onError(int errorResId) {
            // The error is reported against the currently selected object, which may differ from
            // obj.
            ErrorHelper.showErrorForData(MainActivity.this, errorResId, selectedObj);
        }
    }
    final void moveCameraTo(LatLng pos) {
        // lastZoom is -1 until a zoom is recorded; any negative value falls back to the map's
        // current zoom.
        setCameraTarget(pos, lastZoom >= 0 ? lastZoom : activeTrip.getZoom());
    }
    private void selectNearestObj(final ArrayList<ClientObjDataExtended> objects, final LatLng pos, final boolean center) {
        // Without a reference position nothing is selected or cleared.
        if (pos == null) {
            return;
        }
        // Deferred until rents are loaded, because the ranking below depends on which objects have
        // a rent.
        runWhenRentReady(new Runnable() {
            public void run() {
                double currShortest = Double.MAX_VALUE;
                ClientObjDataExtended foundNearestObj = null;
                RentData foundNearestRent = null;
                for (ClientObjDataExtended obj : objects) {
                    // Objects without a position, unavailable ones and those rejected by the
                    // current filter are never candidates.
                    if (obj.getPosition() == null || !obj.isAvailable() || !matchesFilter(obj, objFiltering)) {
                        continue;
                    }
                    double distance = MapUtils.distance(pos, obj.getPosition());
                    // objects rented by the user win over others, then the nearest one
                    if (foundNearestObj != null
                            && (getRentController().getFirstRentForObj(foundNearestObj.ObjId) != null || getRentController().getFirstRentForObj(obj.ObjId) == null)
                            && (!(distance < currShortest) && (distance != currShortest || !obj.isAnyItem())
                                || getRentController().getFirstRentForObj(foundNearestObj.ObjId) != null && getRentController().getFirstRentForObj(obj.ObjId) == null)) {
                        continue;
                    }
                    foundNearestObj = obj;
                    currShortest = distance;
                }
                if (foundNearestObj != null) {
                    // When a rent state exists, the object's first rent is looked up; without one,
                    // no rent is passed.
                    selectObj(foundNearestObj, getRentController().getRentState() != null ? getRentController().getRentState().getFirstRentFor(foundNearestObj.ObjId, false) : foundNearestRent, false, center, true);
                } else {
                    // No candidate matched, so the selection is cleared while keeping the current
                    // rent.
                    selectObj(null, rentData, false, center, true);
                }
            }
        });
    }
    private void showPath(ArrayList<LatLng> pathPoints) {
        activeTrip.zoomToPoints(pathPoints, null);
    }
    @Override
    protected double getLatitude2() {
        // A place picked by the user overrides the device location for both coordinates.
        return selectedPlace != null ? selectedPlace.getLatLng().latitude : super.getLatitude2();
    }
    @Override
    protected double getLongitude2() {
        return selectedPlace != null ? selectedPlace.getLatLng().longitude : super.getLongitude2();
    }
    @Override
    public void onOrderAction(ClientServiceOrder order) {
        AbstractServiceOrderActivity.launch(this, StartServiceOrderActivity.class, 801, order, rentData);
    }
    @Override
    protected void clearCounters() {
        super.clearCounters();
    }
    @Override
    public void onInfoClick(RentData rentReservation) {
        StaggeredGridActivity.launch(this, rentReservation.ObjName, rentReservation.ObjId, ObjMediaData.MediaTypes.DirectionsPhoto, 1);
    }
    @Override
    public void onActionClick(RentData rentReservation) {
        onFinishClick(rentReservation, null);
    }
    @Override
    public void showServiceOrders(final ClientServiceOrderList list) {
        runWhenSessionReady(new MapController.LoadCallback() {
            @Override
            public void onFinished() {
                final ClientServiceOrderList displayedOrders = new ClientServiceOrderList();
                for (ClientServiceOrder o : list) {
                    RentReservationBase base = rentData;
                    // The order linked to the active rent is handed to the finish view even when
                    // the filter hides it on the map.
                    if (base != null && base.ServiceOrderId == o.getId()) {
                        finishRentView.setClientServiceOrder(o);
                    }
                    if (orderFilter.matches(o)) {
                        displayedOrders.add(o);
                    }
                }
                final ClientServiceOrderList ordersToHide = new ClientServiceOrderList();
                // Collects every order marker currently on the map; after removeAll below, only
                // those no longer displayed remain and are removed.
                for (MapMarker mapItem : activeTrip.getItems()) {
                    if (mapItem instanceof ClientServiceOrder) {
                        ordersToHide.add((ClientServiceOrder) mapItem);
                    }
                }
                ordersToHide.removeAll(displayedOrders);
                activeTrip.removeItems(ordersToHide, false);
                activeTrip.hideItems(displayedOrders, true);
            }
        });
    }
    @Override
    protected RentTrackingController createRentController() {
        return new RentTrackingController(this, this);
    }
    @Override
    protected boolean requiresLocation() {
        return true;
    }
    @Override
    public void onServiceOrderClick(ClientServiceOrder order) {
        AbstractServiceOrderActivity.launch(this, UpdateServiceOrderActivity.class, 803, order, rentData);
    }
    @Override
    public void onCustomButtonClicked() {
        BaseApplication.getInstance2().onAfterLogin(this);
    }
    @Override
    protected boolean isCarControlEnabled() {
        return BaseApplication.getInstance2().allowsBooking();
    }
    @Override
    public void onTick(double secondsRemainingRent) {
        updateRentProgress(rentData, secondsRemainingRent);
    }
    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }
    @Override
    protected boolean shouldShowFeedback() {
        return true;
    }
    @Override
    protected RentTrackingController getRentController() {
        return (RentTrackingController)super.getRentController();
    }
    @Override
    public void onCancelClicked() {
        cancelReservation(rentData);
    }
    @Override
    protected int getLayoutResId() {
        return LayoutIds.activity_main;
    }
    @Override
    protected int getMenuResId() {
        return MenuIds.menu_main;
    }
    @Override
    public void onLineClick(PolygonShape shape) {

    }
    @Override
    protected FrameLayout getLoadingParent() {
        return bottomContainer;
    }
    @Override
    public void onMapLongClick(LatLng latLng) {
    }
    @Override
    public void onSwipeActionConfirmed() {
        // Without a rent, shipment id 0 is sent.
        VehicleCommands.scooterBeepOn(this, getRentStatusView(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(StringIds.scooter_beep), null);
    }
    @Override
    protected boolean shouldHandleDeepLink() {
        return true;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }
    @Override
    public void showRents(final RentDataList list) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                onRentListChanged(list);
            }
        });
    }
    @Override
    protected ClientObjDataExtended getCurrentObject() {
        return selectedObj;
    }
    @Override
    protected boolean hasRecData() {
        return true;
    }
    @Override
    public BaseComboActivity.CarControlConnection getRentStatusView() {
        return carControl;
    }
    @Override
    public void onPolygonClick(PolyShape polygon) {
    }
    @Override
    public void onActionSelected(RentData rentData) {
        cancelReservation(rentData);
    }
    @Override
    protected void onUnlockRequested(final ClientObjDataExtended c) {
        getRentController().runWhenReady(new Runnable() {
            @Override
            public void run() {
                // Runs after the rent controller is ready, possibly after the activity began
                // finishing.
                if (isFinishing()) {
                    return;
                }
                RentData firstRent = getRentController().getFirstRentForObj(c.ObjId);
                // An existing rent on this object means control it instead of reserving again.
                if (firstRent != null) {
                    onObjControlFabClickedInner(c, firstRent, null);
                }
                else if (getRentController().getFirstRentForVehicle(VehicleType.fromInteger(c.ObjType)) == null) {
                    selectObj(c, null, false, true, true);
                    onReserveClicked();
                }
                else {
                    DialogHelper.showMessage(MainActivity.this, StringIds.rent_limit_title, StringIds.rent_limit_message, StringIds.ok, null);
                }
            }
        });
    }
    /**
     * One instance per area request. Its identity is compared with dumpZoneCallback and
     * forbiddenAreaCallback, so replacing those fields makes older responses be ignored.
     */
    private class AreaCallback implements ResultCallback<String> {
        public AreaCallback() {
        }

        @Override
        public void onSuccess(String result) {
            loadArea(result);
        }

        @Override
        public void onError(int errorResId) {
            // Load failures are only logged; the map keeps whatever areas it already shows.
            logger.error("Error during loading of area(s); errorCode: " + errorResId);
        }

        @Override
        public void onFinished() {

        }

        private void loadArea(final String kml) {
            if (isFinishing()) {
                return;
            }
            if (selectedObj == null || !selectedObj.isVehicle()) {
                // areas are shown only for vehicles
                return;
            }
            if (this != dumpZoneCallback && this != forbiddenAreaCallback) {
                // response of a callback that is no longer current
                return;
            }
            if (kml == null) {
                return;
            }
            // Only the exact text "<width>2</width>" is rewritten, so line widths become 2 dp
            // instead of 2 px. At density 3.0 that is about 6 px. Any other width is left as is.
            String kmlMod = kml.replace("<width>2</width>", "<width>" + DensityUtils.dpToPx(2.0F, MainActivity.this) + "</width>");
            // Parsing waits until the map session is ready, so the layer is never added to an
            // uninitialised map.
            runWhenSessionReady(new MapController.LoadCallback() {
                public void onFinished() {
                    try {
                        // The string is re-encoded as UTF-8 for the KML parser, which reads bytes.
                        final byte[] xmlBytes = kmlMod.getBytes(StandardCharsets.UTF_8);
                        final ByteArrayInputStream kmlInput = new ByteArrayInputStream(xmlBytes);
                        final KmlMapLayer kml = activeTrip.loadKmlLayer(MainActivity.this, kmlInput);
                        // A null layer is neither shown nor tracked in areaObjects.
                        if (kml != null) {
                            activeTrip.addItem(kml, true);
                            areaObjects.add(kml);
                        }
                    } catch (Exception ex) {
                        // Any parse or map failure ends here; the toast is skipped when the
                        // activity is finishing.
                        Log.w("Toast", getString(StringIds.area_load_error));
                        if (!isFinishing()) {
                            Toast.makeText(MainActivity.this, StringIds.area_load_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }
}
