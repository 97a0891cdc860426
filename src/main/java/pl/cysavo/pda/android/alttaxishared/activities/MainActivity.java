package pl.cysavo.pda.android.alttaxishared.activities;

import android.content.res.ColorStateList;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.data.kml.KmlLayer;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import beacon.BluetoothHelper;
import app.beacon.scan.CountdownTimer;
import beacon.ScanSession;
import app.booking.BookingState;
import callbacks.ResultCallback;
import keyboard.KeyboardHelper;
import app.map2.MapController;
import rental.RentOperation;
import app.res.DimenIds;
import res.AttrIds;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.beacons.SessionManager;
import app.errors.ClientObjTextHelper;
import app.bitmap.ResourceCache;
import app.bitmap.ThemeResources;
import display.DensityUtils;

import pl.cysavo.map.GoogleMapFragment;
import pl.cysavo.map.data.KmlMapLayer;
import pl.cysavo.map.data.PointListShape;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.EstimatedCostTarget;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper;
import pl.cysavo.pda.android.alttaxishared.fragments.ObjRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.views.BaseObjView;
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
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.StreetViewPreview;
import pl.cysavo.tools.network.NetworkHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.cysavo.tools.ui.SlidingUpPanel;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.Pair;

/**
 * Main map screen. It holds at most one selected object and its rent, or one order, depending on
 * the view mode.
 */
public class MainActivity extends NavigationDrawerActivity implements View.OnClickListener, MapController.MapEventListener, CountdownTimer.TickListener, NetworkHelper.OnlineStateListener, FinishRentView.Listener, SelectedObjView.OnSelectedObjActionListener, ObjTypeSelectionView.ObjTypeSelectionChangedListener, RentedRoomOfficeView.RentedRoomActionListener, ReservedBaseObjView.ActionListener, SelectedOrderView.OnOrderActionListener {

	/**
	 * Obj shows the object container; Order shows the order view and clears any object selection.
	 */
	enum ViewMode {
		Obj, Order
	}

	private ViewGroup headerContainer;
	private ViewGroup footerContainer;
	private RentBaseView rentBaseView;
	private TextView statusText;
	private HashMap<ObjSharingType, BaseObjView> sharingViews;
	private ObjRecyclerFragment objRecyclerFragment;
	private BaseObjView currentSharingView;
	private ParkingDetailView parkingDetailView;
	private RentedVehicleListView rentedVehicleListView;
	private Snackbar infoSnackbar;
	EstimatedCostView estimatedCostView;
	private MenuItem enableMenuItem;
	private MenuItem closeRemoteMenuItem;
	private View mapOverlay;
	private View progressOverlay;
	private RentDataList rentDataList;
	PointListShape dataLayer;
	private PointListShape pendingMapPoint;
	private EstimatedCostTarget costTargetFrom;
	private EstimatedCostTarget costTargetTo;
	private ArrayList<BTCarControlServiceData> beaconList;
	private FrameLayout mapFrame;
	private SlidingUpPanel slidingPanel;
	private CountdownTimer countdownTimer;
	private GoogleMapFragment mapFragment;
	private Snackbar errorSnackbar;
	private ProgressLayout progressLayout;
	private Snackbar offlineSnackbar;
	private FrameLayout bottomSheetFrame;
	private ViewGroup contentContainer;
	private ViewGroup panelContainer;
	private Snackbar locationSnackbar;
	private ViewGroup objContainer;
	private ViewMode currentMode = ViewMode.Obj;
	private boolean pendingOpenAction = false;
	private boolean pendingCloseAction = false;
	private ScanSession scanSession = null;
	private SelectedObjView selectedObjView = null;
	private SelectedOrderView selectedOrderView = null;
	private RentedRoomOfficeView rentedRoomView = null;
	private ReservedBaseObjView reservedObjView = null;
	private it.sephiroth.android.library.tooltip.e_2.f_2 tooltip = null;
	private it.sephiroth.android.library.tooltip.e_2.f_2 secondTooltip = null;
	private StreetViewPreview streetViewPreview = null;
	ObjTypeSelectionView objTypeSelectionView = null;
	private LinearLayout bottomButtonsLayout = null;
	private RentParamsView rentParamsView = null;
	private FinishRentView finishRentView = null;
	private ViewGroup bottomButtons = null;
	private FabSpeedDial speedDialFab = null;
	private boolean bottomPanelVisible = false;
	private FloatingActionButton locateFab = null;
	private FloatingActionButton addFab = null;
	private FloatingActionButton locateFab2 = null;
	private ViewGroup bottomBarContainer = null;
	private View bottomPanel = null;
	private MaterialButton actionButton = null;
	private ProgressBar loadingBar = null;
	private TextView infoText = null;
	private HashSet<Integer> selectedObjIds = new HashSet<>();
	private HashSet<Integer> autoStartedShipmentIds = new HashSet<>();
	private ArrayList<Integer> pendingObjIds = new ArrayList<Integer>();
	private ArrayList<KmlMapLayer> areaObjects = new ArrayList<KmlMapLayer>();
	private Pair<ParkingData, KmlLayer> parkingLayerPair = null;
	boolean initialZoomPending = true;
	private boolean clientConfirmed = false;
	private boolean isLoading = false;
	private androidx.appcompat.app.c_2 dialog = null;
	private androidx.appcompat.app.c_2 confirmDialog = null;
	private HashSet<Integer> notifiedObjIds = new HashSet<>();
	private boolean clearRecyclerOnShow = false;
	private Location lastLocation = null;
	private Place selectedPlace = null;
	private boolean mapInitialized = false;
	private boolean offlineControlAvailable = false;
	OrderFiltering orderFilter = new OrderFiltering();
	private ObjFiltering objFiltering = new ObjFiltering();
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
	private int lastObjId = 0;
	private StringRequestCallback objRequestCallback = null;
	private StringRequestCallback orderRequestCallback = null;
	private LatLng cameraTarget = null;
	private float cameraZoom = -1.0F;
	private boolean cameraAnimating = false;
	Date lastObjSelectedDate = null;
	private boolean objControlFabEnabled = true;
	private ArrayList<Integer> hintShownShipmentIds = new ArrayList<>();

