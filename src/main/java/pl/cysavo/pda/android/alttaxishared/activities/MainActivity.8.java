package pl.cysavo.pda.android.alttaxishared.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.data.kml.KmlLayer;
import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import app.api.SelneRiaEngine;
import base.BaseApplication;
import beacon.BeaconConnection;
import app.beacon.scan.BeaconScanner;
import app.beacon.scan.CountdownTimer;
import callbacks.ResultCallback;
import app.errors.NotificationHelper;
import app.errors.VehicleCommands;
import dialogs.DialogHelper;
import display.DensityUtils;
import app.map.GoogleMapHelper;
import app.map2.MapController;
import navigation.NavigationHelper;
import pl.cysavo.pda.android.easyshare.R;
import app.beacons.SessionManager;
import app.bitmap.ThemeResources;

import pl.cysavo.map.GoogleMapFragment;
import pl.cysavo.map.data.MapElement;
import pl.cysavo.pda.android.alttaxishared.data.ChargingStationDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.ParkingDetailView;
import pl.cysavo.pda.android.alttaxishared.views.RentBaseView;
import pl.cysavo.pda.android.alttaxishared.views.RentOverlayView;
import pl.cysavo.pda.android.alttaxishared.views.RentParamsView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.icons.ObjMediaData;
import pl.cysavo.tools.network.NetworkHelper;
import pl.cysavo.tools.ui.SlidingUpPanel;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.Pair;

