package pl.cysavo.pda.android.alttaxishared.activities;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import it.sephiroth.android.library.tooltip.Tooltip;
import java.util.ArrayList;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.errors.NotificationHelper;
import app.errors.VehicleCommands;
import app.map2.MapController;
import pl.cysavo.map.data.MapMarker;
import pl.cysavo.map.data.PointListShape;
import pl.cysavo.pda.android.alttaxishared.data.EstimatedCostTarget;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ParkingNotAllowedReasons;
import pl.cysavo.pda.android.alttaxishared.data.PointGroupTypes;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.alttaxishared.data.RentReservationBase;
import pl.cysavo.pda.android.alttaxishared.fragments.ObjRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.views.BaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.EstimatedCostView;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.RentBaseView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.RentedVehicleListView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.cysavo.pda.android.shared.view.StreetViewPreview;
import pl.cysavo.tools.network.NetworkHelper;
import pl.cysavo.tools.ui.SlidingUpPanel;
import pl.garbevio.m.comboclientmobile.model.SelneRiaRecord;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import app.res.DimenIds;
import res.AttrIds;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.beacon.scan.BeaconScanner;
import app.beacon.scan.CountdownTimer;
import app.beacons.SessionManager;
import app.settings.AppSettings;
import app.bitmap.ThemeResources;
import display.DensityUtils;