	/**
	 * Does nothing when offline, when push is disabled, or when nothing is selected. Works on the
	 * selectedObj field; objData is not read.
	 */
	private void syncObjRequest(ClientObjDataExtended objData, boolean clearDataCache) {
		if (NetworkHelper.IsOnline(this) && BaseApplication.getInstance2().isPushEnabled()) {
			if (selectedObj != null) {
				// clearDataCache drops the notifier's cached data for the object before the
				// operation is looked up.
				if (clearDataCache) {
					BaseApplication.getInstance2().getNotifier().clearCache(selectedObj.ObjId);
				}

				// Rents are refreshed only when a matching operation was found and executed.
				RentOperation op = BaseApplication.getInstance2().getNotifier().findOperation(1, selectedObj.ObjId);
				if (op != null) {
					BaseApplication.getInstance2().getNotifier().execute(op, null);

					getRentController().refreshRents(true);
				}
			}
		}
	}


	private void updateEstimatedCostPanel(ClientObjDataExtended objData) {
		// The cost panel and its map markers are kept only on the test server with an object
		// selected; in every other case they are taken down.
		boolean enabled = BaseApplication.getInstance2().usesTestServer() && objData != null;
		if (!enabled && mapController != null) {
			if (pendingMapPoint != null) {
				mapController.removeItem(pendingMapPoint, true);
			}
			if (costTargetFrom != null) {
				mapController.removeItem(costTargetFrom, true);
			}
			if (costTargetTo != null) {
				mapController.removeItem(costTargetTo, true);
			}
		}
		if (!enabled && estimatedCostView != null) {
			((ViewGroup) estimatedCostView.getParent()).removeView(estimatedCostView);
			estimatedCostView = null;
		}
		if (estimatedCostView != null) {
			estimatedCostView.updateObj(objData);
		}
	}

	private void cancelReservation(RentData order) {
		// When showsWeatherWarning is set, the rent is cancelled directly with no confirmation
		// screen.
		if (BaseApplication.getInstance2().showsWeatherWarning()) {
			cancelRent(order);
		} else {
			// The consumed-reservation flow gets its own activity class; both are started with
			// request code 302.
			Class activityClass = order.isReservationConsumed() ? CancelConsumedReservationActivity.class : CancelReservationActivity.class;
			CancelReservationActivity.start(this, activityClass, 302, order, SessionManager.getInstance().getObjStateData(order.ObjId));
		}
	}

