package pl.cysavo.pda.android.alttaxishared.activities;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import app.beacon.scan.CountdownTimer;

import pl.cysavo.map.GoogleMapFragment;
import pl.cysavo.map.data.MapMarker;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.EstimatedCostTarget;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDetailData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.alttaxishared.fragments.ObjRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingDetailDataParams;
import pl.cysavo.pda.android.alttaxishared.views.EstimatedCostView;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.ParkingDetailView;
import pl.cysavo.pda.android.alttaxishared.views.RentBaseView;
import pl.cysavo.pda.android.alttaxishared.views.RentParamsView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.RentedVehicleListView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.network.NetworkHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.cysavo.tools.ui.SlidingUpPanel;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;

import app.errors.NotificationHelper;
import app.map.GoogleMapHelper;
import app.map2.MapController;
import app.async2.DelayedRunner;
import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.beacons.SessionManager;
import app.booking.BookingState;
import app.coffee.SelneRiaRepository;
import app.carcontrol.ui.TextInputDialog;
import app.bitmap.ThemeResources;
import res.AttrIds;
import app.res.StringIds;
import app.res.ViewIds;
import dialogs.DialogHelper;
import callbacks.ResultCallback;
import formatting.NumberFormats;

public class MainActivity extends NavigationDrawerActivity implements View.OnClickListener,
        MapController.MapEventListener,
        CountdownTimer.TickListener,
        NetworkHelper.OnlineStateListener,
        FinishRentView.Listener,
        SelectedObjView.OnSelectedObjActionListener,
        ObjTypeSelectionView.ObjTypeSelectionChangedListener,
        RentedRoomOfficeView.RentedRoomActionListener,
        ReservedBaseObjView.ActionListener,
        SelectedOrderView.OnOrderActionListener {

    /**
     * Future reservations use REQ_RESERVATION; the description and car-sharing screens use
     * REQ_REPORT.
     */
    private static final int REQ_RESERVATION = 301;
    private static final int REQ_REPORT = 304;

    private GoogleMapFragment mapFragment;
    private FrameLayout bottomContainer;
    private MaterialButton actionButton = null;
    private TextView infoText = null;
    private ProgressLayout progressLayout;
    private ObjRecyclerFragment objRecyclerFragment;
    private FrameLayout mapFrame;
    private View panelView;
    private View bottomBarView;
    private ReservedBaseObjView reservedObjView = null;
    private SelectedObjView selectedObjView = null;
    private ViewGroup contentContainer;
    private ViewGroup actionContainer;
    private RentedRoomOfficeView rentedRoomView = null;
    private FinishRentView finishRentView = null;
    private RentBaseView customReservationView;
    private FabSpeedDial speedDialFab = null;
    private FloatingActionButton locateFab = null;
    private FloatingActionButton locateFab2 = null;
    private RentParamsView rentParamsView = null;
    private ViewGroup bottomBarContainer = null;
    private ViewGroup bottomBar;
    private ParkingDetailView overlayView;
    private RentedVehicleListView rentedVehicleList;
    private Snackbar infoSnackbar;
    private Snackbar actionSnackbar;
    // Set while a delayed "open" / "close" notification update is still pending
    private boolean isLoading = false;
    /**
     * Plays the same role for a delayed "close" notification update that isLoading plays for
     * "open".
     */
    private boolean hasPendingRefresh = false;
    private SlidingUpPanel slidingPanel;
    private HashSet<Integer> selectedObjIds = new HashSet<>();
    EstimatedCostView estimatedCostView;
    private EstimatedCostTarget costTargetTo;
    boolean autoCenter = true;

    private boolean isLoading2 = false;

    private androidx.appcompat.app.c_2 dialog = null;

    OrderFiltering orderFilter = new OrderFiltering();
    private ObjFiltering objFiltering = new ObjFiltering();

    enum ViewMode {Obj, Order}

    private float lastZoom = -1;
    private boolean objControlFabEnabled = true;

    /**
     * Coffee machines open their own list. Objects with future reservation go to the reservation
     * screen when the app may reserve or the user is a serviceman, else to the description screen.
     * Car sharing first fetches the start parking to pass its cost; any other object launches with
     * a cost of 0.
     */
    @Override
    public void onReserveClicked() {
        if (selectedObj.isCoffeeMachine()) {
            CoffeeListActivity.launcher.start(MainActivity.this, selectedObj.ObjId);
        } else {
            if (selectedObj.supportsFutureReservation()) {
                if (selectedObj.supportsReservationFromMobileApplication() || SessionManager.getInstance().getUserData().IsSelneRiaServiceman) {
                    BaseReservationActivity.start(MainActivity.this, REQ_RESERVATION, selectedObj.ObjId);
                } else {
                    BaseReservationDescriptionActivity.start(MainActivity.this, REQ_REPORT, selectedObj, selectedObj, false);
                }
            } else {
                if (selectedObj.isCarSharing()) {
                    showProgress3();
                    SelneRiaEngine.getCurrentParking(0, selectedObj.ObjId, null, RentParkingData.RentParkingModes.Start, false, new ResultCallback<RentParkingData>() {
                        @Override
                        public void onSuccess(RentParkingData item) {
                            // The request can finish after the activity has started finishing;
                            // launching a screen from it then is skipped.
                            if (isFinishing()) {
                                return;
                            }
                            // StartCost is in hundredths and may be null: 250 is passed as 2.5,
                            // null as 0.
                            CarSharingReservationActivity.launch(MainActivity.this, BaseApplication.getInstance2().getCarSharingActivityClass(), REQ_REPORT, null, true, selectedObj, SessionManager.getInstance().getUserData().IsSelneRiaServiceman, item.StartCost != null ? item.StartCost / 100.0 : 0);
                        }

                        @Override
                        public void onError(int errorCode) {
                            MainActivity.this.showRequestError(errorCode);
                        }

                        @Override
                        public void onComplete() {
                            // Runs after success and error alike, so the progress started before
                            // the request is always hidden.
                            hideProgress();
                        }
                    });
                } else {
                    CarSharingReservationActivity.launch(MainActivity.this, BaseApplication.getInstance2().getCarSharingActivityClass(), REQ_REPORT, null, true, selectedObj, SessionManager.getInstance().getUserData().IsSelneRiaServiceman, 0);
                }
            }
        }
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        // Indefinite, so it stays until dismissed; positioned right after creation.
        infoSnackbar = Snackbar.make(getProgressLayout(), getString(StringIds.snackbarMessage),
                Snackbar.LENGTH_INDEFINITE);
        positionSnackbar();
    }

    @Override
    protected void onPermissionGranted() {
        // activeTrip is null until the map is ready, and then interactivity is set from the
        // permission check instead.
        if (activeTrip != null) {
            activeTrip.setInteractive(true);
        }
    }

    @Override
    protected void showObjectSnackbar(ClientObjDataExtended object) {
        super.showObjectSnackbar(object);

        // optionsMenu is null before the menu is created; the item is shown only when a PIN code
        // is required and an object is given.
        if (optionsMenu != null) {
            optionsMenu.findItem(ViewIds.objOptionsMenuItem).setVisible(
                    BaseApplication.getInstance2().requiresPinCode() && object != null
            );
        }
    }

    @Override
    public void onPrimaryActionClicked() {
        final boolean inactiveForService = selectedObj.isInactiveForService();
        // An active object needs an input from the dialog before it is deactivated; an inactive
        // one is reactivated straight away.
        if (!inactiveForService) {
            TextInputDialog dialog = TextInputDialog.newInstance();
            dialog.setDialogTitle(selectedObj.ObjName);
            dialog.setLabel(getString(StringIds.inactivityInputLabel));
            dialog.setListener2(new SetOptionActionListener(this, inactiveForService, dialog));
            dialog.show(MainActivity.this.getSupportFragmentManager(), "InactivityEditTextFragment");
        } else {
            showToast("set_obj_option_action_name");
            // In this branch inactiveForService is always true, so false is sent and the activated
            // message is shown.
            SelneRiaEngine.setObjOption(selectedObj.ObjId, !inactiveForService, null, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean item) {
                    Toast.makeText(MainActivity.this, MainActivity.this.getString(inactiveForService ? StringIds.objActivatedMessage : StringIds.objDeactivatedMessage), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int errorCode) {
                    showRequestError(errorCode);
                }

                @Override
                public void onComplete() {
                    // Receives the same key passed before the request, and in onComplete it runs
                    // after success and error alike.
                    showAlert("set_obj_option_action_name");
                    SessionManager.getInstance().onIdle();
                }
            });
        }
    }

    @Override
    protected void openCodeActivation() {
        // Opening code activation turns auto-centering back on.
        autoCenter = true;
        super.openCodeActivation();
    }

    @Override
    protected void refreshHeader(int height) {
        reflectThemeResId();

        super.refreshHeader(height);

        int colorOnPrimary = ThemeResources.getThemeData(this, AttrIds.colorOnPrimary);
        int colorPrimary = ThemeResources.getThemeData(this, AttrIds.colorPrimary);
        int colorSurface = ThemeResources.getThemeData(this, AttrIds.colorSurface);

        infoText.setTextColor(colorOnPrimary);
        infoText.setBackgroundColor(colorSurface);

        // allowsPushOnBoot swaps the two roles: header takes colorOnPrimary and background
        // colorPrimary, or the other way round.
        int colorHeader = BaseApplication.getInstance2().allowsPushOnBoot() ? colorOnPrimary : colorPrimary;
        int colorBackground = BaseApplication.getInstance2().allowsPushOnBoot() ? colorPrimary : colorOnPrimary;

        panelView.setBackgroundColor(colorHeader);
        bottomBarView.setBackgroundColor(colorHeader);
        rentParamsView.applyColors(colorHeader, rentData);
        rentedRoomView.setColor(colorHeader);
        reservedObjView.setStatusColors(colorHeader, colorBackground);
        // Both branches give colorOnPrimary: with push on boot the header is colorOnPrimary,
        // without it the background is.
        selectedObjView.applyColors(BaseApplication.getInstance2().allowsPushOnBoot() ? colorHeader : colorBackground, colorPrimary);
        if (headerView != null) {
            headerView.setBackgroundColor(colorPrimary);
        }
        if (objControlFabEnabled) {
            logger.info("isObjControlFabEnabled: " + objControlFabEnabled);
            speedDialFab.setBackgroundTintList(ColorStateList.valueOf(colorPrimary));
        }
        if (estimatedCostView != null) {
            estimatedCostView.setToolbarColor(colorOnPrimary);
        }
        finishRentView.setColor(colorOnPrimary);
        actionButton.setTextColor(colorOnPrimary);
    }

    @Override
    public void onNotificationAction(String action, final ClientObjDataExtended extended, final RentData data, final int delay) {
        // The action must not be null, since equals is called on it.
        if (action.equals("open")) {
            if (objControlFabEnabled) {
                startObjUsage(extended, data);
            } else {
                isLoading = true;
                DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                    @Override
                    public void delayedMethodToCall() {
                        // The flag is cleared before the update runs, so several "open" actions
                        // posted before it fires still produce one pending-label update, and if
                        // the flag is already false when it fires nothing is updated.
                        if (isLoading) {
                            isLoading = false;
                            NotificationHelper.updateRentNotification(MainActivity.this, extended, data, true, null, false, objControlFabEnabled, true, getString(StringIds.openActionLabel) + " - " + getString(StringIds.pendingActionLabel));
                        }
                    }
                }, delay);
            }
        } else if (action.equals("close")) {
            if (objControlFabEnabled) {
                openRentDialog(extended, data);
            } else {
                hasPendingRefresh = true;
                DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                    @Override
                    public void delayedMethodToCall() {
                        // Checked and cleared the same way as isLoading, so only the first of
                        // several queued "close" callbacks updates the notification.
                        if (hasPendingRefresh) {
                            hasPendingRefresh = false;
                            NotificationHelper.updateRentNotification(MainActivity.this, extended, data, false, null, false, objControlFabEnabled, true, getString(StringIds.closeActionLabel) + " " + getString(StringIds.pendingActionLabel));
                        }
                    }
                }, delay);
            }


        }

        // Stays null when the object is neither closed nor opened; otherwise true when opened and
        // false when only closed.
        Boolean disabled = null;

        if (getRentController().isObjClosed(selectedObj.ObjId) || getRentController().isObjOpened(selectedObj.ObjId)) {
            disabled = getRentController().isObjOpened(selectedObj.ObjId);
        }

        // Runs at once for every action, including ones matched by neither branch, so it always
        // comes before any delayed update posted above.
        NotificationHelper.updateRentNotification(this, extended, data, disabled, true, true, objControlFabEnabled, true);
    }

    @Override
    public void showErrorWithCode(int errorCode, String value) {
        if (!isFinishing()) {
            DialogHelper.showDialog(this, getString(StringIds.errorWithCodeMessage, value == null ? "" : value), getString(StringIds.errorDialogText), getString(StringIds.dialogButtonText), null);
        }
    }

    @Override
    protected void positionSnackbar() {
        super.positionSnackbar();

        // infoSnackbar is null until onContentReady creates it, while this can be called earlier.
        if (infoSnackbar != null) {
            View snackbarView = infoSnackbar.getView();
            // The snackbar view's parent must be a FrameLayout, else this cast throws.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
            params.topMargin = getSnackbarTopMargin();
            params.gravity = Gravity.TOP;
            snackbarView.setLayoutParams(params);
        }
    }

    @Override
    protected void addStateExtras(HashMap<String, String> extras) {
        super.addStateExtras(extras);

        extras.put("Nazwa samochodu", selectedObj != null ? selectedObj.ObjName : "Brak");

        // Removed first so a stale inputs state does not stay when none is known now.
        extras.remove("Stan wejść z pojazdu");
        if (getRentController().getInputsState() != null) {
            extras.put("Stan wejść z pojazdu", getRentController().getInputsState().toShortString());
        }

        if (selectedObj != null && getLastLocation() != null) {
            // The distance entry is rebuilt only when carControl is absent or has no distance;
            // otherwise the value from super stays.
            if (carControl == null || carControl.getDistance() < 0) {
                extras.remove("Odległość do samochodu");
                String distance = null;
                if (getRentController().isObjInUse(selectedObj.ObjId)) {
                    distance = "~" + NumberFormats.distanceFormat.format(selectedObj.distance) + "m";
                } else {
                    distance = selectedObjView.getCustomDistanceString();
                }
                // Falls back to the approximate GPS distance when the custom string is empty.
                extras.put("Odległość do samochodu", "GPS: " + (
                        TextUtils.isEmpty(distance) ? "~" + NumberFormats.distanceFormat.format(selectedObj.distance) + "m" : distance));
            }
        }
    }

    @Override
    public void onTypesChanged(ArrayList<ObjSharingType> selectedTypes, ArrayList<ObjSharingType> availableTypes) {
        // Type changes that arrive before the data is ready are ignored.
        if (!isDataReady()) {
            return;
        }

        // Keeps only the selected types that are also available, in the order of availableTypes.
        ArrayList<ObjSharingType> objSharingTypes = new ArrayList<>(availableTypes);
        objSharingTypes.retainAll(selectedTypes);

        if (objSharingTypes.size() == 0) {
            // With no selected type available, all available types may be used instead, depending
            // on the condition below.
            if (selectedObj == null || !availableTypes.contains(ObjSharingType.fromInteger(pl.garbevio.m.comboclientmobile.model.ObjSharingType)) && (!getRentController().hasActiveRent() || getRentController().isObjInUse(selectedObj.ObjId))) {
                objSharingTypes.addAll(availableTypes);
            }
        }

        ArrayList<ClientObjDataExtended> filteredObjs = new ArrayList<>();

        for (ClientObjDataExtended extended : getObjects()) {
            for (ObjSharingType type : objSharingTypes) {
                if ((pl.garbevio.m.comboclientmobile.model.ObjSharingType & type.getValue()) > 0) {
                    filteredObjs.add(extended);
                    // Stops at the first matching type so each object is added at most once.
                    break;
                }
            }
        }

        // The bottom bar is shown when no type is available or the list has no items.
        bottomBarContainer.setVisibility(availableTypes.size() == 0 || objRecyclerFragment.getItems() == null || objRecyclerFragment.getItems().size() == 0 ? View.VISIBLE : View.GONE);
        if (filteredObjs.size() > 0) {
            // Nearest is measured from the selected object's position when it has one, else from
            // the current location.
            ClientObjDataExtended selected = selectedObj != null && selectedObj.getPosition() != null ? selectedObj : null;
            selectNearestObj(filteredObjs, selected != null ? selected.getPosition() : getLatLng(), true);
        } else {
            // No matching objects: redraw with all objects and collapse the panel.
            updateMapObjects(selectedObj, rentData, getObjects(), objFiltering, false);
            slidingPanel.snapToCollapsed();
        }

        // Parkings are refreshed only for car sharing on the native map; otherwise parking markers
        // are removed and committed together after the loop.
        if (availableTypes.contains(ObjSharingType.CarSharing) && BaseApplication.getInstance2().usesNativeMap()) {
            getRentController().refreshParkings();
        } else {
            if (activeTrip != null) {
                for (MapMarker marker : activeTrip.getMarkerItems()) {
                    if (marker instanceof ParkingData) {
                        activeTrip.removeItem(marker, false);
                    }
                }
                activeTrip.commitChanges();
            }
        }
    }

    @Override
    protected RentData getRentForObj(int objectId) {
        // The current rent wins when it belongs to the requested object.
        if (rentData != null && rentData.ObjId == objectId) {
            return rentData;
        }
        return super.getRentForObj(objectId);
    }

    @Override
    protected void onSelneRiaDataLoaded(SelneRiaExtendedData data, boolean cached) {
        mapFragment = (GoogleMapFragment) getSupportFragmentManager().
                findFragmentById(ViewIds.mapFragmentContainer);

        // Runs before the map-fragment check, so types are updated even when the fragment is
        // missing.
        updateObjTypes();

        if (mapFragment == null) {
            logger.warn("mapFragment is null");
            return;
        }

        // The map helper is built once, when the map is ready; later loads clear and refill the
        // existing helper.
        if (activeTrip == null) {
            mapFragment.setOnCloseListener(new GoogleMapFragment.OnCloseListener() {
                @Override
                public void onClose() {
                    locateFab2.setVisibility(View.VISIBLE);
                }
            });
            mapFragment.setFabVisible(false);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    activeTrip = new GoogleMapHelper(MainActivity.this, mapFragment, googleMap, MainActivity.this, null, false, false);
                    // Interactive only with location permission; onPermissionGranted switches it
                    // on later.
                    activeTrip.setInteractive(checkLocationPermission());
                    activeTrip.setPadding2(50, 100, 50, 100);
                    if (BaseApplication.getInstance2().usesBiometricLogin()) {
                        initMapExtras();
                    }

                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            // The map can finish loading after the activity has started finishing
                            // or before data is ready; both cases skip the redraw.
                            if (isDataReady() && !isFinishing() && getObjects() != null) {
                                updateMapObjects(selectedObj, rentData, getObjects(), objFiltering, true);
                            }
                        }
                    });

                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            removeOverlayView();
                        }
                    });

                    googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int i) {
                        }
                    });

                    if (isDataReady()) {
                        showShipmentStatusToasts(getObjects());
                    }
                }
            });
        } else {
            activeTrip.clearAll();

            activeTrip.updateItems((Collection) SessionManager.getInstance().getObjs(), true);
            updateMapObjects(selectedObj, rentData, getObjects(), objFiltering, true);
        }

        updateObjControlFab(selectedObj, rentData, false, false, "onSelneRiaDataReadyInner");

        // Restores the booked object only when nothing is selected; its rent is passed only if the
        // booked shipment's rent belongs to that same object.
        if (BookingState.getInstance().getSelectedObjId() > 0 && selectedObj == null) {
            int selectedShipmentId = BookingState.getInstance().getSelectedShipmentId();
            ClientObjDataExtended obj = SessionManager.getInstance().getObj(BookingState.getInstance().getSelectedObjId());
            selectObj(obj, obj != null && getRentController().getCurrentRents() != null && getRentController().getCurrentRents().getByShipmentId(selectedShipmentId) != null && getRentController().getCurrentRents().getByShipmentId(selectedShipmentId).ObjId == obj.ObjId ? getRentController().getCurrentRents().getByShipmentId(selectedShipmentId) : null, true, true, true);
        }

        // Only fresh data, and only when the configured main activity is MainActivity or a
        // subclass of it.
        if (!cached && MainActivity.class.isAssignableFrom(BaseApplication.getInstance2().getMainActivityClass()) && data != null) {
            if (data.currentRentData != null) {
                SelneRiaRepository.INSTANCE.saveCurrentRents(data.currentRentData);
                getRentController().setCurrentRents(data.currentRentData);
                // Cleared after saving so the same rents are not applied again from this data
                // object.
                data.currentRentData = null;
            }
        }

        refreshObjPoints(selectedObj, rentData);
    }

    @Override
    public void onEstimatedCostClick() {
        // The rent view is refreshed first while an overlay is shown.
        if (isOverlayShown()) {
            refreshRentView(selectedObj, rentData, getRentController().getCurrentRents(), true);
        }

        showEstimatedCostPanel(true);
    }

    @Override
    protected boolean isFollowingEnabled() {
        return wasActionHandled() && rentData != null && (rentData.isObjReserved() || rentData.isReservationConsumed() || rentData.isActiveUsage());
    }

    @Override
    protected void openDrawer() {
        // With the places card open, the drawer button closes the card instead of opening the
        // drawer.
        if (isPlacesCardVisible()) {
            onPlaceChosen(null);
        } else {
            super.openDrawer();
        }
    }

    @Override
    protected void onPlaceChosen(Place place) {
        super.onPlaceChosen(place);

        updateObjMenu(selectedObj, rentData);

        setSelectedPlace(place, true);
    }

    @Override
    protected void showTermsDialogIfNeeded() {
        super.showTermsDialogIfNeeded();

        updateObjTypes();
    }

    @Override
    protected void onMenuButtonClicked() {
        // While an overlay is shown or the panel is expanded, the menu button acts as back.
        if (!isOverlayShown() && !slidingPanel.isExpanded()) {
            super.onMenuButtonClicked();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onMarkerClick(MapMarker marker) {
        // Any marker tap closes an open parking overlay.
        removeOverlayView();
        if (marker instanceof ClientObjDataExtended) {
            setMode(ViewMode.Obj);
            ClientObjDataExtended extended = (ClientObjDataExtended) marker;
            selectObj(extended, getRentController().findRent(extended.ObjId), false, true, true);
            // The sharing view is added only for objects in use and when no overlay is shown.
            if (getRentController().isObjInUse(extended.ObjId) && !isOverlayShown()) {
                addSharingView(extended);
            }

            clearParkingLayer();
        } else if (marker instanceof ParkingData) {
            // A tap on a parking whose info window is already open loads its details; the first
            // tap only shows its outline.
            if (activeTrip.isInfoWindowShown2(marker)) {
                showToast("parking_details_action_name");
                SelneRiaEngine.getDynamicParkingDetailData(new GetDynamicParkingDetailDataParams(((ParkingData) marker).PointId), new ResultCallback<ParkingDetailData>() {
                    @Override
                    public void onSuccess(ParkingDetailData item) {
                        if (isFinishing()) {
                            return;
                        }

                        // Details without HTML leave the overlay unchanged.
                        if (!TextUtils.isEmpty(item.Html)) {
                            // Created once on first use and kept for later parking details.
                            if (overlayView == null) {
                                overlayView = BaseApplication.getInstance2().createSearchView(MainActivity.this);
                            }
                            // addView throws if the view already has a parent, so the reused
                            // overlay is added only while detached.
                            if (overlayView.getParent() == null) {
                                getProgressLayout().addView(overlayView);
                            }
                            overlayView.bind((ParkingData) marker, item);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        logger.error("Error in getDynamicParkingDetailData, errorCode: " + errorCode);
                    }

                    @Override
                    public void onComplete() {
                        MainActivity.this.showAlert("parking_details_action_name");
                    }
                });
            } else {
                showParkingKml((ParkingData) marker);
            }
        } else if (marker instanceof ClientServiceOrder) {
            showOrder((ClientServiceOrder) marker);
        }
        // Runs after the branches, so the info-window check above still sees the state from before
        // this tap.
        activeTrip.showInfoWindow(marker);
    }
}