public class MainActivity extends NavigationDrawerActivity implements View.OnClickListener,
        MapController.MapEventListener, CountdownTimer.TickListener,
        NetworkHelper.OnlineStateListener, FinishRentView.Listener, SelectedObjView.OnSelectedObjActionListener,
        ObjTypeSelectionView.ObjTypeSelectionChangedListener, RentedRoomOfficeView.RentedRoomActionListener, ReservedBaseObjView.ActionListener, SelectedOrderView.OnOrderActionListener {

    private RentBaseView customReservationView;

    private ObjRecyclerFragment objRecyclerFragment;
    private BaseObjView currentSharingView;
    private RentedVehicleListView rentedVehicleList;


    enum ViewMode {Obj, Order}


    EstimatedCostView estimatedCostView;

    private MenuItem enableMenuItem;
    private MenuItem closeRemoteMenuItem;

    PointListShape dataLayer;
    private PointListShape pendingMapPoint;
    private EstimatedCostTarget costTargetFrom;
    private EstimatedCostTarget costTargetTo;

    private FrameLayout mapFrame;
    private SlidingUpPanel slidingPanel;
    private FrameLayout bottomContainer;
    private ViewGroup actionContainer;
    private ViewMode currentMode = ViewMode.Obj;

    private SelectedObjView selectedObjView = null;
    private Tooltip.TooltipView tooltip = null;
    private StreetViewPreview streetViewPreview = null;
    ObjTypeSelectionView objTypeSelectionView = null;
    private FinishRentView finishRentView = null;
    private ViewGroup bottomButtons = null;
    private FabSpeedDial speedDialFab = null;
    /**
     * While true, updateRemoteControlFab leaves the fab icon unchanged.
     */
    private boolean bottomPanelVisible = false;
    private ViewGroup bottomBarContainer = null;

    private boolean mapInitialized = false;

    private boolean forceObjUpdate = false;

    private ObjFiltering objFiltering = new ObjFiltering();


    /**
     * Example: left margin 16 px and collapsed height 200 px give the preview a bottom margin of
     * 216 px.
     */
    private void updateBottomMargins() {
        int height = slidingPanel.getCollapsedHeight();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) streetViewPreview.getLayoutParams();
        lp.bottomMargin = lp.leftMargin + height;
        streetViewPreview.setLayoutParams(lp);

        lp = (FrameLayout.LayoutParams) bottomButtons.getLayoutParams();
        // The buttons sit 32 dp below the panel top. At density 2 and height 300 px the margin is
        // 300 - 64 = 236 px.
        lp.bottomMargin = (int) (height - DensityUtils.dpToPx(32.0F, this));
        bottomButtons.setLayoutParams(lp);
    }


    /**
     * Builds a two-part text in which only the hint after the blank line is recoloured and
     * resized.
     */
    final CharSequence buildObjInfoText(ClientObjDataExtended obj) {
        String carInfo = getString(obj.isScooter() ? StringIds.obj_info_scooter : StringIds.obj_info_car);
        String yourCar = getString(StringIds.obj_info_hint_format, getString(StringIds.obj_info_hint_arg).toLowerCase());
        SpannableString ss = new SpannableString(carInfo + "\n\n" + yourCar);
        int carInfoLen = carInfo.length();
        int ssLen = ss.length();
        ss.setSpan(new ForegroundColorSpan(ThemeResources.getThemeData(this, AttrIds.secondary_text_color)), carInfoLen, ssLen, 0);
        // 13 is in sp. With scaledDensity 2.0 the hint is drawn at 26 px.
        ss.setSpan(new AbsoluteSizeSpan((int) (13 * getResources().getDisplayMetrics().scaledDensity)), carInfoLen, ssLen, 0);

        return ss;
    }

    private AreaCallback dumpZoneCallback = null;
    private AreaCallback forbiddenAreaCallback = null;

    private float lastZoom = -1;

    /**
     * ObjId of the last object whose areas were requested; refreshObjPoints compares against it.
     */
    private int lastAction = 0;

    private boolean objControlFabEnabled = true;


    private void refreshObjPoints(ClientObjDataExtended selObj, RentData activeRent) {
        if (selObj == null) {
            clearParkingAreas();
            return;
        }

        // Areas are requested only once per selected object
        if (lastAction == selObj.ObjId)
            return;

        clearParkingAreas();

        if (!NetworkHelper.IsOnline(this) || !SelneRiaEngine.hasUserData()) {
            return;
        }

        // Recorded only after the online and user-data checks, so a pass made while offline does
        // not block a later retry for the same object.
        lastAction = selObj.ObjId;

        // No rent and a base point: one area for that base, none for master objects. No rent and
        // no base: all dump zones of the group. With a rent, active usage asks for Stop-mode
        // areas, anything else for Start-mode areas.
        if (activeRent == null) {
            if (selObj.ObjBasePointId > 0) {
                if (!selObj.isMasterObj()) {
                    dumpZoneCallback = new AreaCallback();
                    SelneRiaEngine.getArea(selObj.ObjBasePointId, dumpZoneCallback);
                }
            } else {
                dumpZoneCallback = new AreaCallback();
                SelneRiaEngine.getAreas(PointGroupTypes.SelneRia_DumpZone, selObj.GroupId, dumpZoneCallback);
            }
        } else if (activeRent.isActiveUsage()) {
            dumpZoneCallback = new AreaCallback();
            SelneRiaEngine.getCurrentAreas(activeRent.ShipmentId, PointGroupTypes.SelneRia_DumpZone, RentParkingData.RentParkingModes.Stop, dumpZoneCallback);
        } else {
            dumpZoneCallback = new AreaCallback();
            SelneRiaEngine.getCurrentAreas(activeRent.ShipmentId, PointGroupTypes.SelneRia_DumpZone, RentParkingData.RentParkingModes.Start, dumpZoneCallback);
        }

        // Forbidden areas are requested for the group in every branch that gets this far.
        forbiddenAreaCallback = new AreaCallback();
        SelneRiaEngine.getAreas(PointGroupTypes.SelneRia_ForbiddenParkingArea, selObj.GroupId, forbiddenAreaCallback);
    }


    /**
     * Does nothing until the options menu has been created.
     */
    private void updateExtendMenuItem(RentData rent) {
        Menu menu = optionsMenu;
        if (menu == null)
            return;

        MenuItem mI = menu.findItem(ViewIds.extend_rent);
        mI.setVisible(rent != null && rent.canBeExtended());
    }


    /**
     * Asks for Stop-mode parking using the beacons found for this rent; the callback handles the
     * result.
     */
    private void stopRentParking(RentData rent) {
        showProgress();

        SelneRiaEngine.getCurrentParking(rent.ShipmentId, rent.ObjId, getRentController().findParkingBeacons(rent), RentParkingData.RentParkingModes.Stop, false, new RentParkingCallback(this, rent));
    }


    private void refreshInputState(ClientObjDataExtended obj, RentData activeRent, ObjInputStateDataList inputStates, ArrayList<BTCarControlServiceData> services) {
        rentedVehicleList.updateObjInputStates(inputStates);

        ObjInputStateData inputState = inputStates == null || obj == null ? null : inputStates.getForObj(obj.ObjId);
        if (inputState != null) {
            updateRemoteControlFab(inputState);
        }
        refreshPanels(obj, activeRent);

        if (customReservationView != null) {
            customReservationView.setInputStateData(inputState);
        }

        // The fab is shown outright for IOT objects, when booking is disallowed or when the object
        // is blocked. Otherwise it needs a Bluetooth adapter, no busy vehicle command, an active
        // rent, and Bluetooth control or services. It also needs Bluetooth control, a finished
        // usage, or ignition off with remote control inactive. Finally the reservation must be
        // consumed, or an update forced, or push enabled.
        boolean visible = ((obj != null && obj.isIOT())
                || !BaseApplication.getInstance2().allowsBooking())
                || !isNotBlocked(obj)
                || (BeaconScanner.checkAdapter(this, false, false) != null && !VehicleCommands.isBusy()
                && ((isBtControlAvailable(obj) || services != null && services.size() > 0)
                && (isBtControlAvailable(obj) || (activeRent != null && activeRent.isFinishedUsage()) || (inputState != null && inputState.IgnitionOff && !inputState.IsRemoteControlActive))
                && activeRent != null && (activeRent.isReservationConsumed() || forceObjUpdate || BaseApplication.getInstance2().isPushEnabled())));

        updateObjControlFab(obj, activeRent, visible, inputState != null && inputState.IgnitionOff, "updateInputStateViews");


        if (inputState != null) {
            updateRemoteControlFab(inputState);

            if (activeRent != null && activeRent.isActiveUsage()) {
                NotificationHelper.updateRentNotification(this, obj, activeRent,
                        !inputState.LocksOpen, null, null, objControlFabEnabled, true);
            }
            if (enableMenuItem != null) {
                enableMenuItem.setVisible(rentData != null && rentData.canBeOpenedViaRemoteControl() && !inputState.IsRemoteControlActive);
            }
            if (closeRemoteMenuItem != null) {
                // Equivalent to rentData != null, remote opening allowed and remote control
                // active, so the two items are never visible together.
                closeRemoteMenuItem.setVisible(!(rentData == null || !rentData.canBeOpenedViaRemoteControl() || !inputState.IsRemoteControlActive));
            }
        } else {
            if (enableMenuItem != null) {
                enableMenuItem.setVisible(false);
            }
            if (closeRemoteMenuItem != null) {
                closeRemoteMenuItem.setVisible(false);
            }

        }

    }

    /**
     * Icon precedence: no state, then remote control active, then engine running, then locks.
     * While the bottom panel is visible the icon is left unchanged.
     */
    private void updateRemoteControlFab(ObjInputStateData inputState) {
        if (bottomPanelVisible)
            return;
        if (inputState == null) {
            ((FloatingActionButton) speedDialFab.findViewById(ViewIds.speed_dial_fab)).setImageResource(DrawableIds.ic_fab__no_state);
        } else if (inputState.IsRemoteControlActive) {
            ((FloatingActionButton) speedDialFab.findViewById(ViewIds.speed_dial_fab)).setImageResource(DrawableIds.ic_fab__keyless_unlocked_active);
        } else if (!inputState.IgnitionOff) {
            ((FloatingActionButton) speedDialFab.findViewById(ViewIds.speed_dial_fab)).setImageResource(DrawableIds.ic_fab__engine_running);
        } else {
            // Ignition off with locks open: a rented or in-use object shows the control icon,
            // otherwise StarterLock decides.
            if (inputState.LocksOpen) {
                if (getRentController().hasRent(inputState.ObjId) || getRentController().hasActiveUsage(inputState.ObjId)) {
                    ((FloatingActionButton) speedDialFab.findViewById(ViewIds.speed_dial_fab)).setImageResource(DrawableIds.ic_fab__control);
                } else {
                    ((FloatingActionButton) speedDialFab.findViewById(ViewIds.speed_dial_fab)).setImageResource(inputState.StarterLock ? DrawableIds.ic_fab__control : DrawableIds.ic_fab__engine_running);
                }
            } else {
                ((FloatingActionButton) speedDialFab.findViewById(ViewIds.speed_dial_fab)).setImageResource(DrawableIds.ic_fab__locked);
            }
        }
    }

    /**
     * Any reason not matched below falls back to the outside-dump-zone text.
     */
    final String getParkingNotAllowedText(int reason) {
        int resId = StringIds.parking_not_allowed_outside_dump_zone;
        if (reason == ParkingNotAllowedReasons.OutsideDumpZone.getValue()) {
            resId = StringIds.parking_not_allowed_outside_dump_zone;
        } else if (reason == ParkingNotAllowedReasons.ParkingCapacityExceeded.getValue()) {
            resId = StringIds.parking_not_allowed_capacity_exceeded;
        } else if (reason == ParkingNotAllowedReasons.OutsideBase.getValue()) {
            resId = StringIds.parking_not_allowed_outside_base;
        } else if (reason == ParkingNotAllowedReasons.InsideForbiddenArea.getValue()) {
            resId = StringIds.parking_not_allowed_inside_forbidden_area;
        }
        return getString(resId);
    }


    private void updateMapObjects(ClientObjDataExtended selectedObj, RentData activeRent, ArrayList<ClientObjDataExtended> allObjs, ObjFiltering filtering, boolean centerOnObj) {
        for (ClientObjDataExtended obj : allObjs) {
            // Distances are refreshed from the current location before any filtering or selection
            // uses them.
            obj.updateByLocation(getLatitude2(), getLongitude2());
        }

        // One-time initial fit of the camera. mapInitialized is set only when a map controller
        // exists, so without one this runs again on the next call.
        if (selectedObj == null && getRentController().canRent() && !mapInitialized && currentMode == ViewMode.Obj) {
            for (ClientObjDataExtended obj : allObjs) {
                if (obj.hasPosition()) {
                    break;
                }
            }
            if (mapController != null) {
                ArrayList<LatLng> pointList = new ArrayList<>();
                if (getLastLocation() != null) {
                    pointList.add(getLatLng());
                }

                // Every object with a valid position contributes to the camera path, even ones the
                // filter keeps off the map.
                for (ClientObjDataExtended o : SessionManager.getInstance().getObjs()) {
                    if (!o.hasValidPosition())
                        continue;

                    if (!mapController.contains(o)) {
                        if (matchesFilter(o, filtering)) {
                            mapController.addItem(o, false);
                        }
                    }
                    pointList.add(new LatLng(o.getPosition().latitude, o.getPosition().longitude));
                }
                if (pointList.size() > 0) {
                    showPath(pointList);
                }

                // A refresh is issued only if none is already pending.
                if (!mapController.isRefreshScheduled()) {
                    mapController.refresh();
                }

                mapInitialized = true;
            }
        }

        if (mapController != null) {
            for (ClientObjDataExtended obj : allObjs) {
                // Objects are dropped from the map only while renting is possible and the object
                // has no rent. The reasons are that it is unavailable, that an overlay is open and
                // it is not the selected one, or that it fails the filter. If the dropped object
                // is the selected one, a new one is picked and the method returns early, skipping
                // panels and the list.
                if (getRentController().canRent() && getRentController().getRentForObj(obj.ObjId) == null && ((!obj.isAvailable() || obj != selectedObj && isOverlayShown()) || !matchesFilter(obj, filtering))) {
                    mapController.removeItem(obj, false);
                    if (obj != selectedObj) {
                        continue;
                    }
                    RentReservationBase rent = rentData;
                    if (rent == null) {
                        selectNearestObj(allObjs, selectedObj.hasValidPosition() ? selectedObj.getPosition() : getLatLng(), true);
                    } else if (rent.ObjId != selectedObj.ObjId) {
                        selectObj(SessionManager.getInstance().getObj(rentData.ObjId), activeRent, false, false, true);
                    }
                    return;
                }
                if (!obj.hasValidPosition() || !matchesFilter(obj, filtering))
                    continue;

                if (allObjs.contains(obj) || !mapController.contains(obj)) {
                    if (obj == selectedObj || getRentController().isObjShown(obj.ObjId) && !isOverlayShown()) {
                        if (obj.isAvailable()) {

                            BravaRaData lastSample = obj.LastSampleRec;
                            SelneRiaRecord record;
                            // The active icon is forced whenever the last sample carries no
                            // inactivity note.
                            obj.setForcedActiveMapIcon(lastSample == null || (record = lastSample.ATRec) == null || record.ObjInactivityNote == null);

                            // Read before updateItem moves the marker, so centering follows the
                            // object only if its old marker was on screen or it had none.
                            LatLng prevPos = mapController.getMarkerPosition(obj);

                            mapController.updateItem(obj, false);

                            if (obj == selectedObj) {
                                if (centerOnObj && (getRentController().hasReservation(selectedObj.ObjId) || getRentController().hasActiveUsage(selectedObj.ObjId)) && (prevPos == null || mapController.isOnScreen(prevPos))) {
                                    centerOnObj(obj, false);
                                }

                                if (isOverlayShown()) {
                                    estimatedCostView.updateClient(selectedObj);
                                }
                            }
                        }
                    }
                }

            }

            // Removes object markers no longer in allObjs; markers of other kinds, such as area
            // shapes, stay.
            for (MapMarker poly : mapController.getItems()) {
                if (poly instanceof ClientObjDataExtended && !allObjs.contains(poly))
                    mapController.removeItem(poly, false);
            }

            mapController.refresh();
        }

        refreshPanels(selectedObj, activeRent);

        if (objRecyclerFragment != null) {
            ArrayList<ClientObjDataExtended> filteredObjs = filterAvailableObjs(allObjs, 0);


            // After a removal i is stepped back so the element shifted into slot i is checked too.
            int i = 0;
            while (i < filteredObjs.size()) {
                if (!matchesFilter(filteredObjs.get(i), filtering) || getRentController().getRentForObj(filteredObjs.get(i).ObjId) != null) {
                    filteredObjs.remove(i);
                    i--;
                }
                i++;
            }

            // The selected object is shown in its own panel, so it is kept out of the list.
            filteredObjs.remove(selectedObj);
            boolean carSharingFound = false;
            int carSharingCount = 0;

            // Caps car-sharing entries in the list. With no user data only the first is kept. A
            // non-serviceman keeps up to getMaxRetries(), and a serviceman keeps all.
            for (int k = 0; k < filteredObjs.size(); k++) {
                if (filteredObjs.get(k).isCarSharing()) {
                    if (carSharingFound) {
                        filteredObjs.remove(k);
                        k--;
                    } else {
                        carSharingCount++;
                        if (SessionManager.getInstance().getUserData() == null || !SessionManager.getInstance().getUserData().IsSelneRiaServiceman && carSharingCount == BaseApplication.getInstance2().getMaxRetries()) {
                            carSharingFound = true;
                        }
                    }
                }
            }

            // The list is rebuilt only when size or item identity (not equality) changes;
            // otherwise the adapter is just refreshed.
            boolean refillList = objRecyclerFragment.getItems() == null;

            if (!refillList && objRecyclerFragment.getItems().size() != filteredObjs.size()) {
                refillList = true;
            }
            if (!refillList) {
                for (int k = 0; k < filteredObjs.size(); k++) {
                    if (filteredObjs.get(k) != objRecyclerFragment.getItems().get(k)) {
                        refillList = true;
                        break;
                    }
                }
            }

            if (refillList) {
                if (objRecyclerFragment.getView() != null) {
                    // Example: 5 items at an item height of 72 px reserve 360 px.
                    objRecyclerFragment.getView().setMinimumHeight(filteredObjs.size() * getResources().getDimensionPixelSize(DimenIds.obj_list_item_height));
                }
                objRecyclerFragment.setItems(filteredObjs);
            } else {
                objRecyclerFragment.refreshAdapter();
            }

            // The bottom bar is hidden only when some type is selected and the list is non-empty.
            bottomBarContainer.setVisibility(objTypeSelectionView.getSelectedTypes().size() != 0 && objRecyclerFragment.getItems().size() != 0 ? View.GONE : View.VISIBLE);
        }


    }

    /**
     * Pending point and cost targets are always taken off the map, but their references are
     * cleared only when cancelled, so they can be shown again later.
     */
    private void refreshRentView(ClientObjDataExtended obj, RentData activeRent, RentDataList userRents, boolean cancelled) {
        estimatedCostView.setVisibility(View.GONE);

        toolbar.setNavigationIcon(getNavigationIconResId());
        updateEstimatedCostPanel(obj);

        if (mapController != null) {
            if (pendingMapPoint != null) {
                mapController.removeItem(pendingMapPoint, true);
                if (cancelled) {
                    pendingMapPoint = null;
                }
            }
            if (costTargetFrom != null) {
                mapController.removeItem(costTargetFrom, true);
                if (cancelled) {
                    costTargetFrom = null;
                }
            }
            if (costTargetTo != null) {
                mapController.removeItem(costTargetTo, true);
                if (cancelled) {
                    costTargetTo = null;
                }
            }
            mapController.getMapObject().setTrafficEnabled(AppSettings.Companion.getInstance().getMapTrafficEnabled());
            if (obj != null && obj.hasValidPosition()) {
                moveCameraTo(obj.getPosition());
            }
        }

        selectedObjView.setEstimatedCostButtonVisible(true);
        // Service orders never offer the estimated-cost button when finishing.
        finishRentView.setEstimatedCostButtonVisible(activeRent == null || !activeRent.isServiceOrder());

        updateMapObjects(obj, activeRent, getObjects(), objFiltering, false);
    }


    private void updateRentMapIcons(RentDataList rents) {
        if (rents == null)
            return;

        ArrayList<ClientObjDataExtended> objs = SessionManager.getInstance().getObjs();
        for (ClientObjDataExtended obj : objs) {
            RentData rent = rents.getFirstRentFor(obj.ObjId, false);
            // The override is cleared unless the rent is reserved, consumed or in active usage.
            // Vehicles are overridden only when multiple objects are allowed. Objects of any other
            // kind keep whatever override they had.
            if (rent == null || !rent.isObjReserved() && !rent.isReservationConsumed() && !rent.isActiveUsage()) {
                obj.setOverriddenMapIcon(null);
                continue;
            }
            if (obj.isVehicle() && BaseApplication.getInstance2().allowsMultipleObjs()) {
                // In use or consumed shows the map marker; merely reserved shows the list icon.
                obj.setOverriddenMapIcon(((BitmapDrawable) getDrawable((rent.isActiveUsage() || rent.isReservationConsumed()) ? BaseApplication.getInstance2().getObjMarkerRes(obj) : BaseApplication.getInstance2().getListItemIconRes(obj))).getBitmap());
            } else if (obj.isHotelItem()) {
                obj.setOverriddenMapIcon(((BitmapDrawable) getDrawable((rent.isActiveUsage() || rent.isReservationConsumed()) ?
                        obj.isSelected() ? DrawableIds.ic_map__hotel_reserved_active_selected : DrawableIds.ic_map__hotel_reserved_active :
                        obj.isSelected() ? DrawableIds.ic_map__hotel_reserved_selected : DrawableIds.ic_map__hotel_reserved))
                        .getBitmap());
            } else if (obj.isOfficeItem()) {
                obj.setOverriddenMapIcon(((BitmapDrawable) getDrawable((rent.isActiveUsage() || rent.isReservationConsumed()) ?
                        obj.isSelected() ? DrawableIds.ic_map__office_reserved_active_selected : DrawableIds.ic_map__office_reserved_active
                        : obj.isSelected() ? DrawableIds.ic_map__office_reserved_selected : DrawableIds.ic_map__office_reserved))
                        .getBitmap());
            }
        }

        // Only objects already on the map are updated; none are added here.
        if (mapController != null) {
            for (ClientObjDataExtended obj : objs) {
                if (mapController.contains(obj))
                    mapController.updateItem(obj, false);
            }
            mapController.refresh();
        }

    }

    private void hideTooltip() {
        if (tooltip != null)
            tooltip.hide();
    }

    /**
     * The map's bottom padding follows the collapsed height at once, even when the panel itself
     * waits for layout.
     */
    private void setCollapsedPanelHeight(final int height) {
        if (mapFrame.getHeight() > 0) {
            slidingPanel.setCollapsedHeight(height);
            slidingPanel.setVisibility(View.VISIBLE);
            // Written only when it differs, avoiding a needless layout request.
            if (actionContainer.getMinimumHeight() != mapFrame.getHeight() - slidingPanel.getTopMargin())
                actionContainer.setMinimumHeight(mapFrame.getHeight() - slidingPanel.getTopMargin());
        } else {
            // Not measured yet: apply once the layout pass has run
            mapFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    slidingPanel.setCollapsedHeight(height);
                    slidingPanel.setVisibility(View.VISIBLE);
                    // Example: a 1600 px map with a 200 px panel top margin gives a minimum height
                    // of 1400 px.
                    actionContainer.setMinimumHeight(mapFrame.getHeight() - slidingPanel.getTopMargin());
                    // Removed after the first callback, so the deferred update runs once.
                    mapFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        if (mapController != null)
            mapController.setPadding2(mapController.getPaddingLeft(), mapController.getPaddingTop(), mapController.getPaddingRight(), height);

    }

    /**
     * The click listener is detached before removal, and the reference is cleared even when no
     * view was shown.
     */
    private void removeOverlayView() {
        View view = currentSharingView;
        if (view != null) {
            view.setOnClickListener(null);
            getProgressLayout().removeView(currentSharingView);
        }
        currentSharingView = null;
    }

}