	private void updateObjMenu(ClientObjDataExtended objData, RentData order) {
		if (optionsMenu != null) {
			// The object menu needs both an object and an order that is reserved, consumed or in
			// active usage. The service groups below additionally need showsAdBanner and a
			// serviceman user.
			optionsMenu.findItem(ViewIds.objMenuItem)
					.setVisible(objData != null && order != null && (order.isObjReserved() || order.isReservationConsumed() || order.isActiveUsage()));
			optionsMenu.setGroupVisible(ViewIds.serviceMenuGroup1, BaseApplication.getInstance2().showsAdBanner() && SessionManager.getInstance().getUserData().IsSelneRiaServiceman && objData != null && order != null && (order.isObjReserved() || order.isReservationConsumed() || order.isActiveUsage()));
			optionsMenu.setGroupVisible(ViewIds.serviceMenuGroup2, BaseApplication.getInstance2().showsAdBanner() && SessionManager.getInstance().getUserData().IsSelneRiaServiceman && objData != null && order != null && (order.isObjReserved() || order.isReservationConsumed() || order.isActiveUsage()));
			optionsMenu.setGroupVisible(ViewIds.serviceMenuGroup3, BaseApplication.getInstance2().showsAdBanner() && SessionManager.getInstance().getUserData().IsSelneRiaServiceman && objData != null && order != null && (order.isObjReserved() || order.isReservationConsumed() || order.isActiveUsage()));
			optionsMenu.setGroupVisible(ViewIds.serviceMenuGroup4, BaseApplication.getInstance2().showsAdBanner() && SessionManager.getInstance().getUserData().IsSelneRiaServiceman && objData != null && order != null && (order.isObjReserved() || order.isReservationConsumed() || order.isActiveUsage()));
			optionsMenu.setGroupVisible(ViewIds.serviceMenuGroup5, BaseApplication.getInstance2().showsAdBanner() && SessionManager.getInstance().getUserData().IsSelneRiaServiceman && objData != null && order != null && (order.isObjReserved() || order.isReservationConsumed() || order.isActiveUsage()));
			optionsMenu.findItem(ViewIds.objMenuItem)
					.setTitle(objData != null ? getString(StringIds.objMenuTitle, ClientObjTextHelper.getClientObjLabel(this, objData, 1, true, false)) : null);
		}
	}

	private void refreshMainState() {
		// The presenter is stopped even when finishing; the refresh and dialog are skipped then.
		stopDataPresenter();

		if (!isFinishing()) {
			getRentController().refreshRents(true);
			showEndRentDialog();
		}
	}

