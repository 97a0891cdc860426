/*
 * Drives the main map screen. It keeps one selected object and its rent in selectedObj and
 * rentData, draws objects, walking and estimated routes, KML areas, parking outlines and service
 * orders on the map held in activeTrip, and shows the panel that fits the rent's state in a
 * sliding bottom sheet. Rent lists reach onRentListChanged through showRents, fresh objects arrive
 * in onObjsLoaded and beacon data in onCarControlDataChanged. These paths meet in selectObj,
 * applyObjData, refreshInputState and updateMapObjects, which read and rewrite the shared
 * selection, route and overlay fields. setupContent2 has to run before the other handlers, because
 * most of them dereference the views it looks up; activeTrip stays null until the map is ready,
 * and map steps check for it or wait until it is set.
 */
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
import pl.cysavo.pda.android.alttaxishared.views.PaymentStatusView;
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
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import androidx.appcompat.app.AlertDialog;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import app.clientlist.IconArrayAdapter;
import app.bitmap2.BitmapUtils;
import callbacks.ResultCallback2;
import dialogs.DialogHelper;
import app.fragments.ObjStateFragment;
import app.errors.ErrorHelper;
import app.errors.NotificationHelper;
import res.StyleIds;
import res.RentStatus;
import org.joda.time.Minutes;
import tasks.PhotoLoader;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.PhotoData;
import pl.garbevio.m.comboclientmobile.model.ClientMapPoint;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;
import app.rental.ui2.BaseController;
import app.async2.DelayedRunner;
import app.async.BaseDialogFragment;
import app.beacon.scan.RouteProvider;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import it.sephiroth.android.library.tooltip.Tooltip;
import app.errors.VehicleCommands;
import pl.cysavo.map.data.MapMarker;
import pl.cysavo.pda.android.alttaxishared.data.ParkingNotAllowedReasons;
import pl.cysavo.pda.android.alttaxishared.data.PointGroupTypes;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.alttaxishared.data.RentReservationBase;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.garbevio.m.comboclientmobile.model.SelneRiaRecord;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import app.beacon.scan.BeaconScanner;
import app.settings.AppSettings;
import com.google.android.libraries.places.api.model.AddressComponent;
import app.beacon.scan.ScreenWakeLock;
import rights.UserRights;
import org.joda.time.DateTime;
import org.joda.time.Seconds;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList;
import pl.cysavo.tools.date.DateHelper;
import java.text.DecimalFormat;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.ReportProblemResponse;
import pl.cysavo.pda.android.alttaxishared.params.PredictedRentCostParams;
import pl.cysavo.pda.android.shared.services.BTCarControlService;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import android.os.Bundle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.util.Collection;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDetailData;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingDetailDataParams;
import app.map.GoogleMapHelper;
import app.coffee.SelneRiaRepository;
import app.carcontrol.ui.TextInputDialog;
import formatting.NumberFormats;
import androidx.core.content.ContextCompat;
import com.google.android.material.internal.NavigationMenu;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;
import java.util.Collections;
import java.util.Comparator;
import app.async.ItemAdapter;
import objects.ObjHelper;
import status.StatusBarController;
import pl.cysavo.pda.android.shared.data.BTMenuItemData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.PersistableBundle;
import beacon.BeaconConnection;
import navigation.NavigationHelper;
import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.map.data.MapElement;
import pl.cysavo.pda.android.alttaxishared.data.ChargingStationDataList;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.tools.icons.ObjMediaData;
import checks.ObjBlockChecker;
import geo.MapUtils;
import pl.cysavo.map.data.PolyShape;
import pl.cysavo.map.data.PolygonShape;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.shared.activities.BaseComboActivity;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.garbevio.m.comboclientmobile.model.VehicleType;
import app.rental.ui2.RentTrackingController;
import app.res.LayoutIds;
import app.res.MenuIds;

/**
 * Implements the listeners for clicks, map events, countdown ticks, online state and the actions
 * of the finish, selected-object, type-selection, room, reserved-object and order panels. The
 * instance is registered with the panels in setupContent2, with NetworkHelper in onResume and with
 * the countdown in initDataPresenter, so these overridden callbacks are where the views, map and
 * timer call back into the activity.
 */
public class MainActivity extends NavigationDrawerActivity implements View.OnClickListener, MapController.MapEventListener, CountdownTimer.TickListener, NetworkHelper.OnlineStateListener, FinishRentView.Listener, SelectedObjView.OnSelectedObjActionListener, ObjTypeSelectionView.ObjTypeSelectionChangedListener, RentedRoomOfficeView.RentedRoomActionListener, ReservedBaseObjView.ActionListener, SelectedOrderView.OnOrderActionListener {

	/**
	 * Obj shows the object container with its panels, and Order shows the selected service order
	 * view instead. setMode is the only place that switches the mode, and selectObj ignores every
	 * call while the mode is Order.
	 */
	enum ViewMode {
		Obj, Order
	}

	private ViewGroup headerContainer;
	private ViewGroup footerContainer;
	/**
	 * Panel that applyObjData builds lazily for reserved rents when the app requires GPS, then
	 * reuses from the content container. While it is non-null, updateRentProgress writes the
	 * remaining minutes into it instead of into loadingBar and infoText.
	 */
	private RentBaseView rentBaseView;
	private TextView statusText;
	/**
	 * Cache of overlay views keyed by sharing type. addSharingView fills it on demand, so each
	 * type's view is created once and rebound on later use.
	 */
	private HashMap<ObjSharingType, BaseObjView> sharingViews;
	private ObjRecyclerFragment objRecyclerFragment;
	/**
	 * Overlay currently attached to the progress layout. removeOverlayView detaches it and resets
	 * this to null, and selectObj drops it when a different object gets selected.
	 */
	private BaseObjView currentSharingView;
	private ParkingDetailView parkingDetailView;
	private RentedVehicleListView rentedVehicleListView;
	private Snackbar infoSnackbar;
	/**
	 * Created by the first showEstimatedCostPanel call and attached to the content frame.
	 * isOverlayShown counts it as open only while it is non-null and visible.
	 * updateEstimatedCostPanel detaches it and sets it to null when estimates are turned off.
	 */
	EstimatedCostView estimatedCostView;
	private MenuItem enableMenuItem;
	private MenuItem closeRemoteMenuItem;
	private View mapOverlay;
	private View progressOverlay;
	/**
	 * Last rent list handed to onRentListChanged.
	 */
	private RentDataList rentDataList;
	/**
	 * Walking route from the user to the selected object, drawn by drawNavigationRoute. selectObj
	 * removes it when the selection changes, and applyObjData draws it for a reservation only
	 * while this is null.
	 */
	PointListShape dataLayer;
	/**
	 * Line of the estimated route. Together with costTargetFrom and costTargetTo it forms the
	 * three map items that drawRouteLine creates and the estimate close paths remove. The
	 * references can outlive their map items, so estimateRentCost without results can put the same
	 * route back on the map.
	 */
	private PointListShape pendingMapPoint;
	private EstimatedCostTarget costTargetFrom;
	private EstimatedCostTarget costTargetTo;
	/**
	 * Beacons from the last onCarControlDataChanged, null before the first one arrives. Its first
	 * entry decides which object the control FAB and the beacon menu items act on.
	 */
	private ArrayList<BTCarControlServiceData> beaconList;
	private FrameLayout mapFrame;
	private SlidingUpPanel slidingPanel;
	/**
	 * Started by initDataPresenter and ticking into onTick. stopDataPresenter only stops it and
	 * keeps the reference, so initDataPresenter starts no new timer until onStop2 clears the
	 * reference.
	 */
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
	/**
	 * Consumed by updateObjControlFab when the FAB becomes enabled: a pending open runs
	 * startObjUsage, otherwise a pending close runs openRentDialog. Each flag is cleared before
	 * its action runs, so one enabling runs at most one action.
	 */
	private boolean pendingOpenAction = false;
	private boolean pendingCloseAction = false;
	private ScanSession scanSession = null;
	private SelectedObjView selectedObjView = null;
	private SelectedOrderView selectedOrderView = null;
	private RentedRoomOfficeView rentedRoomView = null;
	private ReservedBaseObjView reservedObjView = null;
	private Tooltip.TooltipView tooltip = null;
	private Tooltip.TooltipView secondTooltip = null;
	private StreetViewPreview streetViewPreview = null;
	ObjTypeSelectionView objTypeSelectionView = null;
	private LinearLayout bottomButtonsLayout = null;
	private RentParamsView rentParamsView = null;
	private FinishRentView finishRentView = null;
	private ViewGroup bottomButtons = null;
	private FabSpeedDial speedDialFab = null;
	/**
	 * Set by showOrderFab and cleared by clearSelectedObj. While it is true,
	 * updateRemoteControlFab leaves the FAB showing the order icon.
	 */
	private boolean bottomPanelVisible = false;
	private FloatingActionButton locateFab = null;
	private FloatingActionButton addFab = null;
	private FloatingActionButton locateFab2 = null;
	private View bottomPanel = null;
	private MaterialButton actionButton = null;
	private ProgressBar loadingBar = null;
	private TextView infoText = null;
	/**
	 * Shipment ids whose automatic start is in flight in startDueRents. Each id is removed 10000
	 * ms after its callback, so the same rent cannot be requested twice while a request is running
	 * or has just finished.
	 */
	private HashSet<Integer> selectedObjIds = new HashSet<>();
	/**
	 * Shipments that have already had one automatic start attempt. createReservationFromRent gets
	 * false for a shipment's first attempt and true for later ones.
	 */
	private HashSet<Integer> autoStartedShipmentIds = new HashSet<>();
	/**
	 * Shipments whose automatic start failed with a warning code. The shared error snackbar is
	 * dismissed once this list is empty again.
	 */
	private ArrayList<Integer> pendingObjIds = new ArrayList<Integer>();
	/**
	 * KML layers of dump zones and forbidden areas added by AreaCallback. clearMapPoints takes all
	 * of them off the map and empties the list.
	 */
	private ArrayList<KmlMapLayer> areaObjects = new ArrayList<KmlMapLayer>();
	/**
	 * Parking whose KML outline is on the map, paired with that layer. clearParkingLayer removes
	 * the layer and empties both halves of the pair.
	 */
	private Pair<ParkingData, KmlLayer> parkingLayerPair = null;
	/**
	 * True until the first onRentListChanged has finished, and it makes that call choose a
	 * selection afresh; openCodeActivation sets it again. onLocationChanged auto-selects the
	 * nearest object only after it is cleared, unless sharing is allowed.
	 */
	boolean initialZoomPending = true;
	/**
	 * Set when the user confirms the Bluetooth client snackbar's dialog. From then on,
	 * onCarStatusChanged keeps that snackbar dismissed.
	 */
	private boolean clientConfirmed = false;
	// Set while a delayed "open" / "close" notification update is still pending
	private boolean isLoading = false;
	/**
	 * Refresh-rents dialog from showEndRentDialog. It is non-null while the dialog is open, so a
	 * second call does not stack another dialog; both buttons reset it.
	 */
	private AlertDialog dialog = null;
	/**
	 * Reservation-expiring dialog. While it is set, showReservationExpiring returns at once, and
	 * showEndRentDialog dismisses it before showing its own dialog.
	 */
	private AlertDialog confirmDialog = null;
	private HashSet<Integer> notifiedObjIds = new HashSet<>();
	private boolean clearRecyclerOnShow = false;
	private Location lastLocation = null;
	private Place selectedPlace = null;
	private boolean mapInitialized = false;
	private boolean offlineControlAvailable = false;
	OrderFiltering orderFilter = new OrderFiltering();
	private ObjFiltering objFiltering = new ObjFiltering();
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
	/**
	 * Object whose areas refreshObjPoints last requested, and 0 after the selection is cleared. It
	 * lets repeated calls for the same object skip the server.
	 */
	private int lastObjId = 0;
	/**
	 * Target and zoom of the camera animation in progress, or null and -1 when none is running.
	 * setCameraTarget uses them to skip an identical request, and moveCameraTo reuses a recorded
	 * zoom.
	 */
	private LatLng cameraTarget = null;
	private float cameraZoom = -1.0F;
	private boolean cameraAnimating = false;
	/**
	 * Time of the last onPause; onResume measures the length of the pause from it.
	 */
	Date lastObjSelectedDate = null;
	/**
	 * Written only by updateObjControlFab. It gates onObjControlFabClicked, decides whether
	 * notification actions run at once or stay pending, and is passed to every notification
	 * update.
	 */
	private boolean objControlFabEnabled = true;
	/**
	 * Shipments for which the control hint tooltip has already been shown, so updateObjControlFab
	 * shows it at most once per shipment.
	 */
	private ArrayList<Integer> hintShownShipmentIds = new ArrayList<>();
	private ViewGroup actionContainer;
	/**
	 * Counterpart of isLoading for a delayed close notification. The delayed callback writes the
	 * pending label only if this flag is still set.
	 */
	private boolean hasPendingRefresh = false;
	private RouteProvider routeProvider = null;
	/**
	 * Shipments whose expiring dialog the user declined; showReservationExpiring never asks again
	 * for them.
	 */
	private HashSet<Integer> dismissedReservationIds = new HashSet<>();
	private FrameLayout bottomContainer;
	private PaymentStatusView paymentStatusView = null;
	/**
	 * Copy of the last online state reported to onOnlineConnectionStateChanged. refreshInputState
	 * accepts it in place of a consumed reservation or push when enabling the control FAB.
	 */
	private boolean forceObjUpdate = false;
	/**
	 * Callbacks of the latest dump zone and forbidden area requests. Each refreshObjPoints call
	 * replaces them, and loadArea discards answers arriving on any other instance, so late
	 * responses for an earlier object never reach the map.
	 */
	private AreaCallback dumpZoneCallback = null;
    private AreaCallback forbiddenAreaCallback = null;
    /**
     * Set at the end of every onRentListChanged, so the extend-reservation intent action opens the
     * refresh dialog at most once.
     */
    private boolean intentHandled = false;
	private TextView emptyStateText;
	/**
	 * Set when the user confirms the scan-failed snackbar's dialog. Afterwards, onCarEventReceived
	 * dismisses that snackbar instead of showing it.
	 */
	private boolean scanFailedConfirmed = false;
	private Snackbar btClientSnackbar;
	private Snackbar btScanFailedSnackbar;

    /**
     * Request codes for the reservation screens started from onReserveClicked. Their results come
     * back through onActivityResult into ActivityResultHandler.
     */
    private static final int REQ_RESERVATION = 301;
    private static final int REQ_REPORT = 304;
    private View panelView;
    private View bottomBarView;
    private ViewGroup bottomBar;
    private Snackbar actionSnackbar;
    private ViewGroup objListContainer;
    private MenuItem objMenuItem;
    private ViewGroup selectAllTypesContainer = null;

    private Snackbar mPushNotificationSnackbar;

    private ViewGroup slidingHeaderView;

    private BeaconConnection beaconConnection = null;

    /**
     * Read by onLocationChanged; while it is true, both location FABs stay hidden.
     */
    private boolean isSlidePanelShown = false;

    private HashSet<Integer> autoStartedOrderIds = new HashSet<>();

    private HashSet<Integer> handledIds = new HashSet<>();

    /**
     * True between onPause and the following onResume.
     */
    private boolean objFetchInProgress = false;

	/**
	 * When online and push is enabled, takes the operation the notifier returns from findRent(1,
	 * ...) for the currently selected object, submits it and refreshes rents. With clearDataCache,
	 * the notifier's rent for that object is removed before the lookup. Offline, without push or
	 * without a selection nothing happens.
	 */
	private void syncObjRequest(ClientObjDataExtended objData, boolean clearDataCache) {
		if (NetworkHelper.IsOnline(this) && BaseApplication.getInstance2().isPushEnabled()) {
			if (selectedObj != null) {
				if (clearDataCache) {
					BaseApplication.getInstance2().getNotifier().removeRent(selectedObj.ObjId);
				}

				RentOperation op = BaseApplication.getInstance2().getNotifier().findRent(1, selectedObj.ObjId);
				if (op != null) {
					BaseApplication.getInstance2().getNotifier().submit(op, null);

					// Refreshing after the submit reloads the rent list, so the panels pick up the
					// operation's result.
					getRentController().refreshRents(true);
				}
			}
		}
	}


	/**
	 * Estimates are available only against the test server and only with an object. When they are
	 * not available, the three route items are removed from the map and the estimate view is
	 * detached and dropped. Otherwise an existing view is given the object.
	 */
	private void updateEstimatedCostPanel(ClientObjDataExtended objData) {
		boolean enabled = BaseApplication.getInstance2().usesTestServer() && objData != null;
		if (!enabled && activeTrip != null) {
			if (pendingMapPoint != null) {
				activeTrip.removeItem(pendingMapPoint, true);
			}
			if (costTargetFrom != null) {
				activeTrip.removeItem(costTargetFrom, true);
			}
			if (costTargetTo != null) {
				activeTrip.removeItem(costTargetTo, true);
			}
		}
		if (!enabled && estimatedCostView != null) {
			((ViewGroup) estimatedCostView.getParent()).removeView(estimatedCostView);
			estimatedCostView = null;
		}
		if (estimatedCostView != null) {
			estimatedCostView.updateClient(objData);
		}
	}

	/**
	 * When the app shows the weather warning, the cancel questionnaire is loaded. Otherwise a
	 * consumed reservation opens CancelConsumedReservationActivity and any other reservation opens
	 * CancelReservationActivity, both with request code 302 and the rent's object from the
	 * session.
	 */
	private void cancelReservation(RentData order) {
		if (BaseApplication.getInstance2().showsWeatherWarning()) {
			showCancelQuestionnaire(order);
		} else {
			Class activityClass = order.isReservationConsumed() ? CancelConsumedReservationActivity.class : CancelReservationActivity.class;
			CancelReservationActivity.startCancel(this, activityClass, 302, order, SessionManager.getInstance().getObj(order.ObjId));
		}
	}

