package pl.cysavo.pda.android.alttaxishared.activities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.data.kml.KmlLayer;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.beacon.scan.CountdownTimer;
import app.beacon.scan.ScreenWakeLock;
import app.errors.ClientObjTextHelper;
import app.errors.NotificationHelper;
import app.base2.BaseApplication;
import app.beacons.SessionManager;
import app.api.SelneRiaEngine;
import app.booking.BookingState;
import app.map2.MapController;
import app.bitmap.ThemeResources;
import app.res.DimenIds;
import res.AttrIds;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ViewIds;
import rights.UserRights;
import rental.RentOperation;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import pl.cysavo.map.data.PointListShape;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentReservationBase;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.RentBaseView;
import pl.cysavo.pda.android.alttaxishared.views.RentParamsView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.RentedVehicleListView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.view.StreetViewPreview;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.network.NetworkHelper;
import pl.cysavo.tools.ui.SlidingUpPanel;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.Pair;

public class MainActivity extends NavigationDrawerActivity implements View.OnClickListener, MapController.MapEventListener,
        CountdownTimer.TickListener, NetworkHelper.OnlineStateListener, FinishRentView.Listener,
        SelectedObjView.OnSelectedObjActionListener,
        ObjTypeSelectionView.ObjTypeSelectionChangedListener,
        RentedRoomOfficeView.RentedRoomActionListener,
        ReservedBaseObjView.ActionListener,
        SelectedOrderView.OnOrderActionListener {

    private ViewGroup contentContainer;
    private RentBaseView customReservationView;
    private RentedVehicleListView rentedVehicleList;
    private RentDataList rentDataList;

    PointListShape dataLayer;
    private SlidingUpPanel slidingPanel;
    private CountdownTimer bottomPanelController;
    private Snackbar snackbar2;
    private Snackbar emptySnackbar;

    private SelectedObjView selectedObjView = null;
    private RentedRoomOfficeView rentedRoomView = null;
    private ReservedBaseObjView reservedObjView = null;
    private StreetViewPreview streetViewPreview = null;
    ObjTypeSelectionView objTypeSelectionView = null;
    private LinearLayout bottomButtonsLayout = null;
    private RentParamsView rentParamsView = null;
    private FinishRentView finishRentView = null;
    private FabSpeedDial speedDialFab = null;
    private boolean bottomPanelVisible = false;
    enum ViewMode {
        Obj,
        Order
    }

    private View bottomPanel = null;
    private ProgressBar loadingBar = null;
    private TextView infoText = null;
    private Pair<ParkingData, KmlLayer> parkingLayerPair = null;
    boolean autoCenter = true;
    private boolean intentHandled = false;
    private ObjFiltering objFiltering = new ObjFiltering();
    private boolean objControlFabEnabled = true;

    private void updateRentProgress(RentData rentData, double elapsedSeconds) {
        if (rentData == null) return;
        // A rent time set by the controller less than 60 seconds ago means the caller's elapsed
        // value can't be relied on yet, so elapsed time is rebuilt from server times: reservation
        // start to the server's current time, plus how far the local clock has moved since that
        // server time was recorded. Example: 300 s on the server plus 20 s locally gives 320 s, or
        // about 5.33 minutes.
        boolean rentTimeSetNow = getRentController().getRentTime() != null && Seconds.secondsBetween(getRentController().getRentTime(), DateTime.now()).getSeconds() < 60;
        double passedMinutes = (rentTimeSetNow ?
                (Seconds.secondsBetween(rentData.ReservationStartDateTime, rentData.CurrentDateTime).getSeconds()
                    + Seconds.secondsBetween(rentData.CurrentDateTimeLocal, DateTime.now()).getSeconds()) :
                 elapsedSeconds) / 60d;
        // Full reservation length in minutes, from reservation start to stop. Example: 10:00 to
        // 10:15 gives 15.0.
        double totalMinutes = (double) Seconds.secondsBetween(rentData.ReservationStartDateTime, rentData.ReservationStopDateTime).getSeconds() / 60d;
        // A custom reservation view shows the time itself, so the loading bar is hidden.
        if (customReservationView != null) {
            loadingBar.setVisibility(View.GONE);
            customReservationView.setTime(totalMinutes - passedMinutes);
        } else {
            // The bar shows the share of time left, not time used. Example: 15 minutes total and 5
            // passed gives (15 - 5) / 15 * 100 = 66.
            loadingBar.setProgress((int) ((totalMinutes - passedMinutes) / totalMinutes * 100));
            // Minutes left are rounded up, so 9.2 minutes is shown as 10.
            infoText.setText(getString(StringIds.reservationTimeLeft, ClientObjTextHelper.getClientObjLabel(this,
                    selectedObj, 1, true, false), (int) Math.ceil((totalMinutes - passedMinutes)) + " " + getString(StringIds.minutesShort)));
            loadingBar.setVisibility(View.VISIBLE);
        }

        // Once the reservation time is used up, main state is reloaded. Rents from a future
        // reservation are excluded.
        if (passedMinutes >= totalMinutes && !rentData.isFromFutureReservation()) {
            refreshMainState();
        }
    }

    /**
     * True only when an address component typed "country" has the short name "PL". Without one it
     * returns false.
     */
    private boolean isPolishPlace(Place place) {
        boolean isPolish = false;
        for (AddressComponent ac : place.getAddressComponents().asList()) {
            if(ac.getTypes().contains("country") && ac.getShortName().equals("PL")) {
                isPolish = true;
                break;
            }
        }
        return isPolish;
    }

    /**
     * Lists every rent except the current shipment, each mapped to its object's input state, or
     * null when there is none. A null list leaves the view unchanged.
     */
    private void setOtherRentals(RentDataList rentList, RentData current) {
        if (rentList == null) {
            return;
        }
        HashMap<RentReservationBase, ObjInputStateData> dataMap = new HashMap<>();
        for (RentReservationBase rentData : rentList) {
            if (current != null && rentData.ShipmentId == current.ShipmentId) continue;
            if (getRentController().getObjInputStateOrNull(rentData.ShipmentId) != null) {
                dataMap.put(rentData, getRentController().getObjInputStateOrNull(rentData.ShipmentId));
            }
            // Adds rents with no input state under a null value without overwriting an entry
            // already put.
            if (!dataMap.containsKey(rentData)) {
                dataMap.put(rentData, null);
            }
        }
        rentedVehicleList.setData(dataMap);
    }

    /**
     * A company user may manage any object, even a null one. Otherwise a non-null object with
     * manage rights is required.
     */
    private boolean canManageObj(ClientObjDataExtended obj) {
        return (SelneRiaEngine.getUserData() != null
                && UserRights.isCompanyUser(SelneRiaEngine.getUserData().UserId))
                || (obj != null && UserRights.canManage(obj));
    }

    /**
     * The room and reserved-object views are rebound only when both an object and a rent are
     * given. Otherwise they keep their previous data.
     */
    private void refreshPanels(ClientObjDataExtended obj, RentData rentData) {
        ObjInputStateData objInputStateData = null;
        if (obj != null) {
            objInputStateData = getRentController().getObjInputState(obj.ObjId);
        }
        ClientObjDataExtended baseObj = rentData != null ?
                SessionManager.getInstance().getObj(rentData.MasterObjId) : null;
        selectedObjView.bind(obj, rentData, objInputStateData);
        selectedObjView.setUseReservationStateInsteadOfObjName(BaseApplication.getInstance2().requiresVersionCheck());
        finishRentView.bindRent(obj, rentData);
        if (obj != null && rentData != null) {
            rentedRoomView.bind(rentData, obj, baseObj, objInputStateData);
            reservedObjView.bindData(rentData, obj, baseObj, objInputStateData, speedDialFab.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * An object must pass the filter and also be of a type whose checkbox is on. An object of none
     * of the listed types never matches.
     */
    private boolean matchesFilter(ClientObjDataExtended obj, ObjFiltering objFiltering) {
        if (objFiltering.matches(obj)) {
            if (obj.isVehicle() && objTypeSelectionView.isCarSharingChecked()) {
                return true;
            }
            if ((obj.isHotel() || obj.isHotelItem()) && objTypeSelectionView.isHotelChecked()) {
                return true;
            }
            if ((obj.isOffice() || obj.isOfficeItem()) && objTypeSelectionView.isOfficeChecked()) {
                return true;
            }
            if ((obj.isBase() || obj.isBaseItem()) && objTypeSelectionView.isBaseChecked()) {
                return true;
            }
            if (obj.isCoffeeMachine() && objTypeSelectionView.isCoffeeChecked()) {
                return true;
            }
        }
        return false;
    }


    /**
     * The preview is shown only for a positioned object that is not in active usage, and only
     * while the panel is collapsed. Direction defaults to 0 without record data.
     */
    private void updateStreetView(ClientObjDataExtended obj) {
        if (obj != null && obj.hasValidPosition() && !getRentController().isActiveUsage(obj.ObjId) && slidingPanel.isCollapsed()) {
            streetViewPreview.setVisibility(View.VISIBLE);
            streetViewPreview.showAddress(getString(StringIds.streetViewTitlePrefix) + " " + obj.ObjName,
                    obj.getBravaRaData() != null ? obj.getBravaRaData().getShortAddress() : null,
                    obj.getPosition().latitude,
                    obj.getPosition().longitude,
                    obj.getBravaRaData() != null ? obj.getBravaRaData().Dir : 0);
        } else {
            streetViewPreview.setVisibility(View.GONE);
        }
    }

    private void onRentListChanged(RentDataList rentData) {
        rentDataList = rentData;
        RentData currentRent = null;
        // An empty rent list dismisses the empty-state snackbar so it is not left on screen.
        if (rentData.size() == 0) {
            if (emptySnackbar != null) {
                emptySnackbar.dismiss();
                emptySnackbar = null;
            }
        }
        // Pick a new selection unless the current one is still valid for the new rent list
        if (selectedObj == null || autoCenter || ((selectedObj.isCarSharing() || selectedObj.isAnyItem())
                && selectedRent != null && rentData.getByShipmentId(selectedRent.ShipmentId) == null)) {
            // Only rents starting before this cutoff, one day from now, count as current enough to
            // auto-select.
            Date moveBackDate = DateHelper.AddDays(DateHelper.Now(), 1);
            if (rentData.size() != 0 && rentData.getFirstRentBefore(moveBackDate) != null
                    || getObject(BookingState.getInstance().getSelectedObjId()) != null) {
                int objId = BookingState.getInstance().getSelectedObjId();
                int shipmentId = BookingState.getInstance().getSelectedShipmentId();
                ClientObjDataExtended obj;
                // The booked object is kept only if the new list still has a rent for it.
                // Otherwise the last active rent wins, then the first rent before the cutoff. If
                // neither exists, the booked id is looked up as is.
                if (objId > 0 && getObject(objId) != null && rentData.getFirstRentFor(objId, false) != null) {
                    obj = getObject(objId);
                } else {
                    if (rentData.getLastActiveRent() != null) {
                        objId = rentData.getLastActiveRent().ObjId;
                    } else if (rentData.getFirstRentBefore(moveBackDate) != null) {
                        objId = rentData.getFirstRentBefore(moveBackDate).ObjId;
                    }
                    obj = getObject(objId);
                }
                // The booked shipment is used only when it belongs to the chosen object. Otherwise
                // the object's first rent is used. With no object there is no rent.
                selectObj(obj,
                        obj != null
                        ? rentData.getByShipmentId(shipmentId) != null && rentData.getByShipmentId(shipmentId).ObjId == obj.ObjId
                        ? rentData.getByShipmentId(shipmentId) : rentData.getFirstRentFor(obj.ObjId, false) : null,
                        false, true, false);
            } else {
                ClientObjDataExtendedList objList = getObjects();
                // With no usable rent or booked object, the nearest object to the current
                // selection, or to the user's location, is selected.
                selectNearestObj(objList, selectedObj != null && selectedObj.getPosition() != null ? selectedObj.getPosition() : getLatLng(), true);
            }
        }
        // The rent is re-resolved even if a selection was just made. The selected rent is kept
        // only while it is still in the list and neither finished nor cancelled.
        if (selectedObj != null) {
            if (selectedRent != null) {
                RentData byShipmentId = rentData.getByShipmentId(selectedRent.ShipmentId);
                if (byShipmentId != null && !byShipmentId.isFinished() && !byShipmentId.isCancelledReservation()) {
                    currentRent = byShipmentId;
                }
            }
            RentData rentPos = currentRent == null ? rentData.getFirstRentFor(selectedObj.ObjId, true) : currentRent;
            selectObj(selectedObj, rentPos, false, rentPos != null && rentPos.isActiveUsage(), false);
        }
        // A running countdown has its start time recomputed from the selected rent's reservation
        // start and the seconds between the controller's rent time and the rent's server time.
        if (bottomPanelController != null && bottomPanelController.isRunning() && selectedRent != null) {
            DateTime rentTime = getRentController().getRentTime();
            if (rentTime != null) {
                RentData rent = selectedRent;
                bottomPanelController.setStartTime(rent
                        .ReservationStartDateTime
                        .O(Seconds.secondsBetween(rentTime, rent.CurrentDateTime).getSeconds()).o());
            }
        }

        boolean extendable = (getIntent().getAction() != null &&
                getIntent().getAction().equals("pl.cysavo.pda.android.alttaxishared.extend_reservation"));
        // An expiring rent takes priority over the extend intent. The end-rent dialog for that
        // intent is shown at most once, because intentHandled is set below.
        if (rentData.getExtendableRent() != null) {
            showReservationExpiring(rentData.getExtendableRent(), false);
        } else if (extendable && !intentHandled) {
            showEndRentDialog();
        }

        applyObjData(selectedObj, selectedRent, rentData, true);
        updateBtData(selectedRent, selectedObj);
        intentHandled = true;
        // Later rent lists keep the user's selection instead of forcing a new one.
        autoCenter = false;
        startDueRents(rentData);
        // Any reserved rent resets the object filter to All before map objects are redrawn.
        if (rentData.isAnythingAtLeastReserved()) {
            objFiltering.setFilter(ObjFiltering.FilterType.All);
        }
        updateMapObjects(selectedObj, selectedRent, getObjects(), objFiltering, false);
    }

    /**
     * Precedence: a service order sets the title even before data is ready, then corporate rent,
     * then the expanded panel, then the serviceman or app title.
     */
    private void updateTitle(ViewMode viewMode, RentData forRent) {
        if (viewMode == ViewMode.Order || (forRent != null && forRent.isServiceOrder())) {
            toolbar.setTitle(StringIds.serviceTitle);
            return;
        }
        if (!isDataReady()) {
            return;
        }
        if (forRent != null && BaseApplication.getInstance2().hasCorporateRentForObj(forRent.ObjId)) {
            toolbar.setTitle(forRent.getReservationTypeText(true, false));
            return;
        }
        if (slidingPanel.isExpanded()) {
            toolbar.setTitle(StringIds.expandedPanelTitle);
        } else {
            toolbar.setTitle(
                    SessionManager.getInstance().getUserData() != null && SessionManager.getInstance().getUserData().IsSelneRiaServiceman ?
                    getString(StringIds.serviceTitle) : BaseApplication.getInstance2().getAppTitle());
        }
    }

    /**
     * The type bar and the panel's top offset appear only with more than one supported type. A
     * null list changes nothing.
     */
    private void updateObjTypes() {
        ArrayList<ObjSharingType> types = objTypeConfig.getSupportedTypes();
        if (types != null) {
            slidingPanel.setTopMargin(
                    types.size() > 1 ? getResources().getDimensionPixelSize(DimenIds.objTypeSelectionHeight) : 0);
            objTypeSelectionView.setSupportedTypes(types);
            setObjTypeVisible(types.size() > 1);
        }
    }

    /**
     * Expects selectedObj to be non-null, since its input state is read.
     */
    private void clearSelectedObj() {
        bottomPanelVisible = false;
        bottomPanel.setVisibility(View.GONE);
        updateRemoteControlFab(getRentController().getObjInputState(selectedObj.ObjId));
    }

    /**
     * The rent state picks the layout: no rent, reserved, reservation consumed only, or active
     * usage.
     */
    private void applyObjData(ClientObjDataExtended obj, RentData rentData, RentDataList rentDataList, boolean showRentData) {
        boolean slidingPanelVisible = false;
        if (rentParamsView != null && obj != null && rentData != null) {
            rentParamsView.bindRentData(rentData, false, true);
        }

        // When offline use is allowed, the sliding panel is always enabled. Otherwise it is
        // enabled only with more than one rent or no selected rent. Example: a single rent that is
        // selected disables it.
        if (BaseApplication.getInstance2().allowsOffline(rentData == null)) {
            slidingPanel.setEnabled(true);
            selectedObjView.setSlidingViewVisible(true);
            reservedObjView.setSlidingViewVisible(true);
            rentedRoomView.setSlidingViewVisible(true);
            if (customReservationView != null) {
                customReservationView.setSlidingViewVisible(true);
            }
        } else {
            slidingPanelVisible = rentDataList != null && (rentDataList.size() > 1 ||
                    rentData == null);
            slidingPanel.setEnabled(slidingPanelVisible);
            selectedObjView.setSlidingViewVisible(slidingPanelVisible);
            reservedObjView.setSlidingViewVisible(slidingPanelVisible);
            rentedRoomView.setSlidingViewVisible(slidingPanelVisible);
            if (customReservationView != null) {
                customReservationView.setSlidingViewVisible(slidingPanelVisible);
            }
        }

        if (showRentData && rentDataList != null) {
            showRentDataList(rentDataList);
        }
        if (obj != null) {
            if (activeTrip != null) {
                if (obj.hasValidPosition()) {
                    activeTrip.refreshItemState(obj, false);
                }
                if (!activeTrip.isLoading()) {
                    activeTrip.commitChanges();
                }
            }
            logger.info("setData by rentDataList: " + getRentController().getRentStatusText(obj.ObjId)
                    + " for objId: " + obj.ObjId + " " + obj.ObjName + ", rentData size: " + (rentDataList == null ? "null" : (Object) rentDataList.size()));
            if (rentData == null) {
                getSupportActionBar().x(null);
                selectedObjView.setVisibility(BaseApplication.getInstance2().showsAdsOnMap() ? View.GONE : View.VISIBLE);
                selectedObjView.setButtonsPanelVisible(true);
                selectedObjView.setReserveButtonEnabled(true);
                selectedObjView.setReserveButtonVisible(true);
                selectedObjView.setEstimatedCostButtonVisible(!isOverlayShown() && (obj.isVehicle() || obj.isBase()) && BaseApplication.getInstance2().usesTestServer());
                selectedObjView.setCancelButtonVisible(false);
                selectedObjView.setShortCostVisible(BaseApplication.getInstance2().hasDamageReport());
                selectedObjView.setUseReservationStateInsteadOfObjName(false);
                selectedObjView.setCustomButtonVisible(false);
                rentedRoomView.setVisibility(View.GONE);
                reservedObjView.setVisibility(View.GONE);
                contentContainer.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                bottomButtonsLayout.setVisibility(View.GONE);
                stopDataPresenter();
                hideTooltip();
                ScreenWakeLock.allowScreenOff(this);
                NotificationHelper.reset(this);
            } else if (rentData.isObjReserved()) {
                if (BaseApplication.getInstance2().requiresGps()) {
                    contentContainer.setVisibility(View.VISIBLE);
                    selectedObjView.setVisibility(View.GONE);
                    rentedRoomView.setVisibility(View.GONE);
                    reservedObjView.setVisibility(View.GONE);
                    // The first child of the container is reused as the custom reservation view.
                    // It is created and sized to full height only once.
                    customReservationView = (RentBaseView) (contentContainer.getChildCount() > 0 ? contentContainer.getChildAt(0) : null);
                    if (customReservationView == null) {
                        contentContainer.addView(customReservationView = BaseApplication.getInstance2().createMenuView(this));
                        customReservationView.setCustomReservationListener(new RentBaseView.CustomReservationListener() {});
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) customReservationView.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        customReservationView.setLayoutParams(params);
                    }
                    customReservationView.setObjAndRent(obj, rentData);
                    customReservationView.setColor(ThemeResources.resolveColor(this, AttrIds.reservationColor));
                } else {
                    contentContainer.setVisibility(View.GONE);

                    if (obj.isVehicle()) {
                        selectedObjView.setVisibility(obj.isCarSharing() ? View.VISIBLE : View.GONE);
                        selectedObjView.setButtonsPanelVisible(true);
                        selectedObjView.setEstimatedCostButtonVisible(false);
                        selectedObjView.setReserveButtonVisible(false);
                        selectedObjView.setCancelButtonVisible(true);
                        selectedObjView.setCancelButtonEnable(rentData.IsRemovable);
                        rentedRoomView.setVisibility(View.GONE);
                        reservedObjView.setVisibility(obj.isBaseItem() ? View.VISIBLE : View.GONE);
                        if (obj.isCarSharing()) {
                            updateRentProgress(rentData, 0);
                            infoText.setVisibility(View.VISIBLE);
                        } else {
                            infoText.setVisibility(View.GONE);
                        }
                    } else {
                        selectedObjView.setVisibility(View.GONE);
                        rentedRoomView.setVisibility(View.VISIBLE);
                        reservedObjView.setVisibility(View.GONE);
                    }
                }
                bottomButtonsLayout.setVisibility(View.GONE);
                selectedObjView.setShortCostVisible(false);
                selectedObjView.setUseReservationStateInsteadOfObjName(BaseApplication.getInstance2().requiresVersionCheck());
                selectedObjView.setCustomButtonVisible(BaseApplication.getInstance2().isObjLocked(obj));
                selectedObjView.setCustomButtonText(BaseApplication.getInstance2().getObjLabel(obj));
                if (activeTrip != null && dataLayer == null) {
                    selectObject(obj, true);
                }
                initDataPresenter();
                ScreenWakeLock.allowScreenOff(this);
                NotificationHelper.reset(this);
            } else if (rentData.isReservationConsumedOnly()) {
                // A reservation that is only consumed removes the data layer from the active trip.
                if (dataLayer != null && activeTrip != null) {
                    activeTrip.removeItem(dataLayer, true);
                }
                infoText.setVisibility(View.GONE);
                infoText.setText(StringIds.rentInfoDefault);
                contentContainer.setVisibility(View.GONE);
                if (obj.isVehicle()) {
                    selectedObjView.setVisibility(View.VISIBLE);
                    selectedObjView.setButtonsPanelVisible(false);
                    bottomButtonsLayout.setVisibility(View.VISIBLE);
                    // In this state the estimated-cost button also requires a car-sharing object.
                    // Active usage below does not.
                    finishRentView.setEstimatedCostButtonVisible(obj.isCarSharing() && !isOverlayShown() && BaseApplication.getInstance2().usesTestServer() && !rentData.isServiceOrder());
                    rentedRoomView.setVisibility(View.GONE);
                } else {
                    selectedObjView.setVisibility(View.GONE);
                    bottomButtonsLayout.setVisibility(View.GONE);
                    rentedRoomView.setVisibility(View.VISIBLE);
                }
                selectedObjView.setShortCostVisible(false);
                reservedObjView.setVisibility(View.GONE);
                if (activeTrip != null && obj.isCarSharing()) {
                    selectObject(obj, false);
                }
                stopDataPresenter();
                hideTooltip();
                ScreenWakeLock.allowScreenOff(this);
                NotificationHelper.reset(this);
            } else if (rentData.isActiveUsage()) {

                infoText.setVisibility(View.GONE);
                infoText.setText(StringIds.rentInfoDefault);
                contentContainer.setVisibility(View.GONE);
                if (obj.isVehicle()) {
                    selectedObjView.setVisibility(View.VISIBLE);
                    selectedObjView.setButtonsPanelVisible(false);
                    bottomButtonsLayout.setVisibility(View.VISIBLE);
                    finishRentView.setEstimatedCostButtonVisible(!isOverlayShown() && BaseApplication.getInstance2().usesTestServer() && !rentData.isServiceOrder());
                    rentedRoomView.setVisibility(View.GONE);
                } else {
                    selectedObjView.setVisibility(View.GONE);
                    bottomButtonsLayout.setVisibility(View.GONE);
                    rentedRoomView.setVisibility(View.VISIBLE);
                }
                selectedObjView.setShortCostVisible(false);
                reservedObjView.setVisibility(View.GONE);
                if (activeTrip != null && obj.isCarSharing()) {
                    selectObject(obj, false);
                }
                stopDataPresenter();
                hideTooltip();
                // The screen is kept on only during active usage. Every other branch lets it turn
                // off.
                ScreenWakeLock.keepScreenOn(this);
                if (BaseApplication.getInstance2().isPushEnabled()) {
                    BaseApplication.getInstance2().getNotifier().markObj(obj.getObjId());
                    // A pending finish operation for this object opens the offline finish-rent
                    // screen.
                    RentOperation rentOp = BaseApplication.getInstance2().getNotifier().findOperation(2, obj.ObjId);
                    if (rentOp != null) {
                        NoInternetFinishRentActivity.start(this, -1,
                                rentOp.rent, SessionManager.getInstance().getObj(rentOp.rent.ObjId));
                    }
                }
                // The lock state passed on is the inverse of LocksOpen. It is null when the object
                // has no input state.
                NotificationHelper.updateRentNotification(this, obj, rentData,
                        getRentController().getObjInputState(obj.ObjId) != null ? Boolean.valueOf(!getRentController().getObjInputState(obj.ObjId).LocksOpen) : null,
                        Boolean.TRUE, null, objControlFabEnabled, false);
            }
            if (optionsMenu != null) {
                updateObjMenu(obj, rentData);
            }
            handleMapData(null);
            updateStreetView(obj);
            syncObjRequest(obj, true);
        } else {
            infoText.setVisibility(View.GONE);
            selectedObjView.setVisibility(View.GONE);
            bottomButtonsLayout.setVisibility(View.GONE);
            rentedRoomView.setVisibility(View.GONE);
            reservedObjView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
            clearMapPoints();
            stopDataPresenter();
            hideTooltip();
            ScreenWakeLock.allowScreenOff(this);
            NotificationHelper.reset(this);
        }
        // These steps run for every state, including no object.
        updateEstimatedCostPanel(obj);
        refreshObjPoints(obj, rentData);
        updateExtendMenuItem(rentData);
        updateBottomMargins();
        setOtherRentals(rentDataList, rentData);
        updateRentMapIcons(rentDataList);
        if (obj != null) {
            updateRemoteControlFab(getRentController().getObjInputState(obj.ObjId));
        }
        updateOpenState(rentData, slidingPanel.isCollapsed());
        refreshPanels(obj, rentData);
        if (optionsMenu != null) {
            updateMenuVisibility(optionsMenu, SessionManager.getInstance().getObjs(), rentDataList);
        }
    }

    private void showOrderFab() {
        bottomPanelVisible = true;
        bottomPanel.setVisibility(View.VISIBLE);
        ((FloatingActionButton) speedDialFab.findViewById(ViewIds.speedDialMainFab))
                .setImageResource(DrawableIds.orderFabIcon);
    }

    /**
     * The selected place is cleared even when there is no active trip. A two-point path is drawn
     * only near the map center with a positioned object. Otherwise the camera recenters on the
     * user.
     */
    private void showRoute() {
        setSelectedPlace(null, false);
        if (activeTrip == null) {
            return;
        }
        if (activeTrip.isNearCenter(getLatLng()) && selectedObj != null && selectedObj.hasPosition()) {
            ArrayList<LatLng> path = new ArrayList<>(2);
            path.add(getLatLng());
            path.add(selectedObj.getPosition());
            showPath(path);
        } else {
            setCameraTarget(getLatLng(), activeTrip.getZoom());
        }
    }

}