public class MainActivity extends NavigationDrawerActivity
        implements View.OnClickListener, MapController.MapEventListener, CountdownTimer.TickListener,
        NetworkHelper.OnlineStateListener, FinishRentView.Listener, SelectedObjView.OnSelectedObjActionListener,
        ObjTypeSelectionView.ObjTypeSelectionChangedListener, RentedRoomOfficeView.RentedRoomActionListener, ReservedBaseObjView.ActionListener, SelectedOrderView.OnOrderActionListener
{
    private ParkingDetailView v;
    private RentBaseView mustViewToShow;
    RentOverlayView rentOverlayView;
    private MenuItem refreshRemoteMenuItem;
    private MenuItem closeRemoteMenuItem;
    private ArrayList<BTCarControlServiceData> btCarControlServices;
    private SelectedObjView selectedObjView = null;
    private SelectedOrderView selectedOrderView = null;

    private Snackbar mPushNotificationSnackbar;
    private Snackbar emptySnackbarHelper;

    private ViewGroup slidingHeaderView;
    private SlidingUpPanel slidingPanel;
    private CountdownTimer countdownTimer;

    private GoogleMapFragment mapFragment;
    private ViewGroup bottomBar;

    private BeaconConnection beaconConnection = null;

    private RentedRoomOfficeView rentedRoomOfficeView = null;
    private ReservedBaseObjView reservedBaseObjView = null;

    ObjTypeSelectionView objTypeSelectionView = null;

    private RentParamsView rentParamsView = null;
    private FinishRentView finishRentView = null;

    private boolean isSlidePanelShown = false;

    private FloatingActionButton locationFab = null, addFab = null;

    private ProgressBar loadingBar = null;

    private HashSet<Integer> autoStartedOrderIds = new HashSet<>();

    private Pair<ParkingData, KmlLayer> parkingPair = null;

    /**
     * When false, location updates select the nearest object while nothing is selected.
     */
    boolean autoUpdateSelectedObj = true;

    private AlertDialog autoStartDialog = null;
    private AlertDialog confirmationDialog = null;

    private HashSet<Integer> handledIds = new HashSet<>();

    private Place selectedPlace = null;

    /**
     * Follows the last reported connection state.
     */
    private boolean forceUpdateObj = false;

    OrderFiltering orderFiltering = new OrderFiltering();
    private ObjFiltering objFiltering = new ObjFiltering();

    private float lastZoomLevel = -1.0F;

    private boolean objFetchInProgress = false;

    /**
     * Null until the first pause, which skips the resume reselection check.
     */
    Date prevDate = null;

    @Override
    public void onParkingDataLoaded(final ParkingDataList orObjs)
    {
        // Parking data is dropped while the parking type is not enabled in the type selector.
        if (!objTypeSelectionView.isParkingEnabled())
            return;

        // Map work is deferred until the session is ready.
        runWhenSessionReady(new MapController.LoadCallback()
        {
            @Override
            public void onFinished()
            {
                mapController.hideItems(orObjs, true);
                ParkingData alreadySelected = null;
                // The match uses equals against the previous selection, so the layer is redrawn
                // from the reloaded instance.
                if(parkingPair != null) {
                    for(ParkingData p : orObjs) {
                        if(p.equals(parkingPair.getL())) {
                            alreadySelected = p;
                            break;
                        }
                    }
                }

                // re-show the layer of the parking that was selected before the reload
                if(alreadySelected != null) {
                    // The old layer is cleared first so two parking layers are never shown at
                    // once.
                    clearParkingLayer();
                    showParkingKml(alreadySelected);
                }
            }
        });
    }

    @Override
    protected void setMenuEnabled(boolean enabled)
    {
        super.setMenuEnabled(enabled);

        // Offline, without push, with a rent that is not in active usage, the control button is
        // turned off.
        if (!enabled && !BaseApplication.getInstance2().isPushEnabled() && rentData != null && !rentData.isActiveUsage())
            updateObjControlFab(selectedObj, rentData, false, false, "onOnlineConnectionStateChanged");

        if (finishRentView != null)
            finishRentView.setEnabled(enabled);

        if (rentedRoomOfficeView != null)
            rentedRoomOfficeView.setEnabled(enabled);

        if (selectedObjView != null)
            selectedObjView.setEnabled(enabled);

        if (reservedBaseObjView != null)
            reservedBaseObjView.setEnabled(enabled);

        if (!enabled)
        {
            // The offline snackbar is shown only if it is not already visible, so repeated offline
            // events do not show it again.
            if (!emptySnackbarHelper.isShown())
                emptySnackbarHelper.show();
        }
        else
        {
            // Back online: the offline snackbar goes away and the feedback for the current object
            // is refreshed.
            emptySnackbarHelper.dismiss();
            showObjectFeedback(getCurrentObject());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        runWhenDataReady(new ActivityResultHandler(this, requestCode, data, resultCode));
    }

    @Override
    public void onBackPressed()
    {
        // Back press order: rent overlay, places card, expanded panel, attached parking detail
        // view, then the default behaviour.
        if (isOverlayShown())
        {
            refreshRentView(selectedObj, rentData, getRentController().getRentDataList(), false);
            if(getRentController().isSharingEnabled()) {
                if (getRentController().isSharingObj(selectedObj.ObjId)) {
                    addSharingView(selectedObj);
                }
            }
            if (selectedObj.hasValidPosition())
                mapController.animateToCenter(selectedObj.getPosition(), null);
        }
        else if (isPlacesCardVisible())
            openDrawer();
        else if (slidingPanel.isExpanded())
            slidingPanel.snapToCollapsed();
        else if (v != null && v.getParent() != null) {
            // The parking detail view is removed only while it is still attached to the progress
            // layout.
            getProgressLayout().removeView(v);
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        // The parameter v hides the field v, so here v is the clicked view. A null view only hides
        // the tooltip.
        if (v == null)
            hideTooltip();
        else if (v == selectedObjView || v == rentParamsView || v == finishRentView || v == rentedRoomOfficeView || v == reservedBaseObjView)
        {
            // Tapping a card while the panel is collapsed also centres on the object. The panel
            // always ends up collapsed.
            if (slidingPanel.isCollapsed() && selectedObj != null && selectedObj.getPosition() != null && mapController != null)
                mapController.centerAndZoom(selectedObj.getPosition());
            slidingPanel.snapToCollapsed();
        } else if (v == selectedOrderView) {
            if (slidingPanel.isCollapsed() && selectedOrderView.getObj().getPosition() != null && mapController != null)
                mapController.centerAndZoom(selectedOrderView.getObj().getPosition());
            slidingPanel.snapToCollapsed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        refreshRemoteMenuItem = menu.findItem(R.id.refreshRemoteMenuItem);
        closeRemoteMenuItem = menu.findItem(R.id.closeRemoteMenuItem);
        // Returning true keeps the menu shown. The two remote items are kept for later use.
        return true;
    }

    /*
        does NOT set location on the map!
     */
    @Override
    public void onLocationChanged(Location location)
    {
        super.onLocationChanged(location);
        if (selectedObj != null) {
            getRentController().updateObjDistance(selectedObj, location);
        } else {
            // With nothing selected, the nearest object is picked when auto update is off or
            // sharing is enabled.
            if (isDataReady() && (!autoUpdateSelectedObj || getRentController().isSharingEnabled() )&& getObjects() != null)
            {
               selectNearestObj(getObjects(), new LatLng(location.getLatitude(), location.getLongitude()), true);
            }
        }

        if (getLastLocation() != null)
        {
            // The location and add buttons are mutually exclusive, chosen by showsAdvertising.
            // Both stay hidden while the panel is expanded or the slide panel is shown.
            locationFab.setVisibility((!BaseApplication.getInstance2().showsAdvertising() && slidingPanel.isCollapsed() && !isSlidePanelShown) ? View.VISIBLE : View.GONE);
            addFab.setVisibility((BaseApplication.getInstance2().showsAdvertising() && slidingPanel.isCollapsed() && !isSlidePanelShown) ? View.VISIBLE : View.GONE);
        }
        else
        {
            // Without a known location neither button is shown.
            locationFab.setVisibility(View.GONE);
            addFab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapClick(LatLng ll)
    {
        if (selectedObj != null)
            mapController.refreshItemState(selectedObj, true);
        clearParkingLayer();
    }

    @Override
    public void onOnlineConnectionStateChanged(final boolean online)
    {
        // Set on the calling thread before the UI work is posted, so the flag already holds the
        // new state when the runnable runs.
        forceUpdateObj = online;
        // Views and the menu are touched inside, so this work runs on the main thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (online)
                {
                    // On reconnect, the selected object is synced and rents are reloaded before
                    // the menu is enabled again.
                    syncObjRequest(selectedObj, false);
                    getRentController().reloadRents(false);
                }

                setMenuEnabled(online);

                logger.info("Internet connection state: " + online);
                Log.i("InternetConnection", "Internet connection state: " + online);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.contactMenuItem)
            BaseApplication.getInstance2().contactSupport(this, SelneRiaEngine.getClientSettings().CompanyName, SessionManager.getInstance().getUser().UserName);
        else if (itemId == R.id.objInfoMenuItem)
            openObjInfo(selectedObj);
        else if (itemId == R.id.navigateMenuItem && selectedObj.getPosition() != null)
            NavigationHelper.navigate(this, selectedObj.getPosition(), selectedObj.LastSampleRec.getShortAddress());
        else if (itemId == R.id.rentInfoMenuItem)
            showRentInfo(rentData, false);
        else if (itemId == R.id.btControlMenuItem)
        {
            // Only the first service is used, and only when it has a beacon.
            if (btCarControlServices != null && btCarControlServices.size() > 0 && !btCarControlServices.get(0).isNoBeacon())
                openBtCarControl(SessionManager.getInstance().getObj(btCarControlServices.get(0).ObjId));
        }
        else if (itemId == R.id.extendedViewMenuItem)
        {
            // The extended view item hides itself once the extended view is applied.
            applyExtendedView(true);
            item.setVisible(false);
            setExtendedView(true);
        }
        else if (itemId == R.id.refreshMenuItem)
            refreshData();
        else if (itemId == R.id.openDoorsMenuItem)
            VehicleCommands.openDoors(this, getCommandListener(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.closeDoorsMenuItem)
            VehicleCommands.closeDoors(this, getCommandListener(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.lightsOnMenuItem)
            VehicleCommands.turnLightsOn(this, getCommandListener(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.lightsOffMenuItem)
            VehicleCommands.turnLightsOff(this, getCommandListener(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.hornMenuItem)
            VehicleCommands.soundHorn(this, getCommandListener(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.openTrunkMenuItem)
            VehicleCommands.openTrunk(this, getCommandListener(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.startEngineMenuItem)
            VehicleCommands.startEngine(this, getCommandListener(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.stopEngineMenuItem)
            VehicleCommands.stopEngine(this, getCommandListener(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.refreshRemoteMenuItem)
            updateRemoteControl(true);
        else if (itemId == R.id.closeRemoteMenuItem)
            updateRemoteControl(false);
        else if (itemId == R.id.serviceOrdersMenuItem)
            ServiceOrderListActivity.launch(this, 110, orderFiltering);
        else if (itemId == R.id.filterMenuItem)
        {
            // toggles between all objects and objects for sale only
            ObjFiltering.FilterType filter = objFiltering.getFilter();
            if (filter == ObjFiltering.FilterType.All)
            {
                // For sale only: the type is forced to car sharing and the type selector is
                // hidden.
                objFiltering.setFilter(ObjFiltering.FilterType.OnlyForeSale);
                item.setIcon(R.drawable.ic_filter_for_sale);
                refreshObjTypes(false);
                Toast.makeText(this, R.string.only_for_sale_filter_on, Toast.LENGTH_LONG).show();
                if (objTypeSelectionView.getVisibility() == View.VISIBLE)
                    objTypeSelectionView.setSelectedType(ObjSharingType.CarSharing);
                setObjTypeSelectionVisible(false);
            }
            else
            {
                objFiltering.setFilter(ObjFiltering.FilterType.All);
                item.setIcon(R.drawable.ic_filter_all);
                // Back to all: the selector shows only when more than one object type is
                // available.
                setObjTypeSelectionVisible(getAvailableObjTypes().size() > 1);
            }
            // Objects are re-filtered after either switch.
            refreshObjects(selectedObj, rentData, getObjects(), objFiltering, false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        // The pause time is stored for the half-minute reselection check in onResume.
        prevDate = DateHelper.Now();
        objFetchInProgress = true;
        // A local copy keeps the null check and the call on the same reference.
        GoogleMapHelper mapController = this.mapController;
        if (mapController != null)
            mapController.setInteractive(false);

        // Paired with the registration in onResume.
        NetworkHelper.unregisterOnlineStateListener(this, this);
        updateObjControlFab(selectedObj, rentData, false, false, "onPause");
        // Leaving the screen during active usage refreshes the rent notification.
        if (rentData != null && rentData.isActiveUsage())
        {
            // null when the car control state is unknown
            Boolean carControlEnabled = (getRentController().isCarControlDisabled(selectedObj.ObjId) || getRentController().isCarControlEnabled(selectedObj.ObjId)) ? getRentController().isCarControlEnabled(selectedObj.ObjId) : null;
            NotificationHelper.updateRentNotification(this, selectedObj, rentData, carControlEnabled, Boolean.FALSE, null, true, true);
        }

        stopDataPresenter();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The key must match the one written in onSaveInstanceState.
        if (savedInstanceState != null)
            orderFiltering = (OrderFiltering) savedInstanceState.getSerializable("SERVICE_ORDER_FILTERING_KEY");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        objFetchInProgress = false;
        selectedObjView.setCustomDistance(null, R.color.distance_text);
        if (mustViewToShow != null)
            mustViewToShow.setLabel(null, -1);

        if (mapController != null)
        {
            mapController.setInteractive(isMapInteractive());
            // The selected object is not re-centred while a searched place is selected, so the
            // place view stays put.
            if (selectedObj != null && selectedPlace == null)
                centerOnObj(selectedObj, false);
        }

        NetworkHelper.registerOnlineStateListener(this, this);
        // Reselection happens only when logged in and no rent overlay is showing.
        if (SessionManager.getInstance().isLoggedIn() && !isOverlayShown())
        {
            if (getRentController().isSharingEnabled())
            {
                if (getRentController().isSharingIdle() || selectedObj == null || getRentController().isSharingObj(selectedObj.ObjId))
                {
                    // reselect the nearest object if the activity was paused for at least half a minute
                    if (prevDate != null && DateHelper.GetExactMinutesDiff(DateHelper.Now(), prevDate) >= 0.5)
                        selectNearestObj(SessionManager.getInstance().getObjs(), getLatLng(), true);
                }
            }
        }
    }

    /**
     * Saves the currently selected sort and filtering modes
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The key must match the one read in onRestoreInstanceState.
        outState.putSerializable("SERVICE_ORDER_FILTERING_KEY", orderFiltering);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getMapTopPadding()
    {
        // Top padding is super plus status bar, plus the type selector height when it is visible.
        // For example, 0 + 24 + 48 = 72 px.
        int upPadding = super.getMapTopPadding() + DensityUtils.getStatusBarHeight(this);
        upPadding += (objTypeSelectionView != null && objTypeSelectionView.getVisibility() == View.VISIBLE) ? getResources().getDimensionPixelSize(R.dimen.objTypeSelectionHeight) : 0;
        return upPadding;
    }

    @Override
    public void onFinishClick(final RentData rentData, ClientServiceOrder clientServiceOrder)
    {

        // A service order takes precedence over finishing the rent and opens its own finish
        // screen.
        if(clientServiceOrder != null) {
            AbstractServiceOrderActivity.launch(this, FinishServiceOrderActivity.class, 802, clientServiceOrder, rentData);
        } else if (rentData.isActiveUsage())
        {
            // Online vehicle rents go through the parking stop. Offline or non-vehicle rents go
            // straight to confirmation.
            if (NetworkHelper.IsOnline(this) && SessionManager.getInstance().getObj(rentData.ObjId).isVehicle())
            {
                final RentData data = rentData;
                // For mixed rents the prefix names the other rent kind. Positive confirms the
                // finish, negative goes to the parking stop.
                if (data.isPrivateCorporateMixed())
                {
                    String messagePrefix = getString(data.isPrivate() ? R.string.finish_corporate_message : R.string.finish_private_message2);
                    DialogHelper.showConfirm(this, getString(R.string.finish_mixed_message, messagePrefix), getString(R.string.finish_private_message3), getString(R.string.finish_corporate_rent), getString(R.string.finish_private_rent), true, new DialogHelper.DialogCallback()
                    {
                        @Override
                        public void onPositive()
                        {
                            confirmFinishRent(data, true, false);
                        }

                        @Override
                        public void onNegative()
                        {
                            stopRentParking(data);
                        }
                    });
                }
                else
                {
                    stopRentParking(data);
                }
            }
            else
            {
                confirmFinishRent(rentData, false, false);
            }
        }
        else
        {
            confirmFinishRent(rentData, false, false);
        }
    }

    @Override
    public void onObjectImageClick(RentData rentData)
    {
        // Opens the gallery only for a known object with at least one cover photo.
        if (getObject(rentData.ObjId) != null && getObject(rentData.ObjId).hasAnyCoverPhoto())
            StaggeredGridActivity.launch(this, rentData.ObjName, rentData.ObjId, ObjMediaData.MediaTypes.CoverPhoto, 2);
    }

    @Override
    public void logoutAndFinish(boolean isAuto)
    {
        // The header is reset to the default menu before logging out.
        refreshHeader(R.menu.main_default);
        super.logoutAndFinish(isAuto);
    }

    @Override
    protected void withScreenshot(final BaseMapActivity.ScreenshotCallback screenshotCallback)
    {
        final Bitmap screenshot = captureScreenshot();
        // Without a screenshot there is nothing to merge, so the callback gets null and no map
        // snapshot is requested.
        if (screenshot == null)
        {
            screenshotCallback.onScreenshot(null);
            return;
        }

        if (mapController != null)
        {
            mapController.getMapObject().snapshot(new GoogleMap.SnapshotReadyCallback()
            {
                @Override
                public void onSnapshotReady(Bitmap partialScreenshot)
                {
                    // Both the map snapshot and its vertical offset are halved so they share one
                    // scale. For example, a 112 px toolbar and a 48 px status bar give an offset
                    // of 56 + 24 = 80 px.
                    Bitmap partialScreenshotMatched = Bitmap.createScaledBitmap(partialScreenshot, partialScreenshot.getWidth() / 2, partialScreenshot.getHeight() / 2, false);

                    // the map snapshot is drawn below the toolbar and status bar, the screenshot on top of it
                    Bitmap merged = Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(), screenshot.getConfig());
                    Canvas canvas = new Canvas(merged);
                    canvas.drawBitmap(partialScreenshotMatched, 0, ThemeResources.getThemeDimensionPixelSize(MainActivity.this, R.attr.toolbarHeight) / 2 + DensityUtils.getStatusBarHeight(MainActivity.this) / 2, null);
                    canvas.drawBitmap(screenshot, 0, 0, null);
                    screenshotCallback.onScreenshot(merged);
                }
            });
        }
    }

    @Override
    protected void onDeepLinkHandled()
    {
        super.onDeepLinkHandled();
        // The beacon adapter is checked only when booking is allowed.
        if (BaseApplication.getInstance2().allowsBooking())
            BeaconScanner.checkAdapter(this, true, false);
    }

    @Override
    public void onStop2()
    {
        // Drops the countdown timer and resets the loading bar to hidden and zero.
        countdownTimer = null;
        loadingBar.setVisibility(View.GONE);
        loadingBar.setProgress(0);
    }

    @Override
    protected void onReserveRequested(ClientObjDataExtended objDataExtended)
    {
        super.onReserveRequested(objDataExtended);
        // The object is selected before the reservation is triggered for it.
        selectObj(objDataExtended, null, false, true, true);
        onReserveClicked();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState)
    {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    private void showCancelQuestionnaire(RentData rentData)
    {
        getRentController().showQuestionnaire(null, rentData, ObjStateQuestion.QuestionnaireModes.Cancel, true, new CancelQuestionnaireHandler(this, rentData));
    }

    private CharSequence getObjTypeTitle(ClientObjDataExtended obj)
    {
        // Non-scooters are titled as a car but labelled as a vehicle below.
        return getString(obj.isScooter() ? R.string.obj_type_scooter : R.string.obj_type_car);
    }

    private CharSequence getObjTypeLabel(ClientObjDataExtended obj)
    {
        return getString(obj.isScooter() ? R.string.obj_type_scooter : R.string.obj_type_vehicle);
    }

    private void updateOpenButton(RentData rentData, boolean enabled)
    {
        // The open button shows only for an existing rent that can be opened, while enabled.
        setOpenButtonVisible(rentData != null && rentData.canBeOpened() && enabled);
    }

    private boolean isOverlayShown()
    {
        // The overlay counts as shown only when it exists and is visible.
        return rentOverlayView != null && rentOverlayView.getVisibility() == View.VISIBLE;
    }

    private void onMapElementSelected(MapElement element) {}

    private void updateMenuForRents(RentDataList list)
    {
        refreshHeader(getMenuResource(list));
    }

    private void loadChargingStationData()
    {
        SelneRiaEngine.loadChargingStationData(new ResultCallback<ChargingStationDataList>()
        {
            @Override
            public void onError(int errorCode)
            {
                Log.w("Charging", "loadChargingStationData error: " + errorCode);
                logger.warn("Charging station data loading failed. ErrorCode: " + errorCode);
            }

            @Override
            public void onSuccess(ChargingStationDataList list)
            {
                // Results arriving after the activity is finishing are ignored. Errors are only
                // logged.
                if (isFinishing())
                    return;
                mapController.showItems(list, true);
            }

            @Override
            public void onFinished() {}
        });
    }

}