	/**
	 * The object menu item and the five service groups appear only with an object and a rent that
	 * is reserved, consumed or in active usage. The service groups also need the ad banner flag
	 * and a serviceman user. The item's title carries the object's label and is cleared when there
	 * is no object.
	 */
	private void updateObjMenu(ClientObjDataExtended objData, RentData order) {
		if (optionsMenu != null) {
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

	/**
	 * Stops the countdown and, unless the activity is finishing, reloads rents and offers the
	 * refresh dialog. updateRentProgress calls it once the reservation time has run out.
	 */
	private void refreshMainState() {
		stopDataPresenter();

		if (!isFinishing()) {
			getRentController().refreshRents(true);
			showEndRentDialog();
		}
	}

	/**
	 * Only writer of objControlFabEnabled. It tints the main FAB with the theme color when enabled
	 * and with the disabled color otherwise. Enabling also hides the tooltip and runs one pending
	 * open or close action. When the FAB turns disabled while it is visible, the hint tooltip
	 * appears if hints are enabled, an adapter exists, bluetoothReady holds, there is an object
	 * and a rent, the panel is collapsed, push or offline control is available, and the shipment
	 * has not had a hint before.
	 */
	private void updateObjControlFab(ClientObjDataExtended objData, RentData order, boolean enabled, boolean bluetoothReady, String source) {
		// The control hint is shown automatically only once per shipment
		if (!enabled && speedDialFab.getVisibility() == View.VISIBLE && BaseApplication.getInstance2().isObjControlHintEnabled()
				&& BluetoothHelper.getAdapter(this, false, false) != null && bluetoothReady
				&& objData != null && order != null && !hintShownShipmentIds.contains(order.ShipmentId) && slidingPanel.isCollapsed()
				&& (BaseApplication.getInstance2().isPushEnabled() || offlineControlAvailable)) {
			// The shipment is recorded before the hint shows, so later updates for the same
			// shipment skip it.
			hintShownShipmentIds.add(Integer.valueOf(order.ShipmentId));
			showObjTooltip(objData);
		}
		// Stored before the pending actions run, so startObjUsage and openRentDialog pass the new
		// value to their notifications.
		objControlFabEnabled = enabled;
		logger.info("isObjControlFabEnabled: " + objControlFabEnabled + ", csource: " + source);
		if (enabled) {
			// A ColorStateList whose only state set is empty matches every view state, so the tint
			// applies whether the button is pressed, focused or neither.
			speedDialFab.findViewById(ViewIds.speedDialMainFab)
					.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]},
							new int[]{ThemeResources.getThemeData(this, AttrIds.objControlFabTint)}));
			hideTooltip();
			// Open wins over close; only the first pending flag found is consumed per enabling.
			if (pendingOpenAction) {
				pendingOpenAction = false;
				startObjUsage(objData, order);
			} else if (pendingCloseAction) {
				pendingCloseAction = false;
				openRentDialog(objData, order);
			}
		} else {
			speedDialFab.findViewById(ViewIds.speedDialMainFab)
					.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]},
							new int[]{ResourceCache.getColor(this, ColorIds.objControlFabDisabled)}));
		}
	}

	/**
	 * Hiding the speed dial FAB also gives locateFab a 48 dp bottom margin instead of 0. The
	 * selected-object panel's action text follows the FAB's visibility.
	 */
	private void setActionFabVisible(boolean actionFabVisible) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) locateFab.getLayoutParams();
		if (actionFabVisible) {
			speedDialFab.setVisibility(View.VISIBLE);
			params.bottomMargin = 0;
		} else {
			speedDialFab.setVisibility(View.GONE);
			params.bottomMargin = (int) DensityUtils.dpToPx(48f, this);
		}
		locateFab.setLayoutParams(params);
		selectedObjView.setActionTextVisible(actionFabVisible);
	}

	/**
	 * Shows a progress keyed by the action name while the server cancels the shipment. A
	 * successful cancel shows a toast and forces a rent refresh. onFinished deletes the state's
	 * photos even when the activity is finishing, because that call comes before the isFinishing
	 * check; only hiding the progress is skipped then.
	 */
	final void cancelReservationRequest(RentData order, ObjStateData objData) {
		showProgress("cancel_reservation_action_name");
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
				showError(result);
			}

			@Override
			public void onFinished() {
				deletePhotos(objData);
				if (isFinishing()) {
					return;
				}
				hideProgress("cancel_reservation_action_name");
			}
		});
	}

	/**
	 * adjustSnackbarMargin moves the info snackbar's top margin with the selector's visibility, so
	 * the snackbar sits below the selector while it shows.
	 */
	private void setObjTypeVisible(boolean visible) {
		logger.info("objTypeSelectionView set visibility: " + visible);
		objTypeSelectionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		adjustSnackbarMargin(visible);
	}

	/**
	 * Does nothing for an object without a valid position. For a previously selected object the
	 * zoom toggles: at or below the map's max zoom the min zoom is used, above it the max.
	 * Otherwise the current zoom is kept but raised to at least 13, so zoom 10 becomes 13 and zoom
	 * 15 stays 15.
	 */
	private void centerOnObj(ClientObjDataExtended rentObj, boolean previouslySelected) {
		if (rentObj.hasValidPosition()) {
			if (previouslySelected) {
				float valueToSet = activeTrip.getZoom() <= activeTrip.getMaxZoom() ? activeTrip.getMinZoom() : activeTrip.getMaxZoom();
				setCameraTarget(rentObj.getPosition(), valueToSet);
			} else {
				float zoomLevel = activeTrip.getZoom();
				final float DEFAULT_ZOOM_LEVEL = 13f;
				if (zoomLevel < DEFAULT_ZOOM_LEVEL) {
					zoomLevel = DEFAULT_ZOOM_LEVEL;
				}
				setCameraTarget(rentObj.getPosition(), zoomLevel);
			}
		}
	}

	/**
	 * Switches to Order mode, which clears the object selection, binds the order with its object,
	 * and centers the map on the order's position once the session is ready.
	 */
	final void showOrder(ClientServiceOrder order) {
		setMode(ViewMode.Order);
		selectedOrderView.bindOrder(order, order.getObj());
		runWhenSessionReady(new MapController.LoadCallback() {
			@Override
			public void onFinished() {
				if (order.getPosition() != null) {
					activeTrip.animateToCenter(order.getPosition(), null);
				}
			}
		});
	}

	/**
	 * The object selection is cleared before currentMode changes, because selectObj returns at
	 * once once the mode is already Order.
	 */
	final void setMode(ViewMode mode) {
		if (mode == ViewMode.Order) {
			selectObj(null, null, false, false, false);
		}
		currentMode = mode;

		objContainer.setVisibility(mode == ViewMode.Obj ? View.VISIBLE : View.GONE);
		selectedOrderView.setVisibility(mode == ViewMode.Order ? View.VISIBLE : View.GONE);
		// updateTitle gets the new mode, so Order mode shows the service title.
		updateTitle(mode, rentData);
	}

	/**
	 * Central selection routine, ignored in Order mode. It refreshes the panels, marker states,
	 * camera, areas, street view, estimate route, Bluetooth data, input state and map objects.
	 * Only then does it store objData in selectedObj and order in rentData, and save the choice in
	 * BookingState. Most helpers run before selectedObj changes, so they can compare the old
	 * selection with the new one. updateAll refreshes the selected flag of every object,
	 * animateCamera moves the camera to the new object, and applyData also rebinds the rent
	 * panels.
	 */
	final void selectObj(ClientObjDataExtended objData, RentData order, boolean updateAll, boolean animateCamera, boolean applyData) {
		if (currentMode == ViewMode.Order) {
			return;
		}

		if (objData == null) {
			// Clearing the selection logs the caller's stack trace; the two lines below log every
			// call the same way.
			logger.debug("setSelected (objData == null) stack trace:" + Log.getStackTraceString(new Exception()));
			if (viewModel != null) {
				viewModel.setSelectedObjId(null);
			}
		}
		logger.debug("selectedObj: " + objData + ", selectedRent: " + rentData + ", stack trace: " + Log.getStackTraceString(new Exception()));
		Log.d("objSelection", "selectedObj: " + objData + ", selectedRent: " + rentData + ", stack trace: " + Log.getStackTraceString(new Exception()));

		// Decides which zoom the camera uses below.
		boolean firstSelection = selectedObj == null;
		if (objData != selectedObj) {
			// The beacon distance on the panel belongs to the old object, so it is reset when the
			// selection changes.
			selectedObjView.setCustomDistance(null, ColorIds.defaultDistanceColor);
		}

		refreshPanels(objData, order);

		for (ClientObjDataExtended objDataExtended : getObjects()) {
			// Without updateAll only the new and the old selection are touched, and other markers
			// keep their selected flags.
			if (updateAll || (objDataExtended == objData || objDataExtended == selectedObj)) {
				objDataExtended.setSelected(objDataExtended == objData);
				if (activeTrip != null && objDataExtended.hasValidPosition()) {
					activeTrip.refreshItemState(objDataExtended, false);
				}
				if (objDataExtended == objData) {
					if (activeTrip != null) {
						// The info window opens only when the selection changes, so reselecting
						// the same object does not reopen it.
						if (objData != selectedObj) {
							activeTrip.showInfoWindow(objData);
						}
						if (objData.hasValidPosition() && animateCamera) {
							// The first selection uses the app's zoom level if it is positive,
							// otherwise the map's max zoom; later selections keep the current
							// zoom. With an app level of 0 and a max of 18, the first selection
							// zooms to 18.
							float zoom = firstSelection ? BaseApplication.getInstance2().getMapZoomLevel() > 0
									? BaseApplication.getInstance2().getMapZoomLevel() : activeTrip.getMaxZoom() : activeTrip.getZoom();
							activeTrip.animateCameraDefault(objData.getPosition(), zoom, null);
						}
					}

					syncObjRequest(objDataExtended, true);
				}
			}
		}
		// Changes are committed at once when the selection is cleared or the map is not loading.
		// While the map loads, a new selection leaves them queued.
		if (activeTrip != null && (objData == null || !activeTrip.isLoading())) {
			activeTrip.commitChanges();
		}
		// Areas are reloaded when either selection is null or the group or base point differs.
		// refreshObjPoints also skips an object whose areas it already requested.
		if (selectedObj == null || objData == null || selectedObj.GroupId != objData.GroupId || selectedObj.ObjBasePointId != objData.ObjBasePointId) {
			refreshObjPoints(objData, order);
		}
		updateStreetView(objData);
		// A new selection while the estimate overlay is open closes the overlay through
		// refreshRentView for the old object, which drops the route references. Without the
		// overlay, only the references are dropped.
		if (objData != selectedObj) {
			if (isOverlayShown()) {
				refreshRentView(selectedObj, order, getRentController().getRentData(), true);
			} else {
				costTargetTo = null;
				costTargetFrom = null;
				pendingMapPoint = null;
			}
		}
		updateBtData(order, objData);

		if (applyData) {
			applyObjData(objData, order, getRentController().getRentData(), false);
		}
		// Passes the beacons from the last car control update, which refreshInputState uses to
		// decide whether the control FAB is enabled.
		refreshInputState(objData, order, getRentController().getObjInputStateList(), beaconList);
		updateMapObjects(objData, order, getObjects(), objFiltering, false);

		// The walking route was drawn for the old object, so it comes off the map when the
		// selection moves.
		if (selectedObj != objData) {
			if (dataLayer != null) {
				activeTrip.removeItem(dataLayer, false);
				dataLayer = null;
			}
		}

		if (objData != null) {
			if (currentSharingView != null) {
				// An overlay bound to another object is removed; an overlay for the same object
				// stays.
				if (currentSharingView.getObj() != objData) {
					removeOverlayView();
				}
			}
		}
		updateTitle(currentMode, order);
		// A coffee machine's Bluetooth data goes to the car control connection through
		// CoffeeHelper.
		if (objData != null && objData.isCoffeeMachine()) {
			CoffeeHelper.setBTData(objData, getRentStatusView());
		}

		// The payment check runs only when going from no selection to a selection, not on every
		// switch between objects.
		if (selectedObj == null && objData != null) {
			checkPaymentRequired(objData.ObjId);
		}

		// Assigned only after every helper above has run with the old value.
		selectedObj = objData;
		showObjectFeedback(selectedObj);
		// A different rent is stored and the session is told it is idle; the same rent leaves both
		// untouched.
		if (rentData != order) {
			rentData = order;
			SessionManager.getInstance().onIdle();
		}

		// The saved object id is 0 unless both an object and a rent are selected, and the shipment
		// id is 0 without a rent.
		BookingState.getInstance().setSelectedObjId(objData == null ? 0 : rentData == null ? 0 : selectedObj.ObjId);
		BookingState.getInstance().setQuantity(objData == null ? 0 : selectedObj.ObjId);
		BookingState.getInstance().setSelectedShipmentId(rentData == null ? 0 : rentData.ShipmentId);
		// Saving lets onSelneRiaDataLoaded and onRentListChanged restore this selection later.
		BookingState.getInstance().save();
	}

	/**
	 * Starting locks the selected object and stopping unlocks it, each with its own message
	 * string. The two remote-control menu items call this.
	 */
	private void requestRentAction(boolean start) {
		if (start) {
			getRentController().lockObj(selectedObj, rentData, getString(StringIds.startRentMessage), null);
		} else {
			getRentController().unlockObj(selectedObj, rentData, getString(StringIds.stopRentMessage), null);
		}
	}

	/**
	 * Shows the estimate overlay and builds it on the first call. With rating allowed it sits at
	 * the top below the status bar with a back arrow. Otherwise it sits at the bottom with its
	 * buttons, and the toolbar shows a back icon. The method then collapses the panel, hides both
	 * estimate buttons, pads the map, turns traffic on, binds the view with the last route start,
	 * and redraws the map objects with centering.
	 */
	final void showEstimatedCostPanel(boolean showCustomerOrders) {
		logEstimatedCostShown();
		if (estimatedCostView == null) {
			estimatedCostView = new EstimatedCostView(this);
			estimatedCostView.setOnEstimatedCostEventListener(new EstimatedCostView.EstimatedCostListener() {
				@Override
				public void onPlaceChanged(Place place) {
					// The keyboard is hidden before the route and cost request for the chosen
					// place starts.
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
				// The status bar height is read from the platform's dimension resource; if that
				// resource is missing, 32 dp is used instead.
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
		// The back icon appears only in the bottom layout; the top layout has its own back arrow.
		if (!BaseApplication.getInstance2().allowsRating()) {
			toolbar.setNavigationIcon(DrawableIds.navigationBackIcon);
		}
		slidingPanel.snapToCollapsed();
		selectedObjView.setEstimatedCostButtonVisible(false);
		finishRentView.setEstimatedCostButtonVisible(false);
		if (activeTrip != null) {
			// With allowsRating, the top padding becomes the panel size minus the toolbar height
			// (for example, a 200 px panel under a 56 px toolbar gives 144 px). Otherwise the
			// panel size becomes the bottom padding.
			activeTrip.setPadding(activeTrip.getPaddingLeft(), BaseApplication.getInstance2().allowsRating() ? getResources().getDimensionPixelSize(DimenIds.estimatedCostPanelSize) -
					ThemeResources.getThemeDimensionPixelSize(this, AttrIds.toolbarHeight) : activeTrip.getPaddingTop(), activeTrip.getPaddingRight(), !BaseApplication.getInstance2().allowsRating() ? getResources().getDimensionPixelSize(DimenIds.estimatedCostPanelSize) : activeTrip.getPaddingBottom());
			// Traffic stays on while estimating; refreshRentView later restores the user's
			// setting.
			activeTrip.getMapObject().setTrafficEnabled(true);
		}

		// The start of a previous estimated route is passed on if one exists, and null otherwise.
		estimatedCostView.bind(getRentController(), selectedObj, costTargetFrom != null ? costTargetFrom.getPosition() : null, showCustomerOrders);
		updateMapObjects(selectedObj, rentData, getObjects(), objFiltering, true);
	}

	/**
	 * Removes the KML layer from the map and empties the pair before dropping it. Calling it with
	 * no outline shown does nothing.
	 */
	private void clearParkingLayer() {
		if (parkingLayerPair != null) {
			parkingLayerPair.getR().removeLayerFromMap();
			parkingLayerPair.setL(null);
			parkingLayerPair.setR(null);
			parkingLayerPair = null;
		}
	}

    /**
     * Shows the overlay for the object's sharing type, reusing the cached view or asking the
     * application to create one. If creation returns null, nothing is attached and
     * currentSharingView stays null. The view fills the progress layout with margins at the top
     * and sides, is bound to the object and its company, and removes itself on click.
     */
    private void addSharingView(final ClientObjDataExtended obj) {
        if (sharingViews == null) {
            sharingViews = new HashMap<>();
        }
        currentSharingView = sharingViews.get(ObjSharingType.fromInteger(obj.ObjSharingTypeValue));
        if (currentSharingView == null) {
            BaseApplication app = BaseApplication.getInstance2();
            currentSharingView = app.createObjView(this, obj);

            if (currentSharingView != null) {
                sharingViews.put(ObjSharingType.fromInteger(obj.ObjSharingTypeValue), currentSharingView);
            }
        }
        if (currentSharingView != null) {
            currentSharingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeOverlayView();
                }
            });
            getProgressLayout().addView(currentSharingView);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) currentSharingView.getLayoutParams();
            int margin = getResources().getDimensionPixelSize(DimenIds.sharingViewMargin);
            params.rightMargin = margin; params.leftMargin = margin; params.topMargin = margin; params.width = ViewGroup.LayoutParams.MATCH_PARENT; params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            params.gravity = Gravity.CENTER_HORIZONTAL;
            currentSharingView.setLayoutParams(params);
            currentSharingView.setData(obj, getCompany(obj.CompanyId));
            currentSharingView.setListener(new BaseObjView.ObjViewListener() {});
        }
    }

    /**
     * Marks the notification busy, then asks the controller to close the object with the info text
     * and code 503. Success reports the object closed.
     */
    private void openRentDialog(final ClientObjDataExtended obj, final RentData rent) {
		NotificationHelper.updateRentNotification(this, obj, rent, false, true, true, objControlFabEnabled, true);

        getRentController().closeObj(obj, rent, true, false,true, buildObjInfoText(obj), 503,
                new BaseController.SuccessCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        NotificationHelper.updateRentNotification(MainActivity.this, obj, rent, true, null, false, objControlFabEnabled, true);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // The lock argument is null when the object is neither unlocked nor
                        // locked, and otherwise tells whether it is locked; the failure text is
                        // added.
                        NotificationHelper.updateRentNotification(MainActivity.this, obj, rent, !getRentController().isUnlocked(obj.ObjId) && !getRentController().isObjLocked(obj.ObjId) ? null : Boolean.valueOf(getRentController().isObjLocked(obj.ObjId)), null, false, objControlFabEnabled, true, getString(StringIds.closeObjFailed));
                    }
                });
    }

	/**
	 * Logs the two warning codes with their meaning, remembers the shipment as pending and shows
	 * one shared indefinite snackbar with a contact-support action. The snackbar is built once,
	 * with the first error's text. Later warnings reuse it until startDueRents dismisses it.
	 */
	private void showRentWarning(RentData rent, int errorCode) {
		if (errorCode == -124) {
			logger.warn("Another reservation in progress during rent (" + rent.ShipmentId + ")");
		}
		else if (errorCode == -30) {
			logger.warn("Credit card not active during rent (" + rent.ShipmentId + ")");
		}

		pendingObjIds.add(rent.ShipmentId);

		if (errorSnackbar == null) {
			errorSnackbar = Snackbar.make(getLoadingParent(), ErrorHelper.getErrorTextId(errorCode), Snackbar.LENGTH_INDEFINITE).setAction(StringIds.contactSupport, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseApplication.getInstance2().sendFeedback(MainActivity.this, SelneRiaEngine.getUserData().CompanyName, SessionManager.getInstance().getUserData().UserName);
				}
			});

			TextView textView = errorSnackbar.getView().findViewById(ViewIds.snackbarText);
			if (textView != null) {
				// Allows up to five lines, so a long error text is not cut short.
				textView.setMaxLines(5);
			}
		}

		if (!errorSnackbar.isShown()) {
			errorSnackbar.show();
		}
	}

    /**
     * A null question list only shows a toast. Each question becomes a row with its decoded photo
     * and its first line; a null or empty photo string gives no icon. Picking a row passes the
     * question at that index to the callback, and cancel calls nothing.
     */
    final void showQuestionnaireDialog(final int headerTextId, final ObjStateQuestionList questions, final ResultCallback2<ObjStateQuestion> callback) {
        if (questions == null) {
            Toast.makeText(this, StringIds.noQuestions, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<IconArrayAdapter.IconItem> spinnerItemList = new ArrayList<>();
        for (ObjStateQuestion q : questions) {
            spinnerItemList.add(new IconArrayAdapter.IconItem(q.PhotoBase64String == null || q.PhotoBase64String.isEmpty() ? null : BitmapUtils.decodeBase64(q.PhotoBase64String), q.FirstLine, q));
        }
        IconArrayAdapter myAdapter = new IconArrayAdapter(this,
                android.R.layout.select_dialog_item, spinnerItemList);
        new AlertDialog.Builder(this)
                .setTitle(headerTextId)
                .setAdapter(myAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int index) {
                        callback.onSuccess(questions.get(index));
                    }
                }).setCancelable(true)
                .setNegativeButton(StringIds.cancel, null)
                .show();
    }

    /**
     * Wraps the condition of one question into a new ObjStateData. Without a state, a default
     * ConditionState for the question type is used. With photo paths, the photos load in the
     * background and their base64 strings are copied into Photos in load order before the callback
     * runs. Without photos, the callback runs at once. If the activity finishes during the load,
     * the callback does not run.
     */
    final void collectConditionState(final ObjStateQuestion q, final ConditionState conditionState, final ResultCallback2<ObjStateData> callback) {
        final ObjStateData objStateData = new ObjStateData();
        if (conditionState == null) {
            objStateData.setConditionState(q.Type, new ConditionState(q.Type));
            callback.onSuccess(objStateData);
        } else {
            objStateData.setConditionState(q.Type, conditionState);
            if (conditionState.PhotoPaths != null && conditionState.PhotoPaths.size() > 0) {
                new PhotoLoader(new PhotoLoader.Callback() {
                    @Override
                    public void onStarted() {
                        showProgress();
                    }

                    @Override
                    public void onLoaded(ArrayList<PhotoData> list) {
                        if (isFinishing()) {
                            return;
                        }
                        conditionState.Photos = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            PhotoData photoData = list.get(i);
                            conditionState.Photos.add(photoData.photoBase64);
                        }
                        hideProgress();
                        callback.onSuccess(objStateData);
                    }
                }).execute(conditionState.PhotoPaths);
            } else {
                callback.onSuccess(objStateData);
            }
        }
    }

    /**
     * Dismisses an open expiring dialog first, then shows the refresh dialog unless one is already
     * open. Both buttons reset the field so a later call can show it again, and the positive
     * button also reloads rents.
     */
    private void showEndRentDialog() {
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
        if (dialog == null) {
            dialog = DialogHelper.showDialog(this, StringIds.refreshRentsTitle, StringIds.refreshRentsMessage, StringIds.refresh, new DialogHelper.DialogCallback() {
                @Override
                public void onPositive() {
                    getRentController().refreshRents(true);

                    dialog = null;
                }

                @Override
                public void onNegative() {
                    dialog = null;
                }
            });
        }
    }


    /**
     * Removes the previous walking route, then asks for a walking route from latLng to the object.
     * Nothing is requested without a start point or a valid object position.
     */
    private void drawNavigationRoute(final LatLng latLng, final ClientObjDataExtended obj) {
        if (dataLayer != null) {
            activeTrip.removeItem(dataLayer, true);
        }
        dataLayer = null;

        if (latLng != null && obj.hasValidPosition()) {
            final LatLng position = obj.getPosition();
            // A local class keeps the object and both endpoints of this request at hand in the
            // callback.
            class RouteCallback implements ResultCallback<ClientMapPointNavigationRouteExtended> {

                @Override
                public void onStarted() {
                }

                @Override
                public void onError(int errorCode) {
                    // The error code is passed to Toast as a string resource id.
                    Toast.makeText(MainActivity.this, errorCode, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ClientMapPointNavigationRouteExtended route) {
                    // Nothing is drawn after the activity finishes, without a map, or without a
                    // route.
                    if (isFinishing() || activeTrip == null || route == null) {
                        return;
                    }
                    // The route carries the object it was requested for; an answer for a different
                    // object is dropped because the selection has moved on.
                    if (obj != route.data) return;
                    if (dataLayer != null) {
                        activeTrip.removeItem(dataLayer, false);
                    }
                    if (route.Route != null && route.Route.size() > 0) {
                        ArrayList<LatLng> latLngPoints = new ArrayList<>();
                        for (ClientMapPoint pt : route.Route) {
                            // Route points are integers scaled by a million, with Y as latitude
                            // and X as longitude: a Y of 52229676 becomes 52.229676.
                            latLngPoints.add(new LatLng(pt.Y / 1e6, pt.X / 1e6));
                        }
                        dataLayer = new PointListShape(latLngPoints, false, Color.WHITE, ResourceCache.getColor(MainActivity.this, ColorIds.walkingRoute), true, false);
                        // The change is committed at once unless the map is still loading.
                        activeTrip.addItem(dataLayer, !activeTrip.isLoading());

                        // przygotuj listę i punkty do dopasowania mapy
                        ArrayList<LatLng> latLngList = new ArrayList<>(latLngPoints);
                        // Both endpoints are added so the fitted view keeps the user and the
                        // object on screen even where the route stops short of them.
                        latLngList.add(latLng);
                        latLngList.add(position);

                        // zaznacz na mapie drogę
                        showPath(latLngList);
                    }
                }
            }
            routeProvider.getRoute(ClientMapPointNavigationRouteExtended.NavServerType.GOOGLE, new ClientMapPoint(latLng), new ClientMapPoint(position), ClientMapPointNavigationRouteExtended.TravelMode.walking, obj, 10.0, new RouteCallback());
        }
    }

    /**
     * The tooltip is built once, anchored above the FAB, and closes on a touch inside or outside
     * or after 10000 ms. Each call refreshes its text with the object's label.
     */
    private void showObjTooltip(ClientObjDataExtended obj) {
        if (tooltip == null) {
            tooltip = Tooltip.make(this,
                    new Tooltip.Builder(101)
                            .anchor(speedDialFab, Tooltip.Gravity.TOP)
                            .closePolicy(new Tooltip.ClosePolicy()
                                    .insidePolicy(true, false)
                                    .outsidePolicy(true, false), 10000)
                            .withArrow(true)
                            .withOverlay(false)
                            .withStyleId(StyleIds.tooltipStyle)
                            .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                            .build());
        }

        tooltip.setText(getString(StringIds.objTooltip, ClientObjTextHelper.getClientObjLabel(this, obj, 1, true, false)));
        tooltip.show();
    }
	/**
	 * Replaces the estimate route. The old line and markers come off the map, the route points
	 * become a new line with a start marker on the first point and an end marker on the last, and
	 * showRouteMarkers draws them. route.Route must hold at least one point; estimateRentCost
	 * returns earlier for an empty route.
	 */
	private void drawRouteLine(final ClientMapPointNavigationRouteExtended route) {
		if (activeTrip == null) {
			return;
		}

		if (pendingMapPoint != null) {
			activeTrip.removeItem(pendingMapPoint, !activeTrip.isLoading());
		}
		if (costTargetFrom != null) {
			activeTrip.removeItem(costTargetFrom, !activeTrip.isLoading());
		}
		if (costTargetTo != null) {
			activeTrip.removeItem(costTargetTo, !activeTrip.isLoading());
		}

		ArrayList<LatLng> latLngList = new ArrayList<>();
		for (ClientMapPoint pt : route.Route) {
			// Same scaling as the walking route: each integer divided by a million gives degrees.
			latLngList.add(new LatLng(pt.Y / 1e6, pt.X / 1e6));
		}

		pendingMapPoint = new PointListShape(latLngList, false, Color.WHITE, ResourceCache.getColor(this, ColorIds.estimatedRoute), false, false);

		// The start marker's anchor is 0.5, 0.5, so its center sits on the point.
		costTargetFrom = new EstimatedCostTarget(latLngList.get(0), DrawableIds.routeStart, 0.5F, 0.5F);
		costTargetTo = new EstimatedCostTarget(latLngList.get(latLngList.size() - 1), DrawableIds.routeEnd);

		// zaznacz na mapie drogę
		showRouteMarkers(pendingMapPoint, costTargetFrom, costTargetTo);
	}

	/**
	 * Starts every rent that is due now and not already in flight. The shipment is marked in
	 * flight before the request and unmarked 10000 ms after either callback. Codes -124 and -30
	 * also raise the warning snackbar. Success removes the shipment from the pending warnings,
	 * dismisses the snackbar when none remain, and reloads rents.
	 */
	private void startDueRents(RentDataList rents) {
        if (rents == null) {
            return;
        }
        for (final RentData rent : rents) {
            if (rent.shouldBeStartedNow() && !selectedObjIds.contains(rent.ShipmentId)) {
                selectedObjIds.add(rent.ShipmentId);

                // The second argument is false on a shipment's first attempt and true on later
                // ones, because the id is added to autoStartedShipmentIds only after this call.
                getRentController().createReservationFromRent(rent, autoStartedShipmentIds.contains(rent.ShipmentId), new BaseController.ErrorAwareCallback<RentData>() {
                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == -124 || errorCode == -30) {
                            showRentWarning(rent, errorCode);
                        }

                        DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                            @Override
                            public void delayedMethodToCall() {
                                selectedObjIds.remove(rent.ShipmentId);
                            }
                        }, 10000);
                    }

                    @Override
                    public void onSuccess(RentData data) {
                        // removeAll with a list of boxed ids removes by value; remove with an int
                        // argument would remove by index.
                        pendingObjIds.removeAll(Arrays.asList(new Integer[]{data.ShipmentId}));
                        if (errorSnackbar != null && pendingObjIds.size() == 0) {
                            errorSnackbar.dismiss();
                            errorSnackbar = null;
                        }

                        DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                            @Override
                            public void delayedMethodToCall() {
                                selectedObjIds.remove(rent.ShipmentId);
                            }
                        }, 10000);

                        getRentController().refreshRents(false);
                    }
                });

                if (!autoStartedShipmentIds.contains(rent.ShipmentId)) {
                    autoStartedShipmentIds.add(rent.ShipmentId);
                }
            }
        }
    }

	/**
	 * Adds both markers and then the line, committing each at once unless the map is loading, and
	 * fits the camera to the line's points. Without a line the camera stays put.
	 */
	private void showRouteMarkers(PointListShape pointListShape, EstimatedCostTarget costTargetFrom, EstimatedCostTarget costTargetTo) {
		if (costTargetFrom != null) {
			activeTrip.addItem(costTargetFrom, !activeTrip.isLoading());
		}
		if (costTargetTo != null) {
			activeTrip.addItem(costTargetTo, !activeTrip.isLoading());
		}
		if (pointListShape != null) {
			activeTrip.addItem(pointListShape, !activeTrip.isLoading());

			// przygotuj listę i punkty do dopasowania mapy
			ArrayList<LatLng> latLngList = new ArrayList<>(pointListShape.getPoints());

			activeTrip.zoomToPoints(latLngList, null);
		}
	}

	/**
	 * Starts a countdown with the app's refresh interval only when none is held, so repeated calls
	 * keep the running one.
	 */
	private void initDataPresenter() {
		if (countdownTimer == null) {
			countdownTimer = CountdownTimer.startNew(BaseApplication.getInstance2().getRefreshInterval(), this);
		}
	}

	/**
	 * Removes the markers of every other object of the same sharing type, leaving the rented
	 * object, and commits. With animateCamera the walking route from the user is drawn; otherwise
	 * an existing route is removed.
	 */
	private void selectObject(ClientObjDataExtended obj, boolean animateCamera) {
		for (ClientObjDataExtended clientObj : SessionManager.getInstance().getObjs()) {
			if (clientObj != obj && clientObj.ObjSharingTypeValue == obj.ObjSharingTypeValue) {
				activeTrip.removeItem(clientObj, false);
			}
		}

		activeTrip.commitChanges();

		if (animateCamera) {
			drawNavigationRoute(getLatLng(), obj);
		} else if (dataLayer != null) {
			activeTrip.removeItem(dataLayer, true);
		}
	}

	private void stopDataPresenter() {
		if (countdownTimer != null) {
			countdownTimer.stop();
		}
	}

	/**
	 * Replaces the shown parking outline. An empty Kml string leaves no outline. The text is
	 * parsed as UTF-8, and the pair is stored only when a layer was created.
	 */
	private void showParkingKml(ParkingData parking) {
		clearParkingLayer();

		if (TextUtils.isEmpty(parking.Kml)) {
			return;
		}

		byte[] bytes = parking.Kml.getBytes(StandardCharsets.UTF_8);
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

		KmlLayer layer = activeTrip.createKmlLayer(this, stream);
		if (layer != null) {
			layer.addLayerToMap();
			parkingLayerPair = new Pair<>(parking, layer);
		}
	}

	/**
	 * Needs a car control connection. A coffee machine gets its data from CoffeeHelper. Any other
	 * object queues the rent's Bluetooth data, or null without a rent, together with the
	 * controller's selected ids.
	 */
	private void updateBtData(RentData rentData, ClientObjDataExtended objData) {
        if (carControl != null) {
            if (objData != null && objData.isCoffeeMachine()) {
                CoffeeHelper.setBTData(objData, carControl);
            } else {
                carControl.queueCarData(rentData != null ? rentData.BTData : null, getRentController().getSelectedObjIds(), SelneRiaEngine.isAleL21Device());
            }
        }
    }

	/**
	 * Shows at most one expiring dialog, and none for a shipment the user already declined. With
	 * checkLimit the phone vibrates for 500 ms, through VibrationEffect from API 26 on.
	 */
	private void showReservationExpiring(final RentData reservedRent, boolean checkLimit) {
		if (confirmDialog != null || dismissedReservationIds.contains(reservedRent.ShipmentId)) {
			return;
		}

		if (checkLimit) {
			Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			if (Build.VERSION.SDK_INT >= 26) {
				vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
			} else {
				vibrator.vibrate(500);
			}
		}

		// Whole minutes between the server's current time and the stop time, truncated: 10:00 to
		// 10:14:59 gives 14.
		int expireMinutes = Minutes.minutesBetween(reservedRent.CurrentDateTime, reservedRent.ReservationStopDateTime).getMinutes();

		// The dialog title is the object's name, or the unknown-object text when the session has
		// no such object.
		confirmDialog = DialogHelper.showDialogWithTitle(this, getString(StringIds.reservationExpiresIn) + " " + String.format("%d", expireMinutes) + " " + getString(StringIds.minutes) + "\n\n" + getString(StringIds.extendReservationQuestion),
				getString(StringIds.extend), getString(StringIds.cancel),
				SessionManager.getInstance().getObj(reservedRent.ObjId) != null ? SessionManager.getInstance().getObj(reservedRent.ObjId).ObjName : getString(StringIds.unknownObj), new DialogHelper.DialogCallback() {
					@Override
					public void onPositive() {
                        confirmDialog = null;

						// Positive clears the field and extends the reservation; negative also
						// records the shipment, so the question is not repeated.
						getRentController().extendReservation(reservedRent, null);
					}

					@Override
					public void onNegative() {
                        confirmDialog = null;
                        dismissedReservationIds.add(reservedRent.ShipmentId);
					}
				});
    }

	/**
	 * Runs the base positioning, then overrides the top margin with 20 px plus the session info
	 * height when that is shown: with a height of 48 px the margin is 68 px. infoSnackbar must
	 * already exist; it is created in onContentReady.
	 */
	private void adjustSnackbarMargin(boolean showingSessionInfo) {
		positionSnackbar();

		View snackbarView = infoSnackbar.getView();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();

		final int minimumBottomMargin = 20;
		lp.topMargin = minimumBottomMargin + (showingSessionInfo ? getResources().getDimensionPixelSize(DimenIds.sessionInfoHeight) : 0);
		lp.gravity = Gravity.TOP;

		snackbarView.setLayoutParams(lp);
	}

	/**
	 * Loads the stop-usage questionnaire for the shipment, passing the controller's selected
	 * object ids joined by semicolons (for example 12;15), or null when there are none. The
	 * answers go to an ObjStateFragment. Confirming calls confirmStopUsage and, once the rent is
	 * loaded, opens the rent summary with request code 5. The negative and neutral buttons do
	 * nothing.
	 */
	private void requestStopUsage(final RentData rent, final boolean yesIfInitialPhoto) {
        showProgress();
        SelneRiaEngine.getQuestionnaire(rent.ShipmentId, rent.ObjId, getRentController().getSelectedObjIds() != null ? TextUtils.join(";", getRentController().getSelectedObjIds()) : null,
                ObjStateQuestion.QuestionnaireModes.StopUsage, yesIfInitialPhoto, new ResultCallback<ObjStateQuestionList>() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onError(int errorCode) {
                        hideProgress();
                        showError(errorCode);
                    }

                    @Override
                    public void onSuccess(ObjStateQuestionList list) {
                        hideProgress();
                        final ObjStateFragment fragment = ObjStateFragment.newInstance();
                        fragment.setObjAndQuestions(SessionManager.getInstance().getObj(rent.ObjId), list);
                        fragment.setListener(new BaseDialogFragment.Listener() {
                            @Override
                            public void onPositive(BaseDialogFragment dialogFragment) {
                                getRentController().confirmStopUsage(SessionManager.getInstance().getObj(rent.ObjId), rent, fragment.getObjStateData(), false, yesIfInitialPhoto, new BaseController.RentCallback() {
                                    @Override
                                    public void onLoaded(RentData rent) {
                                        RentSummaryActivity.start(MainActivity.this, 5, rent, SessionManager.getInstance().getObj(rent.ObjId), SessionManager.getInstance().getObj(rent.MasterObjId), null, null, false, false, true, false);
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        showError(errorCode);
                                    }
                                });
                            }

                            @Override
                            public void onNegative(BaseDialogFragment dialogFragment) {
                            }

                            @Override
                            public void onNeutral(BaseDialogFragment dialogFragment) {

                            }
                        });
                        fragment.show(MainActivity.this.getSupportFragmentManager(), "SimpleQuestionnaireDialogFragment");
                    }
                });
    }


    /**
     * Lifts the street view preview above the collapsed panel by the panel height plus its own
     * left margin. The bottom buttons overlap the panel by 32 dp: a 200 px panel at density 2
     * gives a 136 px bottom margin.
     */
    private void updateBottomMargins() {
        int height = slidingPanel.getCollapsedHeight();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) streetViewPreview.getLayoutParams();
        lp.bottomMargin = lp.leftMargin + height;
        streetViewPreview.setLayoutParams(lp);

        lp = (FrameLayout.LayoutParams) bottomButtons.getLayoutParams();
        lp.bottomMargin = (int) (height - DensityUtils.dpToPx(32.0F, this));
        bottomButtons.setLayoutParams(lp);
    }


    /**
     * Builds two paragraphs: the object-type text, then the hint. The spans run from the end of
     * the first text to the end of the string, so the blank line and the hint get the secondary
     * text color and a 13 sp size; 13 times a scaled density of 2.0 gives 26 px.
     */
    final CharSequence buildObjInfoText(ClientObjDataExtended obj) {
        String carInfo = getString(obj.isScooter() ? StringIds.obj_info_scooter : StringIds.obj_info_car);
        String yourCar = getString(StringIds.obj_info_hint_format, getString(StringIds.obj_info_hint_arg).toLowerCase());
        SpannableString ss = new SpannableString(carInfo + "\n\n" + yourCar);
        int carInfoLen = carInfo.length();
        int ssLen = ss.length();
        ss.setSpan(new ForegroundColorSpan(ThemeResources.getThemeData(this, AttrIds.secondary_text_color)), carInfoLen, ssLen, 0);
        ss.setSpan(new AbsoluteSizeSpan((int) (13 * getResources().getDisplayMetrics().scaledDensity)), carInfoLen, ssLen, 0);

        return ss;
    }


    /**
     * Loads the dump zones and forbidden areas for the selected object. A null selection clears
     * the areas and resets lastObjId, and the same object as last time returns at once. Offline or
     * without user data, the areas are cleared but lastObjId is left unchanged, so a later call
     * tries again.
     */
    private void refreshObjPoints(ClientObjDataExtended selObj, RentData activeRent) {
        if (selObj == null) {
            clearMapPoints();
            lastObjId = 0;
            return;
        }

        // Areas are requested only once per selected object
        if (lastObjId == selObj.ObjId)
            return;

        clearMapPoints();

        if (!NetworkHelper.IsOnline(this) || !SelneRiaEngine.hasUserData()) {
            return;
        }

        // Set only after the online check, which keeps the retry described above possible.
        lastObjId = selObj.ObjId;

        // Without a rent, dump zones come from the object's base point (skipped for master
        // objects), or from the group when the object has no base point. A rent in active usage
        // asks for the current areas in Stop mode; any other rent asks in Start mode.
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

        // Forbidden areas are always requested by the object's group.
        forbiddenAreaCallback = new AreaCallback();
        SelneRiaEngine.getAreas(PointGroupTypes.SelneRia_ForbiddenParkingArea, selObj.GroupId, forbiddenAreaCallback);
    }


    /**
     * The extend item appears only for a rent that can be extended; before the menu exists,
     * nothing happens.
     */
    private void updateExtendMenuItem(RentData rent) {
        Menu menu = optionsMenu;
        if (menu == null)
            return;

        MenuItem mI = menu.findItem(ViewIds.extend_rent);
        mI.setVisible(rent != null && rent.canBeExtended());
    }


    /**
     * Requests the current parking in Stop mode with the rent's parking beacons;
     * RentParkingCallback receives the answer.
     */
    private void stopRentParking(RentData rent) {
        showProgress();

        SelneRiaEngine.getCurrentParking(rent.ShipmentId, rent.ObjId, getRentController().findParkingBeacons(rent), RentParkingData.RentParkingModes.Stop, false, new RentParkingCallback(this, rent));
    }


    /**
     * Passes new input states to the list of rented vehicles, the FAB icon, the panels and the
     * rent view. It then decides whether the control FAB is enabled and updates the rent
     * notification and the remote-control menu items.
     */
    private void refreshInputState(ClientObjDataExtended obj, RentData activeRent, ObjInputStateDataList inputStates, ArrayList<BTCarControlServiceData> services) {
        rentedVehicleListView.updateObjInputStates(inputStates);

        // The state of the selected object, or null without an object or without states.
        ObjInputStateData inputState = inputStates == null || obj == null ? null : inputStates.getForObj(obj.ObjId);
        if (inputState != null) {
            updateRemoteControlFab(inputState);
        }
        refreshPanels(obj, activeRent);

        if (rentBaseView != null) {
            rentBaseView.setInputStateData(inputState);
        }

        // The FAB is enabled for IoT objects, when booking is not allowed, or for a blocked
        // object. Otherwise all of these must hold: an adapter exists and no vehicle command is
        // running; the user has management rights or beacons are visible; the user has rights, or
        // usage is finished, or the ignition is off without remote control; and there is a rent
        // that is consumed, or forceObjUpdate or push is on.
        boolean visible = ((obj != null && obj.isIOT())
                || !BaseApplication.getInstance2().allowsBooking())
                || !isNotBlocked(obj)
                || (BeaconScanner.checkAdapter(this, false, false) != null && !VehicleCommands.isBusy()
                && ((canManageObj(obj) || services != null && services.size() > 0)
                && (canManageObj(obj) || (activeRent != null && activeRent.isFinishedUsage()) || (inputState != null && inputState.IgnitionOff && !inputState.IsRemoteControlActive))
                && activeRent != null && (activeRent.isReservationConsumed() || forceObjUpdate || BaseApplication.getInstance2().isPushEnabled())));

        // Ignition off is passed as bluetoothReady for the hint tooltip.
        updateObjControlFab(obj, activeRent, visible, inputState != null && inputState.IgnitionOff, "updateInputStateViews");


        if (inputState != null) {
            updateRemoteControlFab(inputState);

            if (activeRent != null && activeRent.isActiveUsage()) {
                // The lock argument is true when the locks are closed.
                NotificationHelper.updateRentNotification(this, obj, activeRent,
                        !inputState.LocksOpen, null, null, objControlFabEnabled, true);
            }
            if (enableMenuItem != null) {
                // The enable item shows while remote control is possible but inactive, and the
                // close item while it is active, so at most one of them is visible.
                enableMenuItem.setVisible(rentData != null && rentData.canBeOpenedViaRemoteControl() && !inputState.IsRemoteControlActive);
            }
            if (closeRemoteMenuItem != null) {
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
     * Picks the FAB icon by priority: no state, active remote control, ignition on (engine-running
     * icon), then lock state. With the locks open, a consumed or active rent shows the control
     * icon; otherwise the starter lock chooses between the control and engine-running icons. While
     * the order panel is shown, the icon is left alone.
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
            if (inputState.LocksOpen) {
                if (getRentController().isReservationConsumed(inputState.ObjId) || getRentController().isActiveUsage(inputState.ObjId)) {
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
     * Maps a server reason to its text; an unknown reason falls back to the outside-dump-zone
     * text.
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


    /**
     * Redraws the object markers and the object list. Distances are recomputed first, and once per
     * session all objects are fitted on the map. Each object is then removed, re-added or left as
     * is, stale markers are dropped and the changes are committed. Finally the panels and the list
     * are refreshed. If the selected object gets hidden, a replacement is selected and the method
     * returns early.
     */
    private void updateMapObjects(ClientObjDataExtended selectedObj, RentData activeRent, ArrayList<ClientObjDataExtended> allObjs, ObjFiltering filtering, boolean centerOnObj) {
        for (ClientObjDataExtended obj : allObjs) {
            // getLatitude and getLongitude return the destination while one is chosen, so
            // distances are measured from there rather than from the user.
            obj.updateByLocation(getLatitude(), getLongitude());
        }

        // One-time fit of the first view, done with rent data loaded, no selection and Obj mode;
        // mapInitialized prevents it from running again.
        if (selectedObj == null && getRentController().hasRentData() && !mapInitialized && currentMode == ViewMode.Obj) {
            for (ClientObjDataExtended obj : allObjs) {
                if (obj.hasPosition()) {
                    break;
                }
            }
            if (activeTrip != null) {
                ArrayList<LatLng> pointList = new ArrayList<>();
                // The user's position is included in the fit when it is known.
                if (getLastLocation() != null) {
                    pointList.add(getLatLng());
                }

                for (ClientObjDataExtended o : SessionManager.getInstance().getObjs()) {
                    if (!o.hasValidPosition())
                        continue;

                    // Only matching objects without a marker are added, but every positioned
                    // object counts toward the fitted area.
                    if (!activeTrip.getMarkerItems().contains(o)) {
                        if (matchesFilter(o, filtering)) {
                            activeTrip.addItem(o, false);
                        }
                    }
                    pointList.add(new LatLng(o.getPosition().latitude, o.getPosition().longitude));
                }
                if (pointList.size() > 0) {
                    showPath(pointList);
                }

                if (!activeTrip.isLoading()) {
                    activeTrip.commitChanges();
                }

                mapInitialized = true;
            }
        }

        if (activeTrip != null) {
            for (ClientObjDataExtended obj : allObjs) {
                // With rent data loaded, an object the user has no rent for comes off the map when
                // it is unavailable, when the overlay is open and it is not selected, or when the
                // filter rejects it. Objects with a rent stay on the map.
                if (getRentController().hasRentData() && getRentController().getFirstRentForObj(obj.ObjId) == null && ((!obj.isAvailable() || obj != selectedObj && isOverlayShown()) || !matchesFilter(obj, filtering))) {
                    activeTrip.removeItem(obj, false);
                    // For the selected object a replacement is chosen and the pass ends, because
                    // the new selection runs its own update.
                    if (obj != selectedObj) {
                        continue;
                    }
                    RentReservationBase rent = rentData;
                    if (rent == null) {
                        // Without a rent, the nearest object to the old position is chosen, or to
                        // the user when the old object has no valid position.
                        selectNearestObj(allObjs, selectedObj.hasValidPosition() ? selectedObj.getPosition() : getLatLng(), true);
                    } else if (rent.ObjId != selectedObj.ObjId) {
                        selectObj(SessionManager.getInstance().getObj(rentData.ObjId), activeRent, false, false, true);
                    }
                    return;
                }
                if (!obj.hasValidPosition() || !matchesFilter(obj, filtering))
                    continue;

                if (allObjs.contains(obj) || !activeTrip.getMarkerItems().contains(obj)) {
                    // Only the selected object, or any object without a rent while no overlay is
                    // open, is added again.
                    if (obj == selectedObj || getRentController().isNoRent(obj.ObjId) && !isOverlayShown()) {
                        if (obj.isAvailable()) {

                            BravaRaData lastSample = obj.LastSampleRec;
                            SelneRiaRecord record;
                            // The active icon is forced unless the last sample carries an
                            // inactivity note; a missing sample or record also forces it.
                            obj.setForcedActiveMapIcon(lastSample == null || (record = lastSample.ATRec) == null || record.ObjInactivityNote == null);

                            // Read before addItem moves the marker, so centering follows the
                            // object only if its old marker was on screen or it had none.
                            LatLng prevPos = activeTrip.getMarkerPosition(obj);

                            // Adding an object that already has a marker again refreshes that
                            // marker.
                            activeTrip.addItem(obj, false);

                            if (obj == selectedObj) {
                                // The camera centers only on reserved or actively used objects,
                                // and only when the caller asked for centering.
                                if (centerOnObj && (getRentController().isObjReserved(selectedObj.ObjId) || getRentController().isActiveUsage(selectedObj.ObjId)) && (prevPos == null || activeTrip.isNearCenter(prevPos))) {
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

            // Markers of objects no longer in the list are removed; markers of other types are
            // left.
            for (MapMarker poly : activeTrip.getMarkerItems()) {
                if (poly instanceof ClientObjDataExtended && !allObjs.contains(poly))
                    activeTrip.removeItem(poly, false);
            }

            activeTrip.commitChanges();
        }

        refreshPanels(selectedObj, activeRent);

        if (objRecyclerFragment != null) {
            // Starting list before the filter and rent checks below.
            ArrayList<ClientObjDataExtended> filteredObjs = filterAvailableObjs(allObjs, 0);


            // Objects that fail the filter or have a rent are dropped; the index steps back after
            // a removal so the element shifted into that slot is checked too.
            int i = 0;
            while (i < filteredObjs.size()) {
                if (!matchesFilter(filteredObjs.get(i), filtering) || getRentController().getFirstRentForObj(filteredObjs.get(i).ObjId) != null) {
                    filteredObjs.remove(i);
                    i--;
                }
                i++;
            }

            // The selected object is left out of the list.
            filteredObjs.remove(selectedObj);
            boolean carSharingFound = false;
            int carSharingCount = 0;

            // Caps the car-sharing entries: once the count reaches getMaxRetries for a user who is
            // not a serviceman, later car-sharing entries are removed. With a cap of 3, the first
            // three stay. Servicemen get no cap, while missing user data keeps only the first
            // entry.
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

            // The list is refilled when its size differs or any element differs by identity;
            // otherwise only the adapter is refreshed.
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
                    // The minimum height fits every row: 4 objects at 72 px give 288 px.
                    objRecyclerFragment.getView().setMinimumHeight(filteredObjs.size() * getResources().getDimensionPixelSize(DimenIds.obj_list_item_height));
                }
                objRecyclerFragment.setItems(filteredObjs);
            } else {
                objRecyclerFragment.refreshAdapter();
            }

            // The select-all-types prompt shows when no type is selected or the list is empty.
            selectAllTypesContainer.setVisibility(objTypeSelectionView.getSelectedTypes().size() != 0 && objRecyclerFragment.getItems().size() != 0 ? View.GONE : View.VISIBLE);
        }


    }

    /**
     * Closes the estimate overlay. It hides the view, restores the navigation icon, takes the
     * route items off the map, restores the traffic setting and moves the camera to the object.
     * With cancelled the route references are dropped too; without it they stay, so the route can
     * be shown again. It ends by restoring the estimate buttons and redrawing the map objects.
     */
    private void refreshRentView(ClientObjDataExtended obj, RentData activeRent, RentDataList userRents, boolean cancelled) {
        if (estimatedCostView != null)
            estimatedCostView.setVisibility(View.GONE);

        toolbar.setNavigationIcon(getNavigationIconResId());
        updateEstimatedCostPanel(obj);

        if (activeTrip != null) {
            if (pendingMapPoint != null) {
                activeTrip.removeItem(pendingMapPoint, true);
                if (cancelled) {
                    pendingMapPoint = null;
                }
            }
            if (costTargetFrom != null) {
                activeTrip.removeItem(costTargetFrom, true);
                if (cancelled) {
                    costTargetFrom = null;
                }
            }
            if (costTargetTo != null) {
                activeTrip.removeItem(costTargetTo, true);
                if (cancelled) {
                    costTargetTo = null;
                }
            }
            activeTrip.getMapObject().setTrafficEnabled(AppSettings.Companion.getInstance().isMapTrafficEnabled());
            if (obj != null && obj.hasValidPosition()) {
                moveCameraTo(obj.getPosition());
            }
        }

        selectedObjView.setEstimatedCostButtonVisible(true);
        // The finish panel's estimate button stays hidden for service orders.
        finishRentView.setEstimatedCostButtonVisible(activeRent == null || !activeRent.isServiceOrder());

        updateMapObjects(obj, activeRent, getObjects(), objFiltering, false);
    }


    /**
     * Gives objects with a reserved, consumed or active rent an overridden map icon, and clears it
     * for all others. When several objects are allowed, vehicles take the marker icon once
     * consumed or active and the list icon while reserved. Hotel and office items pick one of four
     * drawables by active and selected state. Markers already on the map are added again so the
     * new icons show.
     */
    private void updateRentMapIcons(RentDataList rents) {
        if (rents == null)
            return;

        ArrayList<ClientObjDataExtended> objs = SessionManager.getInstance().getObjs();
        for (ClientObjDataExtended obj : objs) {
            RentData rent = rents.getFirstRentFor(obj.ObjId, false);
            if (rent == null || !rent.isObjReserved() && !rent.isReservationConsumed() && !rent.isActiveUsage()) {
                obj.setOverriddenMapIcon(null);
                continue;
            }
            if (obj.isVehicle() && BaseApplication.getInstance2().allowsMultipleObjs()) {
                // The drawables are cast to BitmapDrawable, so these resources must be bitmaps.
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

        if (activeTrip != null) {
            for (ClientObjDataExtended obj : objs) {
                if (activeTrip.getMarkerItems().contains(obj))
                    activeTrip.addItem(obj, false);
            }
            activeTrip.commitChanges();
        }

    }

    private void hideTooltip() {
        if (tooltip != null)
            tooltip.hide();
    }

    /**
     * Applies at once when the map frame has been measured, otherwise after the next layout pass.
     * The action container's minimum height is the map frame height minus the panel's top margin
     * (for example 1800 - 300 = 1500 px) and is set only when it differs. The map's bottom padding
     * takes the height immediately either way.
     */
    private void setCollapsedPanelHeight(final int height) {
        if (mapFrame.getHeight() > 0) {
            slidingPanel.setCollapsedHeight(height);
            slidingPanel.setVisibility(View.VISIBLE);
            if (actionContainer.getMinimumHeight() != mapFrame.getHeight() - slidingPanel.getTopMargin())
                actionContainer.setMinimumHeight(mapFrame.getHeight() - slidingPanel.getTopMargin());
        } else {
            // Not measured yet: apply once the layout pass has run
            mapFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    slidingPanel.setCollapsedHeight(height);
                    slidingPanel.setVisibility(View.VISIBLE);
                    actionContainer.setMinimumHeight(mapFrame.getHeight() - slidingPanel.getTopMargin());
                    mapFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        if (activeTrip != null)
            activeTrip.setPadding(activeTrip.getPaddingLeft(), activeTrip.getPaddingTop(), activeTrip.getPaddingRight(), height);

    }

    /**
     * Clears the click listener before detaching; the field is nulled even when no overlay was
     * attached.
     */
    private void removeOverlayView() {
        View view = currentSharingView;
        if (view != null) {
            view.setOnClickListener(null);
            getProgressLayout().removeView(currentSharingView);
        }
        currentSharingView = null;
    }

    /**
     * Updates the remaining reservation time. If the rent time was set less than 60 s ago, elapsed
     * time comes from the rent: server seconds since the start plus local seconds since the server
     * time arrived. Otherwise it comes from the timer's value. A start of 10:00 with a server time
     * of 10:05 received 30 s ago gives 5.5 minutes; for a 15-minute reservation 9.5 remain, the
     * bar shows 63 and the text shows 10.
     */
    private void updateRentProgress(RentData rentData, double elapsedSeconds) {
        if (rentData == null) return;
        boolean rentTimeSetNow = getRentController().getRentTime() != null && Seconds.secondsBetween(getRentController().getRentTime(), DateTime.now()).getSeconds() < 60;
        double passedMinutes = (rentTimeSetNow ?
                (Seconds.secondsBetween(rentData.ReservationStartDateTime, rentData.CurrentDateTime).getSeconds()
                    + Seconds.secondsBetween(rentData.CurrentDateTimeLocal, DateTime.now()).getSeconds()) :
                 elapsedSeconds) / 60d;
        double totalMinutes = (double) Seconds.secondsBetween(rentData.ReservationStartDateTime, rentData.ReservationStopDateTime).getSeconds() / 60d;
        if (rentBaseView != null) {
            // The rent view shows the time itself, so the bar is hidden in that case.
            loadingBar.setVisibility(View.GONE);
            rentBaseView.setTime(totalMinutes - passedMinutes);
        } else {
            loadingBar.setProgress((int) ((totalMinutes - passedMinutes) / totalMinutes * 100));
            infoText.setText(getString(StringIds.reservationTimeLeft, ClientObjTextHelper.getClientObjLabel(this,
                    selectedObj, 1, true, false), (int) Math.ceil((totalMinutes - passedMinutes)) + " " + getString(StringIds.minutesShort)));
            loadingBar.setVisibility(View.VISIBLE);
        }

        // Once the elapsed minutes reach the total, rents are refreshed, except for a rent that
        // came from a future reservation.
        if (passedMinutes >= totalMinutes && !rentData.isFromFutureReservation()) {
            refreshMainState();
        }
    }

    /**
     * True when any address component of type country has the short name PL; the place must carry
     * address components.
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
     * Maps every rent other than the current one to its input state, or to null when the
     * controller has none; the lookup uses the shipment id.
     */
    private void setOtherRentals(RentDataList rentList, RentData current) {
        if (rentList == null) {
            return;
        }
        HashMap<RentData, ObjInputStateData> dataMap = new HashMap<>();
        for (RentData rentData : rentList) {
            if (current != null && rentData.ShipmentId == current.ShipmentId) continue;
            if (getRentController().getObjInputStateOrNull(rentData.ShipmentId) != null) {
                dataMap.put(rentData, getRentController().getObjInputStateOrNull(rentData.ShipmentId));
            }
            if (!dataMap.containsKey(rentData)) {
                dataMap.put(rentData, null);
            }
        }
        rentedVehicleListView.setData(dataMap);
    }

    /**
     * Company users may manage every object; other users only the objects their rights cover.
     */
    private boolean canManageObj(ClientObjDataExtended obj) {
        return (SelneRiaEngine.getUserData() != null
                && UserRights.isCompanyUser(SelneRiaEngine.getUserData().UserId))
                || (obj != null && UserRights.canManage(obj));
    }

    /**
     * Binds the selected-object and finish panels on every call. The room and reserved panels are
     * rebound only when there is both an object and a rent; otherwise they keep their last data.
     * The base object is the rent's master object.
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
     * An object must pass objFiltering and belong to a category checked in the type selector.
     * Hotels and offices include their items, and bases their base items. Objects outside these
     * categories never match.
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
     * The preview shows only for a positioned object that is not in active usage, and only while
     * the panel is collapsed. The heading comes from the last sample's direction, or 0 without
     * one.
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

    /**
     * Stores the list, decides which object and rent to select, realigns the countdown, offers the
     * expiring or refresh dialog, applies the data, starts due rents and redraws the map. An empty
     * list also dismisses the warning snackbar.
     */
    private void onRentListChanged(RentDataList rentData) {
        rentDataList = rentData;
        RentData currentRent = null;
        if (rentData.size() == 0) {
            if (errorSnackbar != null) {
                errorSnackbar.dismiss();
                errorSnackbar = null;
            }
        }
        // Pick a new selection unless the current one is still valid for the new rent list
        if (selectedObj == null || initialZoomPending || ((selectedObj.isCarSharing() || selectedObj.isAnyItem())
                && this.rentData != null && rentData.getByShipmentId(this.rentData.ShipmentId) == null)) {
            // Rents before this cutoff, one day from now, count: at 10:00 on Monday the cutoff is
            // 10:00 on Tuesday.
            Date moveBackDate = DateHelper.AddDays(DateHelper.Now(), 1);
            // The saved object is preferred if it still exists and has a rent. Failing that, the
            // last active rent's object is used, then the first rent before the cutoff, then the
            // saved object again. With no rents before the cutoff and no saved object, the nearest
            // object is chosen.
            if (rentData.size() != 0 && rentData.getFirstRentBefore(moveBackDate) != null
                    || getObject(BookingState.getInstance().getSelectedObjId()) != null) {
                int objId = BookingState.getInstance().getSelectedObjId();
                int shipmentId = BookingState.getInstance().getSelectedShipmentId();
                ClientObjDataExtended obj;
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
                // The saved shipment is used when it belongs to the chosen object, otherwise the
                // object's first rent; a missing object clears the selection.
                selectObj(obj,
                        obj != null
                        ? rentData.getByShipmentId(shipmentId) != null && rentData.getByShipmentId(shipmentId).ObjId == obj.ObjId
                        ? rentData.getByShipmentId(shipmentId) : rentData.getFirstRentFor(obj.ObjId, false) : null,
                        false, true, false);
            } else {
                ClientObjDataExtendedList objList = getObjects();
                selectNearestObj(objList, selectedObj != null && selectedObj.getPosition() != null ? selectedObj.getPosition() : getLatLng(), true);
            }
        }
        // Keeps the current rent when it is still listed and neither finished nor a cancelled
        // reservation, and otherwise takes the object's first rent. The camera follows only for
        // active usage.
        if (selectedObj != null) {
            if (this.rentData != null) {
                RentData byShipmentId = rentData.getByShipmentId(this.rentData.ShipmentId);
                if (byShipmentId != null && !byShipmentId.isFinished() && !byShipmentId.isCancelledReservation()) {
                    currentRent = byShipmentId;
                }
            }
            RentData rentPos = currentRent == null ? rentData.getFirstRentFor(selectedObj.ObjId, true) : currentRent;
            selectObj(selectedObj, rentPos, false, rentPos != null && rentPos.isActiveUsage(), false);
        }
        // Realigns the countdown start with the server: the reservation start plus the seconds
        // from the rent time to the server time. A start of 10:00, a rent time of 10:02 and a
        // server time of 10:05 give 10:03.
        if (countdownTimer != null && countdownTimer.isRunning() && this.rentData != null) {
            DateTime rentTime = getRentController().getRentTime();
            if (rentTime != null) {
                RentData rent = this.rentData;
                countdownTimer.setStartTime(rent
                        .ReservationStartDateTime
                        .plusSeconds(Seconds.secondsBetween(rentTime, rent.CurrentDateTime).getSeconds()).toDate());
            }
        }

        // An extend-reservation intent opens the refresh dialog once, and only when no rent is
        // extendable at that moment.
        boolean extendable = (getIntent().getAction() != null &&
                getIntent().getAction().equals("pl.cysavo.pda.android.alttaxishared.extend_reservation"));
        if (rentData.getExtendableRent() != null) {
            showReservationExpiring(rentData.getExtendableRent(), false);
        } else if (extendable && !intentHandled) {
            showEndRentDialog();
        }

        // intentHandled and initialZoomPending are cleared only after the data has been applied.
        applyObjData(selectedObj, this.rentData, rentData, true);
        updateBtData(this.rentData, selectedObj);
        intentHandled = true;
        initialZoomPending = false;
        startDueRents(rentData);
        // Any reserved rent resets the filter to All, which undoes the for-sale filter.
        if (rentData.isAnythingAtLeastReserved()) {
            objFiltering.setFilter(ObjFiltering.FilterType.All);
        }
        updateMapObjects(selectedObj, this.rentData, getObjects(), objFiltering, false);
    }

    /**
     * Sets the title by priority: the service title in Order mode or for a service order; no
     * change before the data is ready; the reservation type for a corporate rent; the expanded
     * title while the panel is open; otherwise the service title for servicemen and the app name
     * for everyone else.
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
                    getString(StringIds.serviceTitle) : BaseApplication.getInstance2().getAppName());
        }
    }

    /**
     * With more than one sharing type the selector shows and the panel moves down by its height;
     * with one type the margin is 0 and the selector hides. A null list changes nothing.
     */
    private void updateObjTypes() {
        ArrayList<ObjSharingType> types = getSharingTypes();
        if (types != null) {
            slidingPanel.setTopMargin(
                    types.size() > 1 ? getResources().getDimensionPixelSize(DimenIds.objTypeSelectionHeight) : 0);
            objTypeSelectionView.setSupportedTypes(types);
            setObjTypeVisible(types.size() > 1);
        }
    }

    /**
     * Closes the order panel state and restores the FAB icon from the selected object's input
     * state.
     */
    private void clearSelectedObj() {
        bottomPanelVisible = false;
        bottomPanel.setVisibility(View.GONE);
        updateRemoteControlFab(getRentController().getObjInputState(selectedObj.ObjId));
    }

    /**
     * Shows the panels that fit the rent's state: no rent, reserved, consumed only or active
     * usage, and hides them all when there is no object. The shared tail then refreshes the
     * estimate panel, areas, menus, margins, other-rents list, map icons, FAB and open button.
     */
    private void applyObjData(ClientObjDataExtended obj, RentData rentData, RentDataList rentDataList, boolean showRentData) {
        boolean slidingPanelVisible = false;
        if (rentParamsView != null && obj != null && rentData != null) {
            rentParamsView.bindRentData(rentData, false, true);
        }

        // When offline use is allowed, the sliding panel is always enabled. Otherwise it is
        // enabled only with more than one rent or no current rent, so a single current rent keeps
        // it closed.
        if (BaseApplication.getInstance2().allowsOffline(rentData == null)) {
            slidingPanel.setEnabled(true);
            selectedObjView.setSlidingViewVisible(true);
            reservedObjView.setSlidingViewVisible(true);
            rentedRoomView.setSlidingViewVisible(true);
            if (rentBaseView != null) {
                rentBaseView.setSlidingViewVisible(true);
            }
        } else {
            slidingPanelVisible = rentDataList != null && (rentDataList.size() > 1 ||
                    rentData == null);
            slidingPanel.setEnabled(slidingPanelVisible);
            selectedObjView.setSlidingViewVisible(slidingPanelVisible);
            reservedObjView.setSlidingViewVisible(slidingPanelVisible);
            rentedRoomView.setSlidingViewVisible(slidingPanelVisible);
            if (rentBaseView != null) {
                rentBaseView.setSlidingViewVisible(slidingPanelVisible);
            }
        }

        if (showRentData && rentDataList != null) {
            updateMenuForRents(rentDataList);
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
            // No rent: the selected-object panel offers reservation, the other panels hide, the
            // countdown stops and the screen may turn off.
            if (rentData == null) {
                getSupportActionBar().setSubtitle(null);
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
                    // The container's first child is reused as the rent view, so it is created
                    // only once.
                    rentBaseView = (RentBaseView) (contentContainer.getChildCount() > 0 ? contentContainer.getChildAt(0) : null);
                    if (rentBaseView == null) {
                        contentContainer.addView(rentBaseView = BaseApplication.getInstance2().createMenuView(this));
                        rentBaseView.setCustomReservationListener(new RentBaseView.CustomReservationListener() {});
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rentBaseView.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        rentBaseView.setLayoutParams(params);
                    }
                    rentBaseView.setObjAndRent(obj, rentData);
                    rentBaseView.setColor(ThemeResources.getThemeData(this, AttrIds.reservationColor));
                } else {
                    contentContainer.setVisibility(View.GONE);

                    if (obj.isVehicle()) {
                        // Only car-sharing vehicles keep the selected panel visible and show the
                        // remaining time.
                        selectedObjView.setVisibility(obj.isCarSharing() ? View.VISIBLE : View.GONE);
                        selectedObjView.setButtonsPanelVisible(true);
                        selectedObjView.setEstimatedCostButtonVisible(false);
                        selectedObjView.setReserveButtonVisible(false);
                        selectedObjView.setCancelButtonVisible(true);
                        selectedObjView.setCancelButtonEnable(rentData.IsRemovable);
                        rentedRoomView.setVisibility(View.GONE);
                        // Base items also show the reserved-object panel.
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
                ScreenWakeLock.keepScreenOn(this);
                if (BaseApplication.getInstance2().isPushEnabled()) {
                    BaseApplication.getInstance2().getNotifier().removeRent(obj.getObjId());
                    RentOperation rentOp = BaseApplication.getInstance2().getNotifier().findRent(2, obj.ObjId);
                    if (rentOp != null) {
                        NoInternetFinishRentActivity.start(this, -1,
                                rentOp.rent, SessionManager.getInstance().getObj(rentOp.rent.ObjId));
                    }
                }
                // The lock argument is the inverse of LocksOpen when a state is known, and null
                // otherwise.
                NotificationHelper.updateRentNotification(this, obj, rentData,
                        getRentController().getObjInputState(obj.ObjId) != null ? Boolean.valueOf(!getRentController().getObjInputState(obj.ObjId).LocksOpen) : null,
                        Boolean.TRUE, null, objControlFabEnabled, false);
            }
            if (optionsMenu != null) {
                updateObjMenu(obj, rentData);
            }
            onMapElementSelected(null);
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
        // Runs for every branch, after the panels above have been set.
        updateEstimatedCostPanel(obj);
        refreshObjPoints(obj, rentData);
        updateExtendMenuItem(rentData);
        updateBottomMargins();
        setOtherRentals(rentDataList, rentData);
        updateRentMapIcons(rentDataList);
        if (obj != null) {
            updateRemoteControlFab(getRentController().getObjInputState(obj.ObjId));
        }
        updateOpenButton(rentData, slidingPanel.isCollapsed());
        refreshPanels(obj, rentData);
        if (optionsMenu != null) {
            updateMenuVisibility(optionsMenu, SessionManager.getInstance().getObjs(), rentDataList);
        }
    }

    /**
     * The main FAB shows the order icon while the bottom panel is open.
     */
    private void showOrderFab() {
        bottomPanelVisible = true;
        bottomPanel.setVisibility(View.VISIBLE);
        ((FloatingActionButton) speedDialFab.findViewById(ViewIds.speedDialMainFab))
                .setImageResource(DrawableIds.orderFabIcon);
    }

    /**
     * Clears any destination. If the user is near the map center and a positioned object is
     * selected, fits both; otherwise centers on the user at the current zoom.
     */
    private void showRoute() {
        setDestinationPlace(null, false);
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

	/**
	 * Works only while the estimate view exists: it clears the view's rent info and takes the
	 * route items off the map, but keeps their references.
	 */
	private void clearMapOverlays() {
		if (estimatedCostView != null) {
			estimatedCostView.showRentInfo(null, false);

			if (this.pendingMapPoint != null) {
				this.activeTrip.removeItem(this.pendingMapPoint, false);
			}

			if (this.costTargetFrom != null) {
				this.activeTrip.removeItem(costTargetFrom, false);
			}
			if (this.costTargetTo != null) {
				this.activeTrip.removeItem(costTargetTo, false);
			}
			this.activeTrip.commitChanges();
		}
	}

	/**
	 * Clicks are ignored while the FAB is disabled.
	 */
	private void onObjControlFabClicked(final ClientObjDataExtended obj, final RentData rent, final String source) {
		if (objControlFabEnabled)
			onObjControlFabClickedInner(obj, rent, source);
	}

	/**
	 * Acts on the object for the given rent; a null rent is only logged. Before usage starts, the
	 * object is opened over Bluetooth. During usage, an unlocked object with the starter locked is
	 * opened, another unlocked object is parked online or closed locally offline, and a locked
	 * object is opened for the rent. Afterwards the FAB is re-evaluated from the rent's beacons.
	 */
	private void onObjControlFabClickedInner(final ClientObjDataExtended obj, final RentData rent, final String source) {
		if (rent == null) {
			logger.warn("ObjControlFab was clicked but currentRent for obj: " + obj.ObjName + " was null");
			return;
		}

		// A FAB click can target a beacon's object that differs from the rent's object; such
		// clicks get no start callback.
		final boolean differentObj = rent.ObjId != obj.ObjId;

		if (!rent.isActiveUsage()) {
			// if usage not started
			if (!NetworkHelper.IsOnline(this) && BaseApplication.getInstance().isOfflineModeAllowed()) {
				// Offline with offline mode allowed, the object is opened over Bluetooth straight
				// away.
				getRentController().openObjWithBt(obj, rent, source, true,
						getObjTypeTitle(obj), differentObj ? null : new RentStartCallback(obj, rent));
			} else {
				// Online, the reservation is ended first and the object is opened on success.
				getRentController().stopReservation(rent.ShipmentId, new BaseController.SuccessCallback<Void>() {
					@Override
					public void onSuccess(Void ignored) {
						getRentController().openObjWithBt(obj, rent, source, true,
								getObjTypeTitle(obj), differentObj ? null : new RentStartCallback(obj, rent));
					}

					@Override
					public void onError(int errMessId) {
						// A network error still opens the object over Bluetooth; any other error
						// is shown instead.
						if (ErrorHelper.isNetworkError(errMessId))
							getRentController().openObjWithBt(obj, rent, source, true,
									getObjTypeTitle(obj), differentObj ? null : new RentStartCallback(obj, rent));
						else
							showError(errMessId);
					}
				});
			}
		} else {
			if (getRentController().isUnlocked(obj.ObjId)) {
				// With the starter locked, the object is opened without a callback.
				if (getRentController().isStarterLocked(obj.ObjId)) {
					getRentController().openObj(obj, rent, true, getObjTypeLabel(obj), null);
				} else {
					if (NetworkHelper.IsOnline(this)) {

						showProgress();

						// The current parking is requested in StopOver mode, and
						// CurrentParkingCallback handles the answer.
						SelneRiaEngine.getCurrentParking(rent.ShipmentId, rent.ObjId,
 getRentController().findParkingBeacons(rent),
								RentParkingData.RentParkingModes.StopOver, true, new CurrentParkingCallback(this, obj, rent));
					} else {
						// no internet connection - saving change to storage
						getRentController().closeObj(obj, rent, true, false, false,
								buildObjInfoText(obj), 503, null);
					}
				}
			} else {
				// A locked object in use is opened for the rent over Bluetooth, without a
				// callback.
				getRentController().openObjForRentWithBt(obj, rent, source, false, getObjTypeTitle(obj), null);
			}
		}

		// The FAB ends up enabled only when the rent has no beacon devices.
		updateObjControlFab(obj, rent, rent.hasNoBeaconDevices(), false, "onObjControlFabClickedInner");
	}

	/**
	 * With showResults, a route is requested from the selected object to a place in Poland: by
	 * bicycle for kick scooters, by car otherwise. Places elsewhere only clear the overlays.
	 * Without showResults, the stored route is put back on the map and fitted.
	 */
	private void estimateRentCost(final Place place, final boolean showResults) {
		//gets predicted data
		if (showResults) {
			if (isPolishPlace(place)) {
				showProgress("estimatedCost");
				routeProvider.getRoute(ClientMapPointNavigationRouteExtended.NavServerType.GOOGLE, new ClientMapPoint(selectedObj.getPosition()),
						new ClientMapPoint(place.getLocation()), selectedObj.isKickScooter() ? ClientMapPointNavigationRouteExtended.TravelMode.bicycling
								: ClientMapPointNavigationRouteExtended.TravelMode.driving, selectedObj, 10, new ResultCallback<ClientMapPointNavigationRouteExtended>() {
							@Override
							public void onSuccess(final ClientMapPointNavigationRouteExtended data) {
								// Answers for another object only hide the progress. An empty
								// route clears the overlays, and the route is drawn and priced
								// only while the overlay is open.
								if (data != null && data.data == selectedObj) {
									if (data.Route.size() == 0) {
										if (!isFinishing()) {
											hideProgress("estimatedCost");
											clearMapOverlays();
										}
										return;
									}

									if (isOverlayShown()) {
										drawRouteLine(data);

										if (showResults) {
											// The price request uses the route's final travel time
											// and its length truncated to an integer.
											SelneRiaEngine.getPredictedRentCost(new PredictedRentCostParams(data.getFinalTravelTime(), data.Length.intValue(),
													selectedObj.ObjId), new ResultCallback<RentData>() {
												@Override
												public void onSuccess(final RentData currentPrice) {
													if (estimatedCostView != null) {
														// With a rent for the same object, the delimiter
														// follows the rent's mixed private and corporate
														// flag; with a rent for another object it is off;
														// without a rent it follows whether a corporate rent
														// exists. The view receives the negated value.
														boolean showDelimiter = rentData != null
																? (rentData.ObjId == currentPrice.ObjId ? rentData.isPrivateCorporateMixed() : false)
																: BaseApplication.getInstance2().hasCorporateRentForObj(currentPrice.ObjId);
														estimatedCostView.showRentInfo(currentPrice, !showDelimiter);
														ClientObjData d = SessionManager.getInstance().getObj(currentPrice.ObjId);
														// Warns when the user's distance exceeds the
														// object's range without refuel, for example 120 km
														// against a 100 km range.
														if (d != null && currentPrice.UserDistanceInKm > d.RangeWithoutRefuel(true)) {
															DialogHelper.showWarning(MainActivity.this, getString(StringIds.rangeExceededMessage, ClientObjTextHelper.getClientObjLabel(MainActivity.this, d, 1, true, false)),
																	getString(StringIds.rangeExceededTitle), getString(StringIds.rangeExceededConfirm), null);
														}
													}
												}

												@Override
												public void onError(int errorId) {
													ErrorHelper.showError(MainActivity.this, errorId);
												}

												@Override
												public void onFinished() {
													hideProgress("estimatedCost");
												}
											});
										} else hideProgress("estimatedCost");
									} else hideProgress("estimatedCost");
								} else hideProgress("estimatedCost");
							}

							@Override
							public void onError(int errorCode) {
								Toast.makeText(MainActivity.this, errorCode, Toast.LENGTH_SHORT).show();
								MainActivity.this.hideProgress("estimatedCost");
							}

							@Override
							public void onFinished() {

							}
						});
			} else clearMapOverlays();
		} else {
			// Needs all three stored items; each is removed and added again to bring it back onto
			// the map.
			if (pendingMapPoint != null && costTargetFrom != null && costTargetTo != null) {
				activeTrip.removeItem(pendingMapPoint, false);
				activeTrip.addItem(pendingMapPoint, false);
				activeTrip.removeItem(costTargetFrom, false);
				activeTrip.addItem(costTargetFrom, false);
				activeTrip.removeItem(costTargetTo, false);
				activeTrip.addItem(costTargetTo, !activeTrip.isReady());

				activeTrip.zoomToPoints(pendingMapPoint.getPoints(), null);
			}
		}
	}

	/**
	 * Marks the notification busy and opens the object for its rent over Bluetooth; success
	 * reports it unlocked.
	 */
	private void startObjUsage(final ClientObjDataExtended obj, final RentData rent) {
		NotificationHelper.updateRentNotification(this, obj, rent, true, true, true, objControlFabEnabled, true);
		getRentController().openObjForRentWithBt(obj, rent, null, true,
				getObjTypeTitle(obj), new BaseController.SuccessCallback<Void>() {
					@Override
					public void onSuccess(Void ignored) {
						NotificationHelper.updateRentNotification(MainActivity.this, obj, rent, false, null, false, objControlFabEnabled, true);
					}

					@Override
					public void onError(int reasonMsgId) {
						// On failure the lock argument is whether the object is unlocked, or null
						// when it is neither locked nor unlocked, and the failure text is added.
						NotificationHelper.updateRentNotification(MainActivity.this, obj, rent, getRentController().isObjLocked(obj.ObjId)
										|| getRentController().isUnlocked(obj.ObjId) ? getRentController().isUnlocked(obj.ObjId) : null, null,
								false, objControlFabEnabled, true, getString(StringIds.objControlFailed));
					}
				});
	}

	/**
	 * Active usage goes to the finish questionnaire activity with request code 2 when the language
	 * switch flag is set, otherwise to the in-app stop questionnaire. Any other rent is cancelled.
	 */
	private void handleRentAction(final RentData rent, final boolean skipChecks, final boolean userConfirmed) {
		if (rent.isActiveUsage()) {
			if (BaseApplication.getInstance2().allowsLanguageSwitch(false)) {

				ObjStateQuestionnaireActivity.startActivityWithRentData(MainActivity.this,
						FinishRentActivity.class, 2, rent,
						SessionManager.getInstance().getObj(rent.ObjId),
						SessionManager.getInstance().getObj(rent.MasterObjId),
						true, getRentController().getSelectedObjIds(), skipChecks, userConfirmed);
			} else {
				requestStopUsage(rent, userConfirmed);
			}
		} else {
			cancelReservation(rent);
		}
	}

	/**
	 * Asks for confirmation first only when finishing is allowed, the rent has no blocking state
	 * and checks are not skipped; in every other case it acts at once.
	 */
	final void confirmFinishRent(final RentData rent, final boolean skipChecks, final boolean userConfirmed) {
		if (BaseApplication.getInstance2().allowsRentFinish()
) {
			if (!getRentController().hasBlockingState(rent) && !skipChecks) {

				DialogHelper.showConfirmation(this, StringIds.finishRentDialogTitle, StringIds.finishRentDialogMessage, new DialogHelper.DialogCallback() {
					@Override
					public void onPositive() {
						handleRentAction(rent, skipChecks, userConfirmed);
					}

					@Override
					public void onNegative() {
					}
				});
			} else {
				handleRentAction(rent, skipChecks, userConfirmed);
			}
		} else {
			handleRentAction(rent, skipChecks, userConfirmed);
		}
	}

	/**
	 * Commits only when layers were removed; the list is emptied either way.
	 */
	private void clearMapPoints() {
		if (areaObjects.size() > 0) {
			for (KmlMapLayer p : areaObjects) {
				activeTrip.removeItem(p, false);
			}
			activeTrip.commitChanges();
		}

		areaObjects.clear();
	}

	/**
	 * Coordinates are sent as integers scaled by a million and truncated, so 52.2296759 becomes
	 * 52229675; without an object or a location, null is sent. Photos are deleted after the
	 * request ends, even if the activity is finishing.
	 */
	final void reportProblem(final ClientObjData obj, final ObjStateData state) {
		showProgress("report_problem_action_name");
		SelneRiaEngine.reportProblem(obj != null ? obj.ObjId : null, getLastLocation() != null ? (int) (getLastLocation().getLatitude() * 1E6) : null, getLastLocation() != null ? (int) (getLastLocation().getLongitude() * 1E6) : null, state, new ResultCallback<ReportProblemResponse>() {

			@Override
			public void onSuccess(ReportProblemResponse data) {
				if (isFinishing()) return;

				Toast.makeText(MainActivity.this, StringIds.problemReported, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int errorCode) {
				showError(errorCode);
			}

			@Override
			public void onFinished() {
				deletePhotos(state);

				if (isFinishing()) return;

				hideProgress("report_problem_action_name");
			}
		});
	}

	/**
	 * Skips a request whose target and zoom equal the running animation's. When the animation
	 * completes both are reset, so the same request animates again afterwards.
	 */
	private void setCameraTarget(LatLng latLng, float zoom) {
		if (cameraTarget == null || !latLng.equals(cameraTarget) || zoom != cameraZoom) {
			cameraTarget = latLng;
			cameraZoom = zoom;
			activeTrip.animateCameraDefault(latLng, zoom, new MapController.MapReadyCallback() {
				@Override
				public void onComplete(MapController map) {
					cameraTarget = null;
					cameraZoom = -1;
				}
			});
		}
	}

	/**
	 * The Bluetooth car control of the object, as the drawer's item opens it.
	 */
	private void openBtCarControl(ClientObjDataExtended obj) {
		startActivity(new Intent(this, CarControlActivity.class).putExtra("OBJ_DATA_KEY", obj));
	}

	/**
	 * Works only for a beacon relay object. The server's key is sent to the device as a server
	 * command with a 15000 ms timeout, and a dialog reports the result. Without a car control
	 * service the key is not sent.
	 */
	private void sendBeaconKey(final ClientObjDataExtended obj) {
		if (obj == null || !obj.isBeaconRelay())
			return;

		final int objId = obj.ObjId;

		SelneRiaEngine.getKeyServerCommand(
				objId,
				new ResultCallback<String>() {
					@Override
					public void onSuccess(final String base64Key) {
						if (getRentStatusView() == null || getRentStatusView().service == null) {
							return;
						}

						// Any non-true result, including null, counts as a failure.
						getRentStatusView().service.sendCommand(objId, base64Key, 15000, BTCarControlService.CommandType.ServerCommand, false, new BTCarControlService.ResultCallback() {
							@Override
							public void onResult(Boolean isSuccessfulKeySave) {
								// null: no answer in time
								final boolean saved = Boolean.TRUE.equals(isSuccessfulKeySave);

								// The service may report the result off the main thread, so the
								// dialog is posted to the main thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										DialogHelper.showSimpleDialog(MainActivity.this,
												saved ? "KEY HAS BEEN SUCCESSFULLY SAVED IN DEVICE"
														: "ERROR, TRY AGAIN", "OK", null);
									}
								});
							}
						}, null);
					}

					@Override
					public void onError(int errorCode) {
						ErrorHelper.showError(MainActivity.this, errorCode);
					}

					@Override
					public void onFinished() {

					}
				}
		);
	}

	/**
	 * Stores the place, which moves the distance origin used by getLatitude and getLongitude, and
	 * updates the label. It refreshes the list when shown, optionally selects the nearest object
	 * around the place or the user, and moves the camera to the place or the selection. The
	 * options menu must already exist.
	 */
	private void setDestinationPlace(Place place, boolean findNearestObj) {
		selectedPlace = place;
		// The label is followed by the place's display name, or by its address when the name is
		// empty; a null place leaves the bare label.
		emptyStateText.setText(getString(StringIds.destinationLabel)
				+ (place != null ? " " + (!TextUtils.isEmpty(place.getDisplayName()) ? place.getDisplayName() : place.getFormattedAddress()) : ""));

		if (isObjListShown()) {
			updateMapObjects(selectedObj, rentData, getObjects(), objFiltering, false);
		}

		LatLng latLng = place != null ? place.getLocation() : null;

		if (findNearestObj && (latLng != null || getLatLng() != null)) {
			selectNearestObj(SessionManager.getInstance().getObjs(), latLng != null ? latLng : getLatLng(), false);
		}

		if (activeTrip != null) {
			if (place != null) {
				if (latLng != null) {
					activeTrip.animateCameraDefault(latLng, activeTrip.getZoom(), null);
				}
			} else if (selectedObj != null && selectedObj.hasValidPosition()) {
				activeTrip.animateCameraDefault(selectedObj.getPosition(), activeTrip.getZoom(), null);
			}
		}

		optionsMenu.findItem(ViewIds.menuDestination).setVisible(true);
	}

	/**
	 * The client snackbar hides while the car control is connected or after the user has confirmed
	 * it, and shows otherwise.
	 */
	@Override
	protected void onCarStatusChanged(boolean state, boolean changed) {
		super.onCarStatusChanged(state, changed);

		if (carControl != null && carControl.isConnected() || clientConfirmed)
			btClientSnackbar.dismiss();
		else
			btClientSnackbar.show();
	}

	/**
	 * Every car event shows the scan-failed snackbar until the user confirms it.
	 */
	@Override
	protected void onCarEventReceived(int eventCode) {
		super.onCarEventReceived(eventCode);

		if (!scanFailedConfirmed)
			btScanFailedSnackbar.show();
		else
			btScanFailedSnackbar.dismiss();
	}

	/**
	 * Hiding the snackbar also clears the beacon data by reporting no beacons.
	 */
	@Override
	protected void setSnackbarVisible(boolean visible, final ClientObjDataExtended data) {
		super.setSnackbarVisible(visible, data);

		if (!visible)
			onCarControlDataChanged(null, null, false);
	}

	/**
	 * May be called off the main thread, so the work is posted to it. It stores the beacons,
	 * reports the connected beacon's distance to the controller and view model, shows the distance
	 * on the panels, names the found object when its beacon belongs to the current rent, and
	 * refreshes the input state.
	 */
	@Override
	protected void onCarControlDataChanged(final BTCarControlServiceData connectedBeacon, final ArrayList<BTCarControlServiceData> beacons, final boolean signalLost) {
		super.onCarControlDataChanged(connectedBeacon, beacons, signalLost);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				beaconList = beacons;

				// The raw distance is divided by 1000, so 2500 gives 2.5 m. Without a connected
				// beacon the value is -1, which hides the distance.
				double distanceToCarInMeters = connectedBeacon != null ? connectedBeacon.lastBeaconResultDistance.get() / 1000.0 : -1;

				if (beacons != null && beacons.size() > 0) {
					for (BTCarControlServiceData data : beacons) {
						Log.d("Beacons", data.toString());
					}
				} else {
					Log.d("Beacons", "No visible beacons");
				}

				if (selectedObj != null)
					getRentController().onBeaconSignal(selectedObj, distanceToCarInMeters);

				// The view model gets the object only while a distance is known.
				if (viewModel != null) {
					if (distanceToCarInMeters > -1 && selectedObj != null)
						viewModel.setSelectedObjId(selectedObj.ObjId);
					else viewModel.setSelectedObjId(null);
				}

				// The selected panel shows one decimal and the rent view none: 2.46 shows as ~2.5m
				// and ~2m.
				selectedObjView.setCustomDistance(distanceToCarInMeters > -1 ? "~" + String.format("%.1f", distanceToCarInMeters) + "m" : null,
						signalLost ? ColorIds.beaconSignalLost : ColorIds.beaconSignalOk);
				if (rentBaseView != null) {
					rentBaseView.setBeaconDistance(distanceToCarInMeters > -1 ? "~" + String.format("%.0f", distanceToCarInMeters) + "m" : null
							, signalLost ? ColorIds.beaconSignalLost : ColorIds.beaconSignalOk);
				}

				// Only a beacon that is part of the current rent's Bluetooth data names the found
				// object. The beacon key item also needs a relay object and a serviceman.
				if (rentData != null && connectedBeacon != null && BTCarControlServiceData.contains(rentData.BTData, connectedBeacon)) {
					ClientObjData connectedCar = SessionManager.getInstance().getObj(connectedBeacon.ObjId);

					// Up to two decimals, so 2.456 shows as 2.46.
					rentedRoomView.setFoundObjName((connectedCar != null ? connectedCar.ObjName : getString(StringIds.unknownObjName)) + " ~" + new DecimalFormat("#.##").format(distanceToCarInMeters) + "m");

					if (optionsMenu != null) {
						boolean showFindCarItem = connectedCar != null && connectedCar.isBeaconRelay() && SessionManager.getInstance().getUserData().IsSelneRiaServiceman;
						optionsMenu.findItem(ViewIds.menuBeaconKey).setVisible(showFindCarItem);
					}
				} else {
					rentedRoomView.setFoundObjName(null);
					if (optionsMenu != null) {
						optionsMenu.findItem(ViewIds.menuBeaconKey).setVisible(false);
					}
				}

				refreshInputState(selectedObj, rentData, getRentController().getObjInputStateList(), beacons);

				// A lost signal dismisses the client snackbar.
				if (signalLost) {
					if (btClientSnackbar.isShown())
						btClientSnackbar.dismiss();
				}
			}
		});
	}

	/**
	 * Ignored once the activity is finishing; otherwise the new states are applied with the
	 * current selection and beacons.
	 */
	@Override
	public void showObjInputStates(ObjInputStateDataList payload) {
		if (isFinishing()) {
			return;
		}

		refreshInputState(selectedObj, rentData, payload, beaconList);
	}

	@Override
	public void onCarServiceStopped() {
		if (!isFinishing()) {
			showToast(StringIds.carServiceStopped);
		}
	}

	/**
	 * Reserving is disabled while a payment status exists. The view is created once in the bottom
	 * container, its retry actions reuse the request actions, and a null status hides it.
	 */
	@Override
	public void showPaymentStatus(ClientPaymentStatusData data) {
		super.showPaymentStatus(data);

		selectedObjView.setReserveButtonEnabled(data == null);
		if (paymentStatusView == null) {
			paymentStatusView = new PaymentStatusView(this);
			paymentStatusView.setPaymentRequiredCallback(new PaymentStatusView.PaymentRequiredCallback() {
				@Override
				public void onLinkPaymentRequested() {
					getRentController().fetchPaymentStatus(null);
				}

				@Override
				public void onCardPaymentRequested() {
					getRentController().fetchPaymentStatusForRent(null);
				}

				@Override
				public void onLinkPaymentRetry() {
					onLinkPaymentRequested();
				}

				@Override
				public void onCardPaymentRetry() {
					onCardPaymentRequested();
				}
			});
			bottomContainer.addView(paymentStatusView);
		}
		paymentStatusView.setData(data);
		paymentStatusView.setVisibility(data == null ? View.GONE : View.VISIBLE);
	}

    /**
     * A coffee machine opens its list. An object with future reservations opens the reservation
     * screen when it can be reserved from the app or the user is a serviceman, and the description
     * screen otherwise. A car-sharing object first fetches the starting parking cost, passed on
     * divided by 100 (250 gives 2.5); other objects start with 0. A selection must exist.
     */
    @Override
    public void onReserveClicked() {
        if (selectedObj.isCoffeeMachine()) {
            CoffeeListActivity.Companion.launch(MainActivity.this, selectedObj.ObjId);
        } else {
            if (selectedObj.supportsFutureReservation()) {
                if (selectedObj.supportsReservationFromMobileApplication() || SessionManager.getInstance().getUserData().IsSelneRiaServiceman) {
                    BaseReservationActivity.start(MainActivity.this, REQ_RESERVATION, selectedObj.ObjId);
                } else {
                    BaseReservationDescriptionActivity.start(MainActivity.this, REQ_REPORT, selectedObj, selectedObj, false);
                }
            } else {
                if (selectedObj.isCarSharing()) {
                    showProgress();
                    SelneRiaEngine.getCurrentParking(0, selectedObj.ObjId, null, RentParkingData.RentParkingModes.Start, false, new ResultCallback<RentParkingData>() {
                        @Override
                        public void onSuccess(RentParkingData item) {
                            if (isFinishing()) {
                                return;
                            }
                            CarSharingReservationActivity.launch(MainActivity.this, BaseApplication.getInstance2().getCarSharingActivityClass(), REQ_REPORT, null, true, selectedObj, SessionManager.getInstance().getUserData().IsSelneRiaServiceman, item.StartCost != null ? item.StartCost / 100.0 : 0);
                        }

                        @Override
                        public void onError(int errorCode) {
                            MainActivity.this.showError(errorCode);
                        }

                        @Override
                        public void onComplete() {
                            hideProgress();
                        }
                    });
                } else {
                    CarSharingReservationActivity.launch(MainActivity.this, BaseApplication.getInstance2().getCarSharingActivityClass(), REQ_REPORT, null, true, selectedObj, SessionManager.getInstance().getUserData().IsSelneRiaServiceman, 0);
                }
            }
        }
    }

    /**
     * The info snackbar is created here and positioned at once; setMenuEnabled and
     * adjustSnackbarMargin rely on it.
     */
    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        infoSnackbar = Snackbar.make(getProgressLayout(), getString(StringIds.snackbarMessage),
                Snackbar.LENGTH_INDEFINITE);
        positionSnackbar();
    }

    /**
     * The map becomes interactive once permission is granted, if the map already exists.
     */
    @Override
    protected void onPermissionGranted() {
        if (activeTrip != null) {
            activeTrip.setInteractive(true);
        }
    }

    /**
     * The options item shows only when a PIN is required and an object is given.
     */
    @Override
    protected void showObjectFeedback(ClientObjDataExtended object) {
        super.showObjectFeedback(object);

        if (optionsMenu != null) {
            optionsMenu.findItem(ViewIds.objOptionsMenuItem).setVisible(
                    BaseApplication.getInstance2().requiresPinCode() && object != null
            );
        }
    }

    /**
     * An active object asks for an inactivity note in a text dialog handled by
     * SetOptionActionListener; an inactive object is reactivated directly. The toast text follows
     * the state before the change, and onIdle runs after either result.
     */
    @Override
    public void onPrimaryActionClicked() {
        final boolean inactiveForService = selectedObj.isInactiveForService();
        if (!inactiveForService) {
            TextInputDialog dialog = TextInputDialog.newInstance();
            dialog.setDialogTitle(selectedObj.ObjName);
            dialog.setLabel(getString(StringIds.inactivityInputLabel));
            dialog.setListener(new SetOptionActionListener(this, inactiveForService, dialog));
            dialog.show(MainActivity.this.getSupportFragmentManager(), "InactivityEditTextFragment");
        } else {
            showProgress("set_obj_option_action_name");
            SelneRiaEngine.setObjOptionData(selectedObj.ObjId, !inactiveForService, null, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean item) {
                    Toast.makeText(MainActivity.this, MainActivity.this.getString(inactiveForService ? StringIds.objActivatedMessage : StringIds.objDeactivatedMessage), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int errorCode) {
                    showError(errorCode);
                }

                @Override
                public void onComplete() {
                    hideProgress("set_obj_option_action_name");
                    SessionManager.getInstance().onIdle();
                }
            });
        }
    }

    @Override
    protected void openCodeActivation() {
        // Set before the base call so the next rent list chooses a selection afresh.
        initialZoomPending = true;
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

        // The push-on-boot flag swaps the roles: the header gets the on-primary color and the
        // background the primary color, otherwise the reverse.
        int colorHeader = BaseApplication.getInstance2().allowsPushOnBoot() ? colorOnPrimary : colorPrimary;
        int colorBackground = BaseApplication.getInstance2().allowsPushOnBoot() ? colorPrimary : colorOnPrimary;

        panelView.setBackgroundColor(colorHeader);
        bottomBarView.setBackgroundColor(colorHeader);
        rentParamsView.applyColors(colorHeader, rentData);
        rentedRoomView.setColor(colorHeader);
        reservedObjView.setStatusColors(colorHeader, colorBackground);
        selectedObjView.applyColors(BaseApplication.getInstance2().allowsPushOnBoot() ? colorHeader : colorBackground, colorPrimary);
        if (headerView != null) {
            headerView.setBackgroundColor(colorPrimary);
        }
        // The primary tint is applied only while the FAB is enabled, so the disabled tint stays.
        if (objControlFabEnabled) {
            logger.info("isObjControlFabEnabled: " + objControlFabEnabled);
            speedDialFab.setBackgroundTintList(ColorStateList.valueOf(colorPrimary));
        }
        if (estimatedCostView != null) {
            estimatedCostView.setToolbarColor(colorOnPrimary);
        }
        finishRentView.setColor(colorPrimary);
        actionButton.setTextColor(colorOnPrimary);
    }

    /**
     * Open and close run at once while the FAB is enabled. Otherwise a flag is set, and after the
     * delay the notification shows a pending label if the flag is still set. In every case the
     * notification is then updated with the lock state, or null when it is unknown.
     */
    @Override
    public void onNotificationAction(String action, final ClientObjDataExtended extended, final RentData data, final int delay) {
        if (action.equals("open")) {
            if (objControlFabEnabled) {
                startObjUsage(extended, data);
            } else {
                isLoading = true;
                DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                    @Override
                    public void delayedMethodToCall() {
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
                        if (hasPendingRefresh) {
                            hasPendingRefresh = false;
                            NotificationHelper.updateRentNotification(MainActivity.this, extended, data, false, null, false, objControlFabEnabled, true, getString(StringIds.closeActionLabel) + " " + getString(StringIds.pendingActionLabel));
                        }
                    }
                }, delay);
            }


        }

        Boolean disabled = null;

        if (getRentController().isObjLocked(extended.ObjId) || getRentController().isUnlocked(extended.ObjId)) {
            disabled = getRentController().isUnlocked(extended.ObjId);
        }

        NotificationHelper.updateRentNotification(this, extended, data, disabled, true, true, objControlFabEnabled, true);
    }

    @Override
    public void showErrorWithCode(int errorCode, String value) {
        if (!isFinishing()) {
            // A null value shows an empty code in the message.
            DialogHelper.showDialog(this, getString(StringIds.errorWithCodeMessage, value == null ? "" : value), getString(StringIds.errorDialogText), getString(StringIds.dialogButtonText), null);
        }
    }

    /**
     * Pins the info snackbar to the top at getSnackbarTopMargin; adjustSnackbarMargin may override
     * this margin afterwards.
     */
    @Override
    protected void positionSnackbar() {
        super.positionSnackbar();

        if (infoSnackbar != null) {
            View snackbarView = infoSnackbar.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
            params.topMargin = getSnackbarTopMargin();
            params.gravity = Gravity.TOP;
            snackbarView.setLayoutParams(params);
        }
    }

    /**
     * Adds diagnostic entries for the selected object, its input states and its distance. The
     * input-state and distance entries are removed before being rewritten, so a skipped value
     * leaves no old one behind.
     */
    @Override
    protected void addStateExtras(HashMap<String, String> extras) {
        super.addStateExtras(extras);

        extras.put("Nazwa samochodu", selectedObj != null ? selectedObj.ObjName : "Brak");

        extras.remove("Stan wejść z pojazdu");
        if (getRentController().getObjInputStateList() != null) {
            extras.put("Stan wejść z pojazdu", getRentController().getObjInputStateList().toShortString());
        }

        // A GPS distance is added only with a selection and a location, and only when no Bluetooth
        // distance is known. During usage the object's distance is used; otherwise the panel's
        // custom distance, falling back to the object's distance when that is empty.
        if (selectedObj != null && getLastLocation() != null) {
            if (carControl == null || carControl.getDistance() < 0) {
                extras.remove("Odległość do samochodu");
                String distance = null;
                if (getRentController().isActiveUsage(selectedObj.ObjId)) {
                    distance = "~" + NumberFormats.distanceFormat.format(selectedObj.distance) + "m";
                } else {
                    distance = selectedObjView.getCustomDistanceString();
                }
                extras.put("Odległość do samochodu", "GPS: " + (
                        TextUtils.isEmpty(distance) ? "~" + NumberFormats.distanceFormat.format(selectedObj.distance) + "m" : distance));
            }
        }
    }

    /**
     * Keeps the selected types that are still available. With none left, it falls back to all
     * available types when nothing is selected, or when the selected type is unavailable and there
     * is no active rent or the selection is in use. Objects match when their value shares a bit
     * with the type, so 0b101 matches types 0b001 and 0b100. With matches the nearest is selected;
     * otherwise the map is redrawn and the panel collapses.
     */
    @Override
    public void onTypesChanged(ArrayList<ObjSharingType> selectedTypes, ArrayList<ObjSharingType> availableTypes) {
        if (!isDataReady()) {
            return;
        }

        ArrayList<ObjSharingType> objSharingTypes = new ArrayList<>(availableTypes);
        objSharingTypes.retainAll(selectedTypes);

        if (objSharingTypes.size() == 0) {
            if (selectedObj == null || !availableTypes.contains(ObjSharingType.fromInteger(selectedObj.ObjSharingTypeValue)) && (!getRentController().hasActiveRent() || getRentController().isActiveUsage(selectedObj.ObjId))) {
                objSharingTypes.addAll(availableTypes);
            }
        }

        ArrayList<ClientObjDataExtended> filteredObjs = new ArrayList<>();

        for (ClientObjDataExtended extended : getObjects()) {
            for (ObjSharingType type : objSharingTypes) {
                if ((extended.ObjSharingTypeValue & type.getValue()) > 0) {
                    filteredObjs.add(extended);
                    break;
                }
            }
        }

        selectAllTypesContainer.setVisibility(availableTypes.size() == 0 || objRecyclerFragment.getItems() == null || objRecyclerFragment.getItems().size() == 0 ? View.VISIBLE : View.GONE);
        if (filteredObjs.size() > 0) {
            ClientObjDataExtended selected = selectedObj != null && selectedObj.getPosition() != null ? selectedObj : null;
            selectNearestObj(filteredObjs, selected != null ? selected.getPosition() : getLatLng(), true);
        } else {
            updateMapObjects(selectedObj, rentData, getObjects(), objFiltering, false);
            slidingPanel.snapToCollapsed();
        }

        // Parking data is reloaded only when car sharing is available on the native map; otherwise
        // parking markers are removed.
        if (availableTypes.contains(ObjSharingType.CarSharing) && BaseApplication.getInstance2().usesNativeMap()) {
            getRentController().refreshParkingData();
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

    /**
     * The current rent wins when it belongs to the object.
     */
    @Override
    protected RentData getRentForObj(int objectId) {
        if (rentData != null && rentData.ObjId == objectId) {
            return rentData;
        }
        return super.getRentForObj(objectId);
    }

    /**
     * On the first load the map is created asynchronously; later loads clear it and add the
     * session objects again. The FAB starts disabled, a saved selection is restored, and fresh,
     * non-cached current rents are saved and processed once before the areas are requested.
     */
    @Override
    protected void onSelneRiaDataLoaded(SelneRiaExtendedData data, boolean cached) {
        mapFragment = (GoogleMapFragment) getSupportFragmentManager().
                findFragmentById(ViewIds.mapFragmentContainer);

        updateObjTypes();

        if (mapFragment == null) {
            logger.warn("mapFragment is null");
            return;
        }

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
                    // activeTrip is assigned here, inside the async callback; until then, map
                    // steps elsewhere are skipped by their null checks.
                    activeTrip = new GoogleMapHelper(MainActivity.this, mapFragment, googleMap, MainActivity.this, null, false, false);
                    activeTrip.setInteractive(checkLocationPermission());
                    // Initial padding of 50 on the sides and 100 at top and bottom;
                    // setCollapsedPanelHeight later replaces the bottom value.
                    activeTrip.setPadding(50, 100, 50, 100);
                    if (BaseApplication.getInstance2().usesBiometricLogin()) {
                        loadChargingStationData();
                    }

                    // Objects are drawn with centering once the map has loaded and the data is
                    // ready.
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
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

        if (BookingState.getInstance().getSelectedObjId() > 0 && selectedObj == null) {
            int selectedShipmentId = BookingState.getInstance().getSelectedShipmentId();
            ClientObjDataExtended obj = SessionManager.getInstance().getObj(BookingState.getInstance().getSelectedObjId());
            // The saved rent is restored only when its shipment belongs to the saved object.
            selectObj(obj, obj != null && getRentController().getRentData() != null && getRentController().getRentData().getByShipmentId(selectedShipmentId) != null && getRentController().getRentData().getByShipmentId(selectedShipmentId).ObjId == obj.ObjId ? getRentController().getRentData().getByShipmentId(selectedShipmentId) : null, true, true, true);
        }

        // Runs only for non-cached data, and only when the app's main activity class is this class
        // or a subclass. The field is nulled so the same rents are not processed twice.
        if (!cached && MainActivity.class.isAssignableFrom(BaseApplication.getInstance2().getMainActivityClass()) && data != null) {
            if (data.currentRentData != null) {
                SelneRiaRepository.INSTANCE.saveCurrentRents(data.currentRentData);
                getRentController().processRents(data.currentRentData);
                data.currentRentData = null;
            }
        }

        refreshObjPoints(selectedObj, rentData);
    }

    /**
     * An open overlay is closed first, dropping its route, and then reopened with customer orders.
     */
    @Override
    public void onEstimatedCostClick() {
        if (isOverlayShown()) {
            refreshRentView(selectedObj, rentData, getRentController().getRentData(), true);
        }

        showEstimatedCostPanel(true);
    }

    /**
     * Following is on only after the action was handled and with a reserved, consumed or active
     * rent.
     */
    @Override
    protected boolean isFollowingEnabled() {
        return wasActionHandled() && rentData != null && (rentData.isObjReserved() || rentData.isReservationConsumed() || rentData.isActiveUsage());
    }

    @Override
    protected void openDrawer() {
        // With the places card open, choosing a null place closes it instead of opening the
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

        // The object menu is updated before setDestinationPlace, which also reads the menu.
        updateObjMenu(selectedObj, rentData);

        setDestinationPlace(place, true);
    }

    @Override
    protected void showTermsDialogIfNeeded() {
        super.showTermsDialogIfNeeded();

        // Sharing types are refreshed after the terms dialog.
        updateObjTypes();
    }

    @Override
    protected void onMenuButtonClicked() {
        // Acts as back while the overlay or the expanded panel is shown.
        if (!isOverlayShown() && !slidingPanel.isExpanded()) {
            super.onMenuButtonClicked();
        } else {
            onBackPressed();
        }
    }

    /**
     * An object marker switches to Obj mode, selects the object with its first rent, opens its
     * sharing overlay during usage and removes the parking outline. The first tap on a parking
     * draws its outline; a tap while its info window is shown loads its details, which show only
     * when they carry HTML. An order marker shows the order. The info window is shown last in
     * every case.
     */
    @Override
    public void onMarkerClick(MapMarker marker) {
        removeOverlayView();
        if (marker instanceof ClientObjDataExtended) {
            setMode(ViewMode.Obj);
            ClientObjDataExtended extended = (ClientObjDataExtended) marker;
            selectObj(extended, getRentController().getFirstRentForObj(extended.ObjId), false, true, true);
            if (getRentController().isActiveUsage(extended.ObjId) && !isOverlayShown()) {
                addSharingView(extended);
            }

            clearParkingLayer();
        } else if (marker instanceof ParkingData) {
            if (activeTrip.isInfoWindowShown(marker)) {
                showProgress("parking_details_action_name");
                SelneRiaEngine.getDynamicParkingDetailData(new GetDynamicParkingDetailDataParams(((ParkingData) marker).PointId), new ResultCallback<ParkingDetailData>() {
                    @Override
                    public void onSuccess(ParkingDetailData item) {
                        if (isFinishing()) {
                            return;
                        }

                        if (!TextUtils.isEmpty(item.Html)) {
                            if (parkingDetailView == null) {
                                parkingDetailView = BaseApplication.getInstance2().createSearchView(MainActivity.this);
                            }
                            if (parkingDetailView.getParent() == null) {
                                getProgressLayout().addView(parkingDetailView);
                            }
                            parkingDetailView.bind((ParkingData) marker, item);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        logger.error("Error in getDynamicParkingDetailData, errorCode: " + errorCode);
                    }

                    @Override
                    public void onComplete() {
                        MainActivity.this.hideProgress("parking_details_action_name");
                    }
                });
            } else {
                showParkingKml((ParkingData) marker);
            }
        } else if (marker instanceof ClientServiceOrder) {
            showOrder((ClientServiceOrder) marker);
        }
        activeTrip.showInfoWindow(marker);
    }

    /**
     * Looks up and wires the views. The panel's top margin is the screen height minus the status
     * and action bars, for example 2000 - 60 - 140 = 1800 px. A one-shot layout listener collapses
     * the panel, and a permanent one keeps its height matched to the bottom bar.
     */
    @Override
    protected void setupContent2(Bundle savedInstanceState) {
        if (!getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            Log.w("Toast", "BLE Not Supported");
            Toast.makeText(this, "BLE Not Supported", Toast.LENGTH_SHORT).show();
        }

        slidingPanel = (SlidingUpPanel) findViewById(ViewIds.SlidingPanel1);
        slidingPanel.setCollapsedHeight((int) getResources().getDimension(DimenIds.CollapsedSlidingPanelHeight));

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
        layoutParams.topMargin =
                    DensityUtils.getScreenSize(this).second
                    - DensityUtils.getStatusBarHeight(this)
                    - ThemeResources.getThemeDimensionPixelSize(this, AttrIds.actionBarSize);
        slidingPanel.setLayoutParams(layoutParams);
        slidingPanel.setPanelSlideListener(new SlidingUpPanel.PanelSlideListener() {
            @Override
            public void onPanelDrag() {
                streetViewPreview.setVisibility(View.GONE);
                locateFab.setVisibility(View.GONE);
                addFab.setVisibility(View.GONE);
                locateFab2.setVisibility(View.GONE);
                // Drag and expanded states pass false here. Only onPanelCollapsed passes true.
                updateOpenButton(rentData, false);
            }

            @Override
            public void onPanelExpanded() {
                // Expanded: the navigation icon and drawer toggle show the expanded state unless
                // the places card is open; the FABs hide and the container gets rounded bottom
                // corners.
                toolbar.setNavigationIcon(getPrimaryIconRes());

                if (!isPlacesCardVisible()) {
                    animateDrawerToggle(true);
                }

                updateTitle(currentMode, rentData);
                updateOpenButton(rentData, false);
                streetViewPreview.setVisibility(View.GONE);
                locateFab.setVisibility(View.GONE);
                addFab.setVisibility(View.GONE);
                actionContainer.setBackground(ResourceCache.getDrawable(MainActivity.this, DrawableIds.RoundedBottomRectWhite));
                locateFab2.setVisibility(View.GONE);
            }

            @Override
            public void onPanelCollapsed() {
                // Collapsed: the icons, title and open button are restored and the preview follows
                // the selection. The location FABs reappear when a location is known, with the add
                // FAB in place of the locate FAB when advertising is shown.
                toolbar.setNavigationIcon(getNavigationIconResId());

                if (!isPlacesCardVisible()) {
                    animateDrawerToggle(false);
                }

                updateTitle(currentMode, rentData);
                updateOpenButton(rentData, true);
                updateStreetView(selectedObj);

                Location lastLocation = getLastLocation();
                if (lastLocation != null) {
                    locateFab.setVisibility(BaseApplication.getInstance2().showsAdvertising() ? View.GONE : View.VISIBLE);
                    addFab.setVisibility(BaseApplication.getInstance2().showsAdvertising() ? View.VISIBLE : View.GONE);
                } else {
                    locateFab.setVisibility(View.GONE);
                    addFab.setVisibility(View.GONE);
                }

                actionContainer.setBackground(ResourceCache.getDrawable(MainActivity.this, DrawableIds.RoundedTopRectWhite));
                locateFab2.setVisibility(View.VISIBLE);
                updateBottomMargins();
            }

            @Override
            public void onPanelAnchored() {

            }
        });
        slidingPanel.snapToCollapsed();

        // Consumes toolbar clicks.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        mapFrame = (FrameLayout) findViewById(ViewIds.MapFrame);
        // Kept in a field so it can remove itself after the first layout pass.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                slidingPanel.snapToCollapsed();
                mapFrame.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        };
        mapFrame.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        progressLayout = (ProgressLayout) findViewById(ViewIds.ProgressLayout);
        bottomContainer = (FrameLayout) findViewById(ViewIds.BottomContainer);
        actionContainer = (ViewGroup) findViewById(ViewIds.ActionContainer);
        bottomBar = (ViewGroup) findViewById(ViewIds.BottomBar);
        // Stays registered, so every layout pass resizes the collapsed panel to the bar's height.
        // Before the bar is measured, the rent or default dimension is used.
        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int bottomBarHeight = bottomBar.getMeasuredHeight();

                if (bottomBarHeight == 0) {
                    bottomBarHeight = (int) (MainActivity.this.getResources().getDimension(getRentController().getRentData() != null && getRentController().getRentData().size() > 0 ? DimenIds.CollapsedSlidingPanelForRentHeight : DimenIds.CollapsedSlidingPanelHeight));
                }

                setCollapsedPanelHeight(bottomBarHeight);
            }
        });

        contentContainer = (ViewGroup) findViewById(ViewIds.ContentContainer);
        objListContainer = (ViewGroup) findViewById(ViewIds.ObjListContainer);
        // Visibility is chosen once at setup, from allowsOffline with or without a rent.
        objListContainer.setVisibility(BaseApplication.getInstance2().allowsOffline(rentData == null) ? View.VISIBLE : View.GONE);

        emptyStateText = (TextView) findViewById(ViewIds.EmptyStateText);
        emptyStateText.setVisibility(BaseApplication.getInstance2().allowsOffline(rentData == null) ? View.VISIBLE : View.GONE);

        bottomButtons = (ViewGroup) findViewById(ViewIds.BottomButtons);
        objTypeSelectionView = (ObjTypeSelectionView) findViewById(ViewIds.ObjTypeSelectionView);
        objTypeSelectionView.setOnObjTypeSelectionChangedListener(this);

        selectAllTypesContainer = (ViewGroup) findViewById(ViewIds.SelectAllTypesContainer);

        actionButton = (MaterialButton) findViewById(ViewIds.ActionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks all four main types.
                objTypeSelectionView.checkTypes(new ArrayList<ObjSharingType>() {{
                    add(ObjSharingType.CarSharing);
                    add(ObjSharingType.Hotel);
                    add(ObjSharingType.Office);
                    add(ObjSharingType.Base);
                }});
            }
        });

        // locateFab and addFab do the same thing; onLocationChanged shows one or the other.
        locateFab = (FloatingActionButton) findViewById(ViewIds.BtnLocation);
        locateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoute();
            }
        });

        addFab = (FloatingActionButton) findViewById(ViewIds.BtnAdd);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoute();
            }
        });

        locateFab2 = (FloatingActionButton) findViewById(ViewIds.BtnLocation2);
        locateFab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locateFab2.setVisibility(View.GONE);
                // The panel opens under the type selector, which stands over the map's top.
                mapFragment.updateTopMargin(objTypeSelectionView.getVisibility() == View.VISIBLE ? objTypeSelectionView.getHeight() : 0);
                mapFragment.showPanel();
            }
        });

        speedDialFab = (FabSpeedDial) findViewById(ViewIds.BtnControl);
        speedDialFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the first visible beacon's object, or on the selection when no beacon is
                // visible.
                onObjControlFabClicked(beaconList != null && beaconList.size() > 0 ? SessionManager.getInstance().getObj(beaconList.get(0).ObjId) : selectedObj, rentData, null);
            }
        });
        speedDialFab.setMenuListener(new SimpleMenuListenerAdapter() {

            // Menu items built in onPrepareMenu, mapped to their beacon data.
            private HashMap<MenuItem, BTMenuItemData> menuItems = new HashMap<>();

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                onObjControlFabClicked(menuItems.get(menuItem).ObjData, rentData, menuItems.get(menuItem).NfcCommand);
                clearSelectedObj();
                return false;
            }

            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // Builds a menu only when the FAB is enabled and the selection is IoT or beacons
                // are known. A single beacon acts at once without a menu; with no beacon, the
                // action targets the selection if it is IoT or supported. Returning true opens the
                // menu.
                if (objControlFabEnabled && (selectedObj.isIOT() || beaconList != null)) {
                    HashMap<Integer, ClientObjDataExtended> objIdMap = new HashMap<>();
                    for (ClientObjDataExtended obj : SessionManager.getInstance().getObjs()) {
                        objIdMap.put(obj.ObjId, obj);
                    }
                    ArrayList<BTMenuItemData> menuItemData = beaconList != null ? BTMenuItemData.GetMenuItemData(MainActivity.this, beaconList, objIdMap) : new ArrayList<BTMenuItemData>();

                    if (menuItemData.size() == 1) {
                        onObjControlFabClicked(menuItemData.get(0).ObjData, rentData, null);
                        return false;
                    }
                    if (menuItemData.size() == 0) {
                        if (selectedObj.isIOT() || ObjHelper.isSupported(selectedObj)) {
                            onObjControlFabClicked(selectedObj, rentData, null);
                            return false;
                        }
                    }

                    menuItems.clear();
                    navigationMenu.clearAll();

                    // The selected object's entry goes to the end of the menu
                    Collections.sort(menuItemData, new Comparator<BTMenuItemData>() {
                        @Override
                        public int compare(BTMenuItemData o1, BTMenuItemData o2) {
                            // Puts the selected object's entry last and sorts the rest by text:
                            // entries B, A and the selected C give A, B, C.
                            if (o1.ObjData.getObjId() == selectedObj.getObjId()) {
                                return 1;
                            }
                            if (o2.ObjData.getObjId() == selectedObj.getObjId()) {
                                return -1;
                            }
                            return o1.Text.compareTo(o2.Text);
                        }
                    });

                    for (int i = 0; i < menuItemData.size(); i++) {
                        BTMenuItemData btmenuData = menuItemData.get(i);
                        MenuItem menuItem = navigationMenu.add(btmenuData.Text);
                        menuItem.setTitle(btmenuData.Text);
                        menuItem.setIcon(btmenuData.ImgResId);
                        menuItems.put(menuItem, btmenuData);
                    }
                    locateFab.setVisibility(View.GONE);
                    addFab.setVisibility(View.GONE);

                    // The bottom panel and order icon stay until the menu closes.
                    showOrderFab();
                    return true;
                }

                return false;
            }

            @Override
            public void onMenuClosed() {
                // Restores the FAB and reruns the location logic, which restores the location
                // FABs.
                super.onMenuClosed();
                clearSelectedObj();
                onLocationChanged(getLastLocation());
            }
        });

        bottomPanel = findViewById(ViewIds.BottomPanel);
        bottomPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedDialFab.closeMenu();
            }
        });

        selectedObjView = (SelectedObjView) findViewById(ViewIds.SelectedObjView);
        selectedObjView.setOnSelectedObjActionListener(this);

        selectedOrderView = (SelectedOrderView) findViewById(ViewIds.SelectedOrderView);
        selectedOrderView.setOnActionListener(this);

        objContainer = (ViewGroup) findViewById(ViewIds.ObjContainer);

        objRecyclerFragment = (ObjRecyclerFragment) getSupportFragmentManager().findFragmentById(ViewIds.ObjsRecyclerFragment);
        // Scrolling is off. Choosing an item selects it without a rent, refreshes every marker and
        // collapses the panel.
        objRecyclerFragment.setScrollEnabled(false);
        objRecyclerFragment.setSelectionListener(new ItemAdapter.ItemListener<ClientObjDataExtended>() {
            @Override
            public void onSelectionChanged(ItemAdapter.ItemViewHolder<ClientObjDataExtended> vh, ClientObjDataExtended item, ClientObjDataExtended previousItem) {
                setMode(ViewMode.Obj);
                selectObj(item, null, true, true, true);
                slidingPanel.snapToCollapsed();
            }

            @Override
            public boolean canUndo() {
                return false;
            }

            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder<ClientObjDataExtended> vh, ClientObjDataExtended dataItem, int position) {

            }

            @Override
            public void onItemRemoved(ItemAdapter.ItemViewHolder<ClientObjDataExtended> v, ClientObjDataExtended item, int position) {

            }

            @Override
            public void onItemReplaced(ClientObjDataExtended oldItem, ClientObjDataExtended newItem) {

            }
        });

        bottomButtonsLayout = (LinearLayout) findViewById(ViewIds.BottomButtonsLayout);

        rentedRoomView = (RentedRoomOfficeView) findViewById(ViewIds.RentedRoomOfficeView);
        rentedRoomView.setOnActionListener(this);

        reservedObjView = (ReservedBaseObjView) findViewById(ViewIds.ReservedObjView);
        reservedObjView.setOnActionListener(this);

        rentParamsView = (RentParamsView) findViewById(ViewIds.RentParamsView);
        rentParamsView.setShowMoneyBoxItemsIfExist(false);
        rentParamsView.setSecondRowVisible(false);

        finishRentView = (FinishRentView) findViewById(ViewIds.FinishRentView);
        finishRentView.setListener(this);

        rentedVehicleListView = (RentedVehicleListView) findViewById(ViewIds.RentedVehicleListView);
        rentedVehicleListView.setOnRentSelectedListener(new RentedVehicleListView.RentSelectedListener() {
            @Override
            public void onRentSelected(RentData rentData) {
                // A rent picked from the rented list selects its object together with that rent.
                setMode(ViewMode.Obj);
                selectObj(SessionManager.getInstance().getObj(rentData.ObjId), rentData, false, true, true);
                slidingPanel.snapToCollapsed();
            }
        });

        streetViewPreview = (StreetViewPreview) findViewById(ViewIds.StreetViewPreview);
        loadingBar = (ProgressBar) findViewById(ViewIds.BottomButtonsLoading);
        infoText = (TextView) findViewById(ViewIds.InfoText);

        panelView = findViewById(ViewIds.PanelView);
        // INVISIBLE keeps the views' space in the layout, unlike GONE.
        panelView.setVisibility(BaseApplication.getInstance2().showsMapDetails() ? View.VISIBLE : View.INVISIBLE);

        bottomBarView = findViewById(ViewIds.BottomBarView);
        bottomBarView.setVisibility(BaseApplication.getInstance2().showsMapDetails() ? View.VISIBLE : View.INVISIBLE);

        routeProvider = new RouteProvider(this);
        getIntent().putExtra("DO_NOT_DISMISS_POPUP_ON_BACK_BUTTON_REQUEST_KEY", true);

        // Both snackbars are shown at the top of the bottom container
        btClientSnackbar = Snackbar.make(bottomContainer, getString(StringIds.BtClientSnackbarText), Snackbar.LENGTH_LONG);
        View btClientSnackbarView = btClientSnackbar.getView();
        btClientSnackbarView.setBackgroundColor(ContextCompat.getColor(this, ColorIds.SnackbarBackground));
        FrameLayout.LayoutParams btClientLayoutParams = (FrameLayout.LayoutParams) btClientSnackbarView.getLayoutParams();
        btClientLayoutParams.gravity = Gravity.TOP;
        btClientSnackbarView.setLayoutParams(btClientLayoutParams);
        // The details action asks for confirmation; confirming sets clientConfirmed, and
        // onCarStatusChanged keeps the snackbar hidden from then on.
        btClientSnackbar.setAction(StringIds.SnackbarDetails, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(MainActivity.this,
                        getString(StringIds.BtClientDialogMessage, ClientObjTextHelper.getClientObjLabel(MainActivity.this, selectedObj, 1, true, false)),
                        getString(StringIds.DialogTitle), new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        clientConfirmed = true;
                        logger.info("BTClientSnackbar confirm button clicked");
                    }

                    @Override
                    public void onCancel() {}
                });
            }
        });

        btScanFailedSnackbar = Snackbar.make(bottomContainer, getString(StringIds.BtScanFailedSnackbarText), Snackbar.LENGTH_LONG);
        View btScanFailedSnackbarView = btScanFailedSnackbar.getView();
        btScanFailedSnackbarView.setBackgroundColor(ContextCompat.getColor(this, ColorIds.SnackbarBackground));
        FrameLayout.LayoutParams btScanFailedLayoutParams = (FrameLayout.LayoutParams) btScanFailedSnackbarView.getLayoutParams();
        btScanFailedLayoutParams.gravity = Gravity.TOP;
        btScanFailedSnackbarView.setLayoutParams(btScanFailedLayoutParams);
        // Same pattern for scan failures, with scanFailedConfirmed.
        btScanFailedSnackbar.setAction(StringIds.SnackbarDetails, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(MainActivity.this,
                        getString(StringIds.BtScanFailedDialogMessage, ClientObjTextHelper.getClientObjLabel(MainActivity.this, selectedObj, 1, true, false)),
                        getString(StringIds.DialogTitle), new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        scanFailedConfirmed = true;
                        logger.info("BTScanFailed confirm button clicked");
                    }

                    @Override
                    public void onCancel() {}
                });
            }
        });
    }

    /**
     * Replaces the selection with its fresh instance, or clears it when the object disappeared,
     * then reapplies the data and redraws the map. An unavailable selection without a rent is
     * replaced by the first rent's object, or by the nearest object when there are no rents.
     */
    @Override
    public void onObjsLoaded(ArrayList<ClientObjDataExtended> objs) {
        super.onObjsLoaded(objs);
        // Replace the selected object with its fresh copy from the list, if still present
        ClientObjDataExtended found = null;
        if (selectedObj != null) {
            for (ClientObjDataExtended obj : objs) {
                if (selectedObj.ObjId == obj.ObjId) {
                    found = obj;
                    break;
                }
            }
        }
        selectedObj = found;
        applyObjData(found, rentData, getRentController().getRentData(), false);
        updateMapObjects(selectedObj, rentData, objs, objFiltering, false);
        ClientObjData selected = selectedObj;
        if (selected != null && !selected.isAvailable() && getRentController().hasRentData() && getRentController().getFirstRentForObj(selectedObj.ObjId) == null) {
            if (getRentController().getRentData().size() > 0) {
                selectObj(SessionManager.getInstance().getObj(getRentController().getRentData().get(0).ObjId), getRentController().getRentData().get(0), false, true, true);
            } else {
                selectNearestObj(objs, getLatLng(), true);
            }
        }
        updateMenuVisibility(optionsMenu, objs, getRentController().getRentData());
        updateObjTypes();
    }

    @Override
    protected void onOfflineChanged(boolean offline) {
        super.onOfflineChanged(offline);
        // Going offline hides the object menu group. Going online restores the menu and shows
        // service orders only for non-servicemen in Obj mode.
        if (offline) {
            Menu menu = optionsMenu;
            if (menu != null) {
                menu.setGroupVisible(ViewIds.ObjMenuGroup, false);
            }
        } else {
            Menu menu = optionsMenu;
            if (menu != null) {
                updateMenuVisibility(menu, SessionManager.getInstance().getObjs(), getRentController().getRentData());
                optionsMenu.findItem(ViewIds.ServiceOrderMenuItem)
                        .setVisible(BaseApplication.getInstance2().allowsServiceOrders() && getCurrentUser() != null && !getCurrentUser().IsSelneRiaServiceman && currentMode == ViewMode.Obj);
            }
            // Rents are refreshed only when the connection returns.
            getRentController().refreshRents(false);
        }
    }

    @Override
    protected void onConnectionStateChanged(Integer errorCode) {
        // The status bar goes idle when no error code is reported, and only while its controller
        // is active.
        StatusBarController controller = statusBarController;
        if (controller != null && controller.isActive()) {
            statusBarController.setIdle(errorCode == null);
        }
    }

    /**
     * Ignored while car sharing is unchecked. Once the session is ready the parking list goes to
     * the map; a parking whose outline was shown before is found by equality, and its outline is
     * redrawn from the fresh instance.
     */
    @Override
    public void onParkingDataLoaded(final ParkingDataList orObjs)
    {
        if (!objTypeSelectionView.isCarSharingChecked())
            return;

        runWhenSessionReady(new MapController.LoadCallback()
        {
            @Override
            public void onFinished()
            {
                activeTrip.hideItems(orObjs, true);
                ParkingData alreadySelected = null;
                if(parkingLayerPair != null) {
                    for(ParkingData p : orObjs) {
                        if(p.equals(parkingLayerPair.getL())) {
                            alreadySelected = p;
                            break;
                        }
                    }
                }

                // re-show the layer of the parking that was selected before the reload
                if(alreadySelected != null) {
                    clearParkingLayer();
                    showParkingKml(alreadySelected);
                }
            }
        });
    }

    @Override
    protected void setMenuEnabled(boolean enabled)
    {
        // Disabling without push and with a rent not in use also disables the control FAB. The
        // panels follow enabled, and the info snackbar shows while disabled. Enabling hides the
        // snackbar and refreshes the feedback.
        super.setMenuEnabled(enabled);

        if (!enabled && !BaseApplication.getInstance2().isPushEnabled() && rentData != null && !rentData.isActiveUsage())
            updateObjControlFab(selectedObj, rentData, false, false, "onOnlineConnectionStateChanged");

        if (finishRentView != null)
            finishRentView.setEnabled(enabled);

        if (rentedRoomView != null)
            rentedRoomView.setEnabled(enabled);

        if (selectedObjView != null)
            selectedObjView.setEnabled(enabled);

        if (reservedObjView != null)
            reservedObjView.setEnabled(enabled);

        if (!enabled)
        {
            if (!infoSnackbar.isShown())
                infoSnackbar.show();
        }
        else
        {
            infoSnackbar.dismiss();
            showObjectFeedback(getCurrentObject());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handled by ActivityResultHandler, and only once the data is ready.
        runWhenDataReady(new ActivityResultHandler(this, requestCode, data, resultCode));
    }

    /**
     * Back closes, in this order: the estimate overlay (keeping its route, recentering on the
     * selection and reopening its sharing overlay during usage when sharing is allowed), the
     * places card, the expanded panel, the parking details, and otherwise the default.
     */
    @Override
    public void onBackPressed()
    {
        if (isOverlayShown())
        {
            refreshRentView(selectedObj, rentData, getRentController().getRentData(), false);
            if(BaseApplication.getInstance2().allowsSharing()) {
                if (getRentController().isActiveUsage(selectedObj.ObjId)) {
                    addSharingView(selectedObj);
                }
            }
            if (selectedObj.hasValidPosition())
                activeTrip.animateToCenter(selectedObj.getPosition(), null);
        }
        else if (isPlacesCardVisible())
            openDrawer();
        else if (slidingPanel.isExpanded())
            slidingPanel.snapToCollapsed();
        else if (parkingDetailView != null && parkingDetailView.getParent() != null) {
            getProgressLayout().removeView(parkingDetailView);
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        // A null view hides the tooltip. A click on a panel centers on the selection while the
        // panel is collapsed, then collapses it.
        if (v == null)
            hideTooltip();
        else if (v == selectedObjView || v == rentParamsView || v == finishRentView || v == rentedRoomView || v == reservedObjView)
        {
            if (slidingPanel.isCollapsed() && selectedObj != null && selectedObj.getPosition() != null && activeTrip != null)
                activeTrip.centerAndZoom(selectedObj.getPosition());
            slidingPanel.snapToCollapsed();
        } else if (v == selectedOrderView) {
            if (slidingPanel.isCollapsed() && selectedOrderView.getObj().getPosition() != null && activeTrip != null)
                activeTrip.centerAndZoom(selectedOrderView.getObj().getPosition());
            slidingPanel.snapToCollapsed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Cached for refreshInputState, which toggles them per input state.
        enableMenuItem = menu.findItem(R.id.refreshRemoteMenuItem);
        closeRemoteMenuItem = menu.findItem(R.id.closeRemoteMenuItem);
        return true;
    }

    /*
        does NOT set location on the map!
     */
    @Override
    public void onLocationChanged(Location location)
    {
        super.onLocationChanged(location);
        // With a selection, the fix goes to the controller. Without one, the nearest object is
        // selected once data is ready, after the first rent list unless sharing is allowed.
        if (selectedObj != null) {
            getRentController().onGpsLocation(selectedObj, location);
        } else {
            if (isDataReady() && (!initialZoomPending || BaseApplication.getInstance2().allowsSharing() )&& getObjects() != null)
            {
               selectNearestObj(getObjects(), new LatLng(location.getLatitude(), location.getLongitude()), true);
            }
        }

        if (getLastLocation() != null)
        {
            // The location FABs need a location, a collapsed panel and no slide panel shown;
            // advertising decides which of the two appears.
            locateFab.setVisibility((!BaseApplication.getInstance2().showsAdvertising() && slidingPanel.isCollapsed() && !isSlidePanelShown) ? View.VISIBLE : View.GONE);
            addFab.setVisibility((BaseApplication.getInstance2().showsAdvertising() && slidingPanel.isCollapsed() && !isSlidePanelShown) ? View.VISIBLE : View.GONE);
        }
        else
        {
            locateFab.setVisibility(View.GONE);
            addFab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapClick(LatLng ll)
    {
        // A map tap refreshes the selected marker and removes the parking outline.
        if (selectedObj != null)
            activeTrip.refreshItemState(selectedObj, true);
        clearParkingLayer();
    }

    @Override
    public void onOnlineConnectionStateChanged(final boolean online)
    {
        // Set on the calling thread before the UI work is posted.
        forceObjUpdate = online;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (online)
                {
                    // Coming online resubmits the stored operation and reloads rents before the
                    // menus are enabled.
                    syncObjRequest(selectedObj, false);
                    getRentController().refreshRents(false);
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
        // Dispatches the menu commands; vehicle commands use the rent's shipment id, or 0 without
        // a rent. The base handler's result is always returned.
        int itemId = item.getItemId();
        if (itemId == R.id.contactMenuItem)
            BaseApplication.getInstance2().sendFeedback(this, SelneRiaEngine.getUserData().CompanyName, SessionManager.getInstance().getUserData().UserName);
        else if (itemId == R.id.objInfoMenuItem)
            openObjInfo(selectedObj);
        else if (itemId == R.id.reportProblemMenuItem && selectedObj != null)
            openReportProblem(selectedObj);
        else if (itemId == R.id.navigateMenuItem && selectedObj.getPosition() != null)
            NavigationHelper.navigate(this, selectedObj.getPosition(), selectedObj.LastSampleRec != null ? selectedObj.LastSampleRec.getShortAddress() : null);
        else if (itemId == R.id.rentInfoMenuItem)
            showRentInfo(rentData, false);
        else if (itemId == R.id.extend_rent)
            getRentController().extendReservation(rentData, null);
        else if (itemId == R.id.btControlMenuItem)
        {
            // Beacon actions need a first beacon that is not marked as no-beacon.
            if (beaconList != null && beaconList.size() > 0 && !beaconList.get(0).isNoBeacon())
                openBtCarControl(SessionManager.getInstance().getObj(beaconList.get(0).ObjId));
        }
        else if (itemId == R.id.menuBeaconKey)
        {
            if (beaconList != null && beaconList.size() > 0 && !beaconList.get(0).isNoBeacon())
                sendBeaconKey(SessionManager.getInstance().getObj(beaconList.get(0).ObjId));
        }
        else if (itemId == R.id.extendedViewMenuItem)
        {
            // The extended view expands the panel and hides its own menu item.
            applyExtendedView(true);
            item.setVisible(false);
            setExtendedView(true);
        }
        else if (itemId == R.id.refreshMenuItem)
            refreshData();
        else if (itemId == R.id.openDoorsMenuItem)
            VehicleCommands.openObj(this, getRentStatusView(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), true, true, false, null, null);
        else if (itemId == R.id.closeDoorsMenuItem)
            VehicleCommands.closeObj(this, getRentStatusView(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), true, true, false, null);
        else if (itemId == R.id.lightsOnMenuItem)
            VehicleCommands.scooterOn(this, getRentStatusView(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.lightsOffMenuItem)
            VehicleCommands.scooterOff(this, getRentStatusView(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.hornMenuItem)
            VehicleCommands.scooterBeepOn(this, getRentStatusView(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.openTrunkMenuItem)
            VehicleCommands.openBatteryCover(this, getRentStatusView(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.startEngineMenuItem)
            VehicleCommands.scooterEngineOn(this, getRentStatusView(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.stopEngineMenuItem)
            VehicleCommands.scooterEngineOff(this, getRentStatusView(), rentData != null ? rentData.ShipmentId : 0, selectedObj, getString(R.string.vehicle_command_title), null);
        else if (itemId == R.id.refreshRemoteMenuItem)
            requestRentAction(true);
        else if (itemId == R.id.closeRemoteMenuItem)
            requestRentAction(false);
        else if (itemId == R.id.serviceOrdersMenuItem)
            ServiceOrderListActivity.start(this, 110, orderFilter);
        else if (itemId == R.id.filterMenuItem)
        {
            // toggles between all objects and objects for sale only
            ObjFiltering.FilterType filter = objFiltering.getFilter();
            // Switching to for-sale only changes the icon, refreshes types, checks car sharing if
            // the selector shows, and then hides the selector. Switching back shows the selector
            // when there is more than one type.
            if (filter == ObjFiltering.FilterType.All)
            {
                objFiltering.setFilter(ObjFiltering.FilterType.OnlyForeSale);
                item.setIcon(R.drawable.ic_filter_for_sale);
                updateObjTypes();
                Toast.makeText(this, R.string.only_for_sale_filter_on, Toast.LENGTH_LONG).show();
                if (objTypeSelectionView.getVisibility() == View.VISIBLE)
                    objTypeSelectionView.checkType(ObjSharingType.CarSharing);
                setObjTypeVisible(false);
            }
            else
            {
                objFiltering.setFilter(ObjFiltering.FilterType.All);
                item.setIcon(R.drawable.ic_filter_all);
                setObjTypeVisible(getSharingTypes().size() > 1);
            }
            updateMapObjects(selectedObj, rentData, getObjects(), objFiltering, false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        // The time and flag are recorded first; then the map stops being interactive and the
        // online listener is removed.
        lastObjSelectedDate = DateHelper.Now();
        objFetchInProgress = true;
        GoogleMapHelper activeTrip = this.activeTrip;
        if (activeTrip != null)
            activeTrip.setInteractive(false);

        NetworkHelper.unregisterOnlineStateListener(this, this);
        // The FAB is disabled while paused, so notification actions stay pending.
        updateObjControlFab(selectedObj, rentData, false, false, "onPause");
        if (rentData != null && rentData.isActiveUsage())
        {
            // null when the car control state is unknown
            Boolean carControlEnabled = (getRentController().isUnlocked(selectedObj.ObjId) || getRentController().isObjLocked(selectedObj.ObjId)) ? getRentController().isObjLocked(selectedObj.ObjId) : null;
            NotificationHelper.updateRentNotification(this, selectedObj, rentData, carControlEnabled, Boolean.FALSE, null, true, true);
        }

        // Stops the countdown but keeps its reference, so initDataPresenter starts no new one
        // until onStop2 clears it.
        stopDataPresenter();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the order filter saved in onSaveInstanceState.
        if (savedInstanceState != null)
            orderFilter = (OrderFiltering) savedInstanceState.getSerializable("SERVICE_ORDER_FILTERING_KEY");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        objFetchInProgress = false;
        // Clears the beacon distance labels until the next beacon update.
        selectedObjView.setCustomDistance(null, R.color.distance_text);
        if (rentBaseView != null)
            rentBaseView.setLabel(null, -1);

        if (activeTrip != null)
        {
            activeTrip.setInteractive(checkLocationPermission());
            // Recenters on the selection unless a destination is chosen.
            if (selectedObj != null && selectedPlace == null)
                centerOnObj(selectedObj, false);
        }

        NetworkHelper.registerOnlineStateListener(this, this);
        if (SessionManager.getInstance().isLoggedIn() && !isOverlayShown())
        {
            // Applies with no rents, no selection or the selection in use. A 20 s pause is 0.33
            // minutes and keeps the selection; a 45 s pause is 0.75 and reselects.
            if (BaseApplication.getInstance2().allowsSharing())
            {
                if (getRentController().hasNoRents() || selectedObj == null || getRentController().isActiveUsage(selectedObj.ObjId))
                {
                    // reselect the nearest object if the activity was paused for at least half a minute
                    if (lastObjSelectedDate != null && DateHelper.GetExactMinutesDiff(DateHelper.Now(), lastObjSelectedDate) >= 0.5)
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
        // Saved under the key that onRestoreInstanceState reads.
        outState.putSerializable("SERVICE_ORDER_FILTERING_KEY", orderFilter);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getMapTopPadding()
    {
        // Adds the status bar and, when visible, the type selector: 0 + 60 + 120 = 180 px.
        int upPadding = super.getMapTopPadding() + DensityUtils.getStatusBarHeight(this);
        upPadding += (objTypeSelectionView != null && objTypeSelectionView.getVisibility() == View.VISIBLE) ? getResources().getDimensionPixelSize(R.dimen.objTypeSelectionHeight) : 0;
        return upPadding;
    }

    @Override
    public void onFinishClick(final RentData rentData, ClientServiceOrder clientServiceOrder)
    {

        // A service order opens its finish screen with request code 802.
        if(clientServiceOrder != null) {
            AbstractServiceOrderActivity.launch(this, FinishServiceOrderActivity.class, 802, clientServiceOrder, rentData);
        } else if (rentData.isActiveUsage())
        {
            // An online vehicle in use is parked first. A mixed private and corporate rent asks
            // which part to finish: positive finishes directly without checks, negative parks
            // first.
            if (NetworkHelper.IsOnline(this) && SessionManager.getInstance().getObj(rentData.ObjId).isVehicle())
            {
                final RentData data = rentData;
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
                // Offline, or for a non-vehicle, finishing goes through the confirmation path.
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
        // Opens the cover photo gallery only when the object has a cover photo.
        if (getObject(rentData.ObjId) != null && getObject(rentData.ObjId).hasAnyCoverPhoto())
            StaggeredGridActivity.launch(this, rentData.ObjName, rentData.ObjId, ObjMediaData.MediaTypes.CoverPhoto, 2);
    }

    @Override
    public void logoutAndFinish(boolean isAuto)
    {
        // The header is reset before the base logout.
        refreshHeader(RentStatus.NONE);
        super.logoutAndFinish(isAuto);
    }

    @Override
    protected void withScreenshot(final ScreenshotCallback screenshotCallback)
    {
        // Without a screenshot the callback gets null. With a map, its snapshot is halved and
        // drawn below half the toolbar and status bar heights (56 + 24 = 80 px for 112 and 48),
        // and the screenshot is drawn over it.
        final Bitmap screenshot = captureScreenshot();
        if (screenshot == null)
        {
            screenshotCallback.onScreenshot(null);
            return;
        }

        if (activeTrip != null)
        {
            activeTrip.getMapObject().snapshot(new GoogleMap.SnapshotReadyCallback()
            {
                @Override
                public void onSnapshotReady(Bitmap partialScreenshot)
                {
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
        else
        {
            screenshotCallback.onScreenshot(screenshot);
        }
    }

    @Override
    protected void onDeepLinkHandled()
    {
        super.onDeepLinkHandled();
        // Checks the Bluetooth adapter when booking is allowed.
        if (BaseApplication.getInstance2().allowsBooking())
            BeaconScanner.checkAdapter(this, true, false);
    }

    @Override
    public void onStop2()
    {
        // Drops the timer so the next initDataPresenter starts a new one, and resets the bar.
        countdownTimer = null;
        loadingBar.setVisibility(View.GONE);
        loadingBar.setProgress(0);
    }

    @Override
    protected void onReserveRequested(ClientObjDataExtended objDataExtended)
    {
        // Selects the object without a rent before opening the reservation.
        super.onReserveRequested(objDataExtended);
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
        // The questionnaire result goes to QuestionListCallback.onSuccess for this rent.
        getRentController().loadQuestionnaire(null, rentData, ObjStateQuestion.QuestionnaireModes.Cancel, true, new QuestionListCallback(this, rentData)::onSuccess);
    }

    private CharSequence getObjTypeTitle(ClientObjDataExtended obj)
    {
        // Uses scooter or car for titles; getObjTypeLabel below uses scooter or vehicle.
        return getString(obj.isScooter() ? R.string.obj_type_scooter : R.string.obj_type_car);
    }

    private CharSequence getObjTypeLabel(ClientObjDataExtended obj)
    {
        return getString(obj.isScooter() ? R.string.obj_type_scooter : R.string.obj_type_vehicle);
    }

    private void updateOpenButton(RentData rentData, boolean enabled)
    {
        // Visible only for a rent that can be opened, and only while the caller passes enabled.
        setActionFabVisible(rentData != null && rentData.canBeOpened() && enabled);
    }

    private boolean isOverlayShown()
    {
        // True only for an existing, visible estimate view.
        return estimatedCostView != null && estimatedCostView.getVisibility() == View.VISIBLE;
    }

    private void onMapElementSelected(MapElement element) {}

    /**
     * The object list sits in the sliding panel; it counts as shown while its container is
     * visible.
     */
    private boolean isObjListShown()
    {
        return objListContainer != null && objListContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * The extended view opens the sliding panel fully, over the map.
     */
    private void applyExtendedView(boolean extended)
    {
        // Expanding opens the panel fully; otherwise it snaps back to collapsed.
        if (extended)
            slidingPanel.setPanelState(SlidingUpPanel.PanelState.Expanded);
        else
            slidingPanel.snapToCollapsed();
    }


    private void updateMenuForRents(RentDataList list)
    {
        // The header reflects the status of the whole rent list.
        refreshHeader(getRentListStatus(list));
    }

    private void loadChargingStationData()
    {
        // Errors are only logged; on success the charging stations are added to the map.
        SelneRiaEngine.getChargingStationData(new ResultCallback<ChargingStationDataList>()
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
                if (isFinishing())
                    return;
                activeTrip.updateItems(list, true);
            }

            @Override
            public void onFinished() {}
        });
    }
    /**
     * Offers to add a card when the user has no payment data, the selection is still the same
     * object, and the object allows a private or company rent for which a card can be added.
     */
    private void checkPaymentRequired(final int objId) {
        SelneRiaEngine.getPaymentData(new ResultCallback<ClientPaymentDataList>() {
            @Override
            public void onSuccess(ClientPaymentDataList result) {
                if (isFinishing()) {
                    return;
                }
                if (result.size() == 0 && selectedObj != null && selectedObj.ObjId == objId
                        && (BaseApplication.getInstance2().hasPrivateRentForObj(objId) && BaseApplication.getInstance2().canAddPrivateCardForObj(objId)
                        || BaseApplication.getInstance2().canRentAsCompanyForObj(objId) && BaseApplication.getInstance2().canAddCompanyCardForObj(objId))) {
                    showConfirmDialog(false, StringIds.add_payment_card, null);
                }
            }

            @Override
            public void onError(int errorResId) {
                showError(errorResId);
            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void openReportProblem(ClientObjData obj) {
        // The questionnaire answers go to ClientQuestionListCallback for the object.
        getRentController().loadQuestionnaire(obj, null, ObjStateQuestion.QuestionnaireModes.ReportProblem, true, new ClientQuestionListCallback(this, obj)::onSuccess);

    }
    private boolean isNotBlocked(ClientObjData obj) {
        return !ObjBlockChecker.isBlocked(obj);
    }
    /**
     * Continues after the object was opened over Bluetooth for a rent. With the language switch
     * flag and no service order, the start questionnaire opens with request code 1. Otherwise
     * usage is ended through endUsage, and rents are reloaded on success and again on completion.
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
                        showError(errorResId);
                    }

                    @Override
                    public void onComplete() {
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
            // Errors are shown against the current selection rather than this callback's object.
            ErrorHelper.showErrorForData(MainActivity.this, errorResId, selectedObj);
        }
    }
    final void moveCameraTo(LatLng pos) {
        // cameraZoom is -1 until a zoom is recorded; any negative value falls back to the map's
        // current zoom.
        setCameraTarget(pos, cameraZoom >= 0 ? cameraZoom : activeTrip.getZoom());
    }
    /**
     * Selects the best object near pos once rents are ready; a null pos does nothing.
     */
    private void selectNearestObj(final ArrayList<ClientObjDataExtended> objects, final LatLng pos, final boolean center) {
        if (pos == null) {
            return;
        }
        runWhenRentReady(new Runnable() {
            public void run() {
                double currShortest = Double.MAX_VALUE;
                ClientObjDataExtended foundNearestObj = null;
                RentData foundNearestRent = null;
                for (ClientObjDataExtended obj : objects) {
                    if (obj.getPosition() == null || !obj.isAvailable() || !matchesFilter(obj, objFiltering)) {
                        continue;
                    }
                    // Positionless, unavailable and filtered objects are skipped. An object with a
                    // rent beats one without regardless of distance; among equals the closer one
                    // wins, and an item wins a tie. A rented object 5 km away beats a free one 100
                    // m away.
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
                    // The winner's first rent is passed when rent data exists; with no candidate
                    // the selection is cleared and the current rent kept.
                    selectObj(foundNearestObj, getRentController().getRentData() != null ? getRentController().getRentData().getFirstRentFor(foundNearestObj.ObjId, false) : foundNearestRent, false, center, true);
                } else {
                    selectObj(null, rentData, false, center, true);
                }
            }
        });
    }
    private void showPath(ArrayList<LatLng> pathPoints) {
        // Fits the camera to all given points.
        activeTrip.zoomToPoints(pathPoints, null);
    }
    @Override
    protected double getLatitude() {
        // A chosen destination replaces the device location for distances.
        return selectedPlace != null ? selectedPlace.getLocation().latitude : super.getLatitude();
    }
    @Override
    protected double getLongitude() {
        return selectedPlace != null ? selectedPlace.getLocation().longitude : super.getLongitude();
    }
    @Override
    public void onOrderAction(ClientServiceOrder order) {
        // Order actions open the start screen with request code 801.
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
                // The finish panel gets the order of the current rent. Orders that pass the filter
                // go to the map, and markers of other orders are removed.
                final ClientServiceOrderList displayedOrders = new ClientServiceOrderList();
                for (ClientServiceOrder o : list) {
                    RentReservationBase base = rentData;
                    if (base != null && base.ServiceOrderId == o.getId()) {
                        finishRentView.setClientServiceOrder(o);
                    }
                    if (orderFilter.matches(o)) {
                        displayedOrders.add(o);
                    }
                }
                final ClientServiceOrderList ordersToHide = new ClientServiceOrderList();
                for (MapMarker mapItem : activeTrip.getMarkerItems()) {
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
        // Order updates use request code 803.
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
        // Each tick updates the remaining time.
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
        // The controller is the RentTrackingController made in createRentController.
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
        // Loading snackbars go into the bottom container.
        return bottomContainer;
    }
    @Override
    public void onMapLongClick(LatLng latLng) {
    }
    @Override
    public void onSwipeActionConfirmed() {
        // The swipe confirms the scooter beep command.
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
        // Rents are handled only once the activity is ready.
        runWhenReady(new ReadyCallback() {
            @Override
            public void onReady() {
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
        // Runs once the controller is ready. An existing rent goes straight to the control path,
        // bypassing the FAB gate. With no rent for that vehicle type, the object is selected and
        // reserved; otherwise the rent limit message shows.
        getRentController().runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                RentData firstRent = getRentController().getFirstRentForObj(c.ObjId);
                if (firstRent != null) {
                    onObjControlFabClickedInner(c, firstRent, null);
                }
                else if (getRentController().getFirstRentForVehicle(VehicleType.fromInteger(c.ObjType)) == null) {
                    selectObj(c, null, false, true, true);
                    onReserveClicked();
                }
                else {
                    DialogHelper.showMessage(MainActivity.this, StringIds.rent_limit_message, StringIds.rent_limit_title, StringIds.ok, null);
                }
            }
        });
    }
    /**
     * Receives KML text for areas; only the instances currently stored in the activity may draw.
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
            logger.error("Error during loading of area(s); errorCode: " + errorResId);
        }

        @Override
        public void onFinished() {

        }

        /**
         * Needs a vehicle selection, a current callback and non-null text.
         */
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
            // Line widths of 2 become 2 dp in pixels, so at density 3 the tag reads 6.0.
            String kmlMod = kml.replace("<width>2</width>", "<width>" + DensityUtils.dpToPx(2.0F, MainActivity.this) + "</width>");
            // Drawn once the session is ready; a parse failure shows a toast instead.
            runWhenSessionReady(new MapController.LoadCallback() {
                public void onFinished() {
                    try {
                        final byte[] xmlBytes = kmlMod.getBytes(StandardCharsets.UTF_8);
                        final ByteArrayInputStream kmlInput = new ByteArrayInputStream(xmlBytes);
                        final KmlMapLayer kml = activeTrip.createKmlLayer(MainActivity.this, kmlInput);
                        if (kml != null) {
                            // Remembered so clearMapPoints can take the layer off again.
                            activeTrip.addItem(kml, true);
                            areaObjects.add(kml);
                        }
                    } catch (Exception ex) {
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