	private void updateObjControlFab(ClientObjDataExtended objData, RentData order, boolean enabled, boolean bluetoothReady, String source) {
		// The control hint is shown automatically only once per shipment
		if (!enabled && speedDialFab.getVisibility() == View.VISIBLE && BaseApplication.getInstance2().isObjControlHintEnabled()
				&& BluetoothHelper.getAdapter(this, false, false) != null && bluetoothReady
				&& objData != null && order != null && !hintShownShipmentIds.contains(order.ShipmentId) && slidingPanel.isCollapsed()
				&& (BaseApplication.getInstance2().isPushEnabled() || offlineControlAvailable)) {
			// The shipment id is recorded before the hint is shown, so repeated calls for the same
			// shipment do not show it again.
			hintShownShipmentIds.add(Integer.valueOf(order.ShipmentId));
			showObjControlHint(objData);
		}
		objControlFabEnabled = enabled;
		logger.info("isObjControlFabEnabled: " + objControlFabEnabled + ", csource: " + source);
		// At most one queued action runs per enable. Open wins over close; if both were pending,
		// close stays pending until the next enabled call.
		if (enabled) {
			// A ColorStateList with one empty state set applies this tint in every state.
			speedDialFab.findViewById(ViewIds.speedDialMainFab)
					.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]},
							new int[]{ThemeResources.getThemeColor(this, AttrIds.objControlFabTint)}));
			hideTooltip();
			if (pendingOpenAction) {
				pendingOpenAction = false;
				performOpenAction(objData, order);
			} else if (pendingCloseAction) {
				pendingCloseAction = false;
				performCloseAction(objData, order);
			}
		} else {
			speedDialFab.findViewById(ViewIds.speedDialMainFab)
					.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]},
							new int[]{ResourceCache.getColor(this, ColorIds.objControlFabDisabled)}));
		}
	}

	private void setActionFabVisible(boolean actionFabVisible) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) locateFab.getLayoutParams();
		if (actionFabVisible) {
			speedDialFab.setVisibility(View.VISIBLE);
			params.bottomMargin = 0;
		} else {
			speedDialFab.setVisibility(View.GONE);
			// With the speed dial gone, the locate button is lifted by 48 dp to keep its place.
			params.bottomMargin = (int) DensityUtils.dpToPx(48f, this);
		}
		locateFab.setLayoutParams(params);
		selectedObjView.setActionTextVisible(actionFabVisible);
	}

	final void cancelReservationRequest(RentData order, ObjStateData objData) {
		// The same key must be passed to hideBusy so that this busy indicator is the one released.
		showBusy("cancel_reservation_action_name");
		SelneRiaEngine.cancelReservation(order.ShipmentId, objData, null, new ResultCallback<RentData>() {
			@Override
			public void onSuccess(RentData rentData) {
				if (isFinishing()) {
					return;
				}
				Toast.makeText(MainActivity.this, StringIds.reservationCancelled, Toast.LENGTH_SHORT).show();
				getRentController().refreshRents(true);
			}

			@Override
			public void onError(int result) {
				navigateToStep(result);
			}

			@Override
			public void onFinished() {
				// Photos are deleted whether the cancellation succeeded or failed, even when the
				// activity is finishing; only UI work is skipped then.
				deletePhotos(objData);
				if (isFinishing()) {
					return;
				}
				hideBusy("cancel_reservation_action_name");
			}
		});
	}

	private void setObjTypeVisible(boolean visible) {
		logger.info("objTypeSelectionView set visibility: " + visible);
		objTypeSelectionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The snackbar margin follows the selector's visibility so the snackbar does not cover it.
		adjustSnackbarMargin(visible);
	}

	private void centerOnObj(ClientObjDataExtended rentObj, boolean previouslySelected) {
		// Objects without a valid position leave the camera untouched.
		if (rentObj.hasValidPosition()) {
			if (previouslySelected) {
				// At or below getMaxZoom() the camera goes to getMinZoom(); only a zoom above the
				// maximum yields the maximum.
				float valueToSet = mapController.getZoom() <= mapController.getMaxZoom() ? mapController.getMinZoom() : mapController.getMaxZoom();
				setCameraTarget(rentObj.getPosition(), valueToSet);
			} else {
				float zoomLevel = mapController.getZoom();
				// Zoom is floored at 13 and never zoomed out: a current 10 becomes 13, while 15
				// stays 15.
				final float DEFAULT_ZOOM_LEVEL = 13f;
				if (zoomLevel < DEFAULT_ZOOM_LEVEL) {
					zoomLevel = DEFAULT_ZOOM_LEVEL;
				}
				setCameraTarget(rentObj.getPosition(), zoomLevel);
			}
		}
	}

	final void showOrder(ClientServiceOrder order) {
		// Switching to Order mode clears any object selection first.
		setMode(ViewMode.Order);
		selectedOrderView.bindOrder(order, order.getObj());
		runWhenSessionReady(new MapController.LoadCallback() {
			@Override
			public void onFinished() {
				// The map is centred only once the session is ready, and only when the order has a
				// position.
				if (order.getPosition() != null) {
					mapController.animateToCenter(order.getPosition(), null);
				}
			}
		});
	}

	/**
	 * selectObj(null, ...) has to run before currentMode changes, because selectObj returns at
	 * once while in Order mode. Swapping these two steps would leave the old object selected
	 * behind the order view.
	 */
	final void setMode(ViewMode mode) {
		if (mode == ViewMode.Order) {
			selectObj(null, null, false, false, false);
		}
		currentMode = mode;

		objContainer.setVisibility(mode == ViewMode.Obj ? View.VISIBLE : View.GONE);
		selectedOrderView.setVisibility(mode == ViewMode.Order ? View.VISIBLE : View.GONE);
		updateViewsForMode(mode, rentData);
	}

	final void selectObj(ClientObjDataExtended objData, RentData order, boolean updateAll, boolean animateCamera, boolean applyData) {
		// Object selection is ignored in Order mode; setMode relies on this ordering.
		if (currentMode == ViewMode.Order) {
			return;
		}

		if (objData == null) {
			logger.debug("setSelected (objData == null) stack trace:" + Log.getStackTraceString(new Exception()));
			if (viewModel != null) {
				viewModel.setSelectedObjId(null);
			}
		}
		logger.debug("selectedObj: " + objData + ", selectedRent: " + rentData + ", stack trace: " + Log.getStackTraceString(new Exception()));
		Log.d("objSelection", "selectedObj: " + objData + ", selectedRent: " + rentData + ", stack trace: " + Log.getStackTraceString(new Exception()));

		boolean firstSelection = selectedObj == null;
		if (objData != selectedObj) {
			selectedObjView.setCustomDistance(null, ColorIds.defaultDistanceColor);
		}

		refreshPanels(objData, order);

		for (ClientObjDataExtended objDataExtended : getObjects()) {
			// Without updateAll, only the newly selected and the previously selected items are
			// touched, which keeps large object lists cheap.
			if (updateAll || (objDataExtended == objData || objDataExtended == selectedObj)) {
				objDataExtended.setSelected(objDataExtended == objData);
				if (mapController != null && objDataExtended.hasValidPosition()) {
					mapController.refreshItemState(objDataExtended, false);
				}
				if (objDataExtended == objData) {
					if (mapController != null) {
						if (objData != selectedObj) {
							mapController.focusItem(objData);
						}
						if (objData.hasValidPosition() && animateCamera) {
							// A first selection uses the app's configured zoom when it is above 0,
							// and falls back to the maximum zoom when it is 0 or less. Later
							// selections keep the current zoom.
							float zoom = firstSelection ? BaseApplication.getInstance2().getMapZoomLevel() > 0
									? BaseApplication.getInstance2().getMapZoomLevel() : mapController.getMaxZoom() : mapController.getZoom();
							mapController.animateCameraDefault(objData.getPosition(), zoom, null);
						}
					}

					// selectedObj still holds the previous selection here; it is reassigned only
					// near the end of selectObj. syncObjRequest reads that field, not objData.
					syncObjRequest(objDataExtended, true);
				}
			}
		}
		// While the selection is locked, changes are committed only when clearing the selection
		// (objData == null).
		if (mapController != null && (objData == null || !mapController.isSelectionLocked())) {
			mapController.commitChanges();
		}
		// Object points are rebuilt only when the selection starts or ends, or when the group or
		// base point differs from the previous object.
		if (selectedObj == null || objData == null || selectedObj.GroupId != objData.GroupId || selectedObj.ObjBasePointId != objData.ObjBasePointId) {
			refreshObjPoints(objData, order);
		}
		updateStreetView(objData);
		// Without an overlay, a new selection drops the cost-estimate targets and the pending
		// point.
		if (objData != selectedObj) {
			if (isOverlayShown()) {
				refreshRentView(selectedObj, order, getRentController().getRentDataList(), true);
			} else {
				costTargetTo = null;
				costTargetFrom = null;
				pendingMapPoint = null;
			}
		}
		updateBtData(order, objData);

		if (applyData) {
			applyObjData(objData, order, getRentController().getRentDataList(), false);
		}
		refreshInputState(objData, order, getRentController().getObjInputStates(), beaconList);
		updateMapObjects(objData, order, getObjects(), objFiltering, false);

		// The extra data layer belongs to one object and is removed from the map as soon as the
		// selection moves.
		if (selectedObj != objData) {
			if (dataLayer != null) {
				mapController.removeItem(dataLayer, false);
				dataLayer = null;
			}
		}

		if (objData != null) {
			if (currentSharingView != null) {
				if (currentSharingView.getObj() != objData) {
					removeOverlayView();
				}
			}
		}
		updateViewsForMode(currentMode, order);
		if (objData != null && objData.isCoffeeMachine()) {
			CoffeeHelper.setBTData(objData, getRentStatusView());
		}

		// The payment check runs only on a transition from no selection to an object, not when
		// switching between objects.
		if (selectedObj == null && objData != null) {
			checkPaymentRequired(objData.ObjId);
		}

		// selectedObj is assigned this late on purpose: every comparison above (focus, street
		// view, data layer, payment check) tests the new objData against the previous selection.
		selectedObj = objData;
		showObjectSnackbar(selectedObj);
		// onIdle is signalled only when the rent actually changes.
		if (rentData != order) {
			rentData = order;
			SessionManager.getInstance().onIdle();
		}

		// The selected object id is published only when both an object and a rent are present;
		// otherwise 0.
		BookingState.getInstance().setSelectedObjId(objData == null ? 0 : rentData == null ? 0 : selectedObj.ObjId);
		BookingState.getInstance().setQuantity(objData == null ? 0 : selectedObj.ObjId);
		BookingState.getInstance().setSelectedShipmentId(rentData == null ? 0 : rentData.ShipmentId);
		BookingState.getInstance().notifyChanged();
	}

	private void requestRentAction(boolean start) {
		if (start) {
			getRentController().requestStart(selectedObj, rentData, getString(StringIds.startRentMessage), null);
		} else {
			getRentController().requestStop(selectedObj, rentData, getString(StringIds.stopRentMessage), null);
		}
	}

	final void showEstimatedCostPanel(boolean showCustomerOrders) {
		logEstimatedCostShown();
		// The view is built and attached once; later calls only make it visible again, so the
		// layout branch below applies only to the first call.
		if (estimatedCostView == null) {
			estimatedCostView = new EstimatedCostView(this);
			estimatedCostView.setOnEstimatedCostEventListener(new EstimatedCostView.EstimatedCostListener() {
				@Override
				public void onPlaceChanged(Place place) {
					KeyboardHelper.hideKeyboard(MainActivity.this);
					estimateRentCost(place, true);
				}

				@Override
				public void onBackRequested() {
					onBackPressed();
				}

				@Override
				public LatLng getLocation() {
					return getLatLng();
				}
			});
			FrameLayout contentContainer = (FrameLayout) findViewById(ViewIds.contentFrame);

			contentContainer.addView(estimatedCostView);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) estimatedCostView.getLayoutParams();
			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
			params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			if (BaseApplication.getInstance2().allowsRating()) {
				int result = 0;
				// The platform's status_bar_height dimen is looked up by name; an id of 0 means it
				// was not found, and 32 dp is used instead.
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					result = getResources().getDimensionPixelSize(resourceId);
				} else {
					result = (int) DensityUtils.dpToPx(32f, this);
				}
				params.topMargin = result;
				estimatedCostView.setElevationVisible(true);
				estimatedCostView.setBackArrowVisible(true);
				estimatedCostView.setButtonsPanelVisible(false);
			} else {
				params.gravity = Gravity.BOTTOM;
				estimatedCostView.setElevationVisible(false);
				estimatedCostView.setBackArrowVisible(false);
				estimatedCostView.setButtonsPanelVisible(true);
			}
			estimatedCostView.setLayoutParams(params);
		} else {
			estimatedCostView.setVisibility(View.VISIBLE);
		}
		if (!BaseApplication.getInstance2().allowsRating()) {
			toolbar.setNavigationIcon(DrawableIds.navigationBackIcon);
		}
		slidingPanel.snapToCollapsed();
		selectedObjView.setEstimatedCostButtonVisible(false);
		finishRentView.setEstimatedCostButtonVisible(false);
		if (mapController != null) {
			// With allowsRating, the top padding becomes the panel size minus the toolbar height
			// (for example, a 200 px panel under a 56 px toolbar gives 144 px). Otherwise the
			// panel size replaces the value passed in place of getPaddingRight().
			mapController.setPadding2(mapController.getPaddingLeft(), BaseApplication.getInstance2().allowsRating() ? getResources().getDimensionPixelSize(DimenIds.estimatedCostPanelSize) -
					ThemeResources.getThemeDimensionPixelSize(this, AttrIds.toolbarHeight) : mapController.getPaddingTop(), mapController.getPaddingBottom(), !BaseApplication.getInstance2().allowsRating() ? getResources().getDimensionPixelSize(DimenIds.estimatedCostPanelSize) : mapController.getPaddingRight());
			mapController.getMapObject().setTrafficEnabled(true);
		}

		// The route start is the from-target's position, or null when none was chosen.
		estimatedCostView.bind(getRentController(), selectedObj, costTargetFrom != null ? costTargetFrom.getPosition() : null, showCustomerOrders);
		updateMapObjects(selectedObj, rentData, getObjects(), objFiltering, true);
	}

	private void clearParkingLayer() {
		if (parkingLayerPair != null) {
			// The KML layer is taken off the map before the references are cleared, so it does not
			// stay drawn. The layer half must be non-null whenever the pair is set.
			parkingLayerPair.getR().removeLayerFromMap();
			parkingLayerPair.setL(null);
			parkingLayerPair.setR(null);
			parkingLayerPair = null;
		}
	}
}
