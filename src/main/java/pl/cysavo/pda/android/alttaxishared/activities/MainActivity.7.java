package pl.cysavo.pda.android.alttaxishared.activities;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;
import com.google.android.material.snackbar.Snackbar;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import app.async.ItemAdapter;
import base.BaseApplication;
import dialogs.DialogHelper;
import display.DensityUtils;
import app.map2.MapController;
import objects.ObjHelper;
import app.res.DimenIds;
import res.AttrIds;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.beacon.scan.CountdownTimer;
import app.beacon.scan.RouteProvider;
import app.beacons.SessionManager;
import status.StatusBarController;
import app.errors.ClientObjTextHelper;
import app.bitmap.ResourceCache;
import app.bitmap.ThemeResources;

import pl.cysavo.map.GoogleMapFragment;
import pl.cysavo.map.data.PointListShape;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.fragments.ObjRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.views.EstimatedCostView;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.RentParamsView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.RentedVehicleListView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.BTMenuItemData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.StreetViewPreview;
import pl.cysavo.tools.network.NetworkHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.cysavo.tools.ui.SlidingUpPanel;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;

public class MainActivity extends NavigationDrawerActivity implements View.OnClickListener, MapController.MapEventListener, CountdownTimer.TickListener,
        NetworkHelper.OnlineStateListener, FinishRentView.Listener, SelectedObjView.OnSelectedObjActionListener, ObjTypeSelectionView.ObjTypeSelectionChangedListener,
        RentedRoomOfficeView.RentedRoomActionListener, ReservedBaseObjView.ActionListener, SelectedOrderView.OnOrderActionListener {
    private ViewGroup objListContainer;
    private ViewGroup objContainer;
    private TextView emptyStateText;
    private ObjRecyclerFragment objRecyclerFragment;
    private RentedVehicleListView rentedVehicleList;
    private Snackbar infoSnackbar;
    EstimatedCostView estimatedCostView;
    private MenuItem objMenuItem;
    private View panelView;
    private View bottomBarView;
    PointListShape dataLayer;
    private ArrayList<BTCarControlServiceData> beaconList;
    private FrameLayout mapFrame;
    private SlidingUpPanel slidingPanel;
    private GoogleMapFragment mapFragment;
    private Snackbar btClientSnackbar;
    private ProgressLayout progressLayout;
    private Snackbar btScanFailedSnackbar;
    private FrameLayout bottomContainer;
    private ViewGroup actionContainer;
    private ViewGroup bottomBar;
    private ViewGroup contentContainer;
    private ViewMode currentMode = ViewMode.Obj;
    private boolean hasPendingRefresh = false;
    private RouteProvider routeProvider = null;
    private SelectedObjView selectedObjView = null;
    private SelectedOrderView selectedOrderView = null;
    private RentedRoomOfficeView rentedRoomView = null;
    private ReservedBaseObjView reservedObjView = null;
    private StreetViewPreview streetViewPreview = null;
    ObjTypeSelectionView objTypeSelectionView = null;
    private LinearLayout bottomButtonsLayout = null;
    private RentParamsView rentParamsView = null;
    private FinishRentView finishRentView = null;
    private ViewGroup bottomButtons = null;
    private FabSpeedDial speedDialFab = null;
    private FloatingActionButton locateFab = null;
    private FloatingActionButton addFab = null;
    private FloatingActionButton locateFab2 = null;
    private ViewGroup selectAllTypesContainer = null;
    private View bottomPanel = null;
    private MaterialButton actionButton = null;
    private ProgressBar loadingBar = null;
    private TextView infoText = null;
    private HashSet<Integer> autoStartedShipmentIds = new HashSet<>();
    private boolean clientConfirmed = false;
    private boolean scanFailedConfirmed = false;
    private androidx.appcompat.app.c_2 dialog = null;
    private boolean forceObjUpdate = false;
    private ObjFiltering objFiltering = new ObjFiltering();
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
    private boolean objControlFabEnabled = true;

    enum ViewMode {
        Obj,
        Order
    }

    @Override
    protected void setupContent2(Bundle savedInstanceState) {
        // Devices without Bluetooth LE only get a warning toast, and the rest of the setup still
        // runs.
        if (!getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            Log.w("Toast", "BLE Not Supported");
            Toast.makeText(this, "BLE Not Supported", Toast.LENGTH_SHORT).show();
        }

        slidingPanel = (SlidingUpPanel) findViewById(ViewIds.SlidingPanel1);
        slidingPanel.setCollapsedHeight((int) getResources().getDimension(DimenIds.CollapsedSlidingPanelHeight));

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
        // Top margin = screen height − status bar − action bar size. For example, 1920 − 63 − 147
        // = 1710 px on a 1920 px tall screen.
        layoutParams.topMargin =
                    DensityUtils.getScreenSize(this).second
                    - DensityUtils.getStatusBarHeight(this)
                    - ThemeResources.getThemeDimensionPixelSize(this, AttrIds.actionBarSize);
        slidingPanel.setLayoutParams(layoutParams);
        slidingPanel.setPanelSlideListener(new SlidingUpPanel.PanelSlideListener() {
            @Override
            public void onPanelHidden() {
                streetViewPreview.setVisibility(View.GONE);
                locateFab.setVisibility(View.GONE);
                addFab.setVisibility(View.GONE);
                locateFab2.setVisibility(View.GONE);
                // Hidden and expanded states pass false here. Only onPanelCollapsed passes true.
                updateOpenState(rentData, false);
            }

            @Override
            public void onPanelExpanded() {
                toolbar.setNavigationIcon(getPrimaryIconRes());

                if (!isPlacesCardVisible()) {
                    animateDrawerToggle(true);
                }

                updateMode(currentMode, rentData);
                updateOpenState(rentData, false);
                streetViewPreview.setVisibility(View.GONE);
                locateFab.setVisibility(View.GONE);
                addFab.setVisibility(View.GONE);
                // The panel background swaps between bottom-rounded (expanded) and top-rounded
                // (collapsed) shapes.
                actionContainer.setBackground(ResourceCache.getDrawable2(MainActivity.this, DrawableIds.RoundedBottomRectWhite));
                locateFab2.setVisibility(View.GONE);
            }

            @Override
            public void onPanelCollapsed() {
                toolbar.setNavigationIcon(getNavigationIconResId());

                if (!isPlacesCardVisible()) {
                    animateDrawerToggle(false);
                }

                updateMode(currentMode, rentData);
                updateOpenState(rentData, true);
                updateStreetView(selectedObj);

                Location lastLocation = getLastLocation();
                if (lastLocation != null) {
                    // The advertising flag picks which of the two FABs is visible. Both start
                    // showRoute(), and both stay hidden while no last location is known.
                    locateFab.setVisibility(BaseApplication.getInstance2().showsAdvertising() ? View.GONE : View.VISIBLE);
                    addFab.setVisibility(BaseApplication.getInstance2().showsAdvertising() ? View.VISIBLE : View.GONE);
                } else {
                    locateFab.setVisibility(View.GONE);
                    addFab.setVisibility(View.GONE);
                }

                actionContainer.setBackground(ResourceCache.getDrawable2(MainActivity.this, DrawableIds.RoundedTopRectWhite));
                // locateFab2 comes back here after hiding itself in its own click handler.
                locateFab2.setVisibility(View.VISIBLE);
                updateBottomMargins();
            }

            @Override
            public void onPanelAnchored() {

            }
        });
        slidingPanel.snapToCollapsed();

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        mapFrame = (FrameLayout) findViewById(ViewIds.MapFrame);
        // Collapses the panel again after the map frame's first layout pass, when measured sizes
        // exist. The listener then removes itself, so later layouts do not force the panel shut.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                slidingPanel.snapToCollapsed();
                mapFrame.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        };
        // Kept in the globalLayoutListener field so the anonymous listener can reference itself
        // for removal.
        mapFrame.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        progressLayout = (ProgressLayout) findViewById(ViewIds.ProgressLayout);
        bottomContainer = (FrameLayout) findViewById(ViewIds.BottomContainer);
        actionContainer = (ViewGroup) findViewById(ViewIds.ActionContainer);
        bottomBar = (ViewGroup) findViewById(ViewIds.BottomBar);
        // This listener stays registered and runs on every layout pass, so the collapsed panel
        // height follows the bottom bar's measured height.
        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int bottomBarHeight = bottomBar.getMeasuredHeight();

                // A height of 0 means the bar has not been measured or takes no space. The
                // dimension resource is used instead, with the taller rent variant whenever at
                // least one rent exists.
                if (bottomBarHeight == 0) {
                    bottomBarHeight = (int) (MainActivity.this.getResources().getDimension(getRentController().getRents() != null && getRentController().getRents().size() > 0 ? DimenIds.CollapsedSlidingPanelForRentHeight : DimenIds.CollapsedSlidingPanelHeight));
                }

                setCollapsedPanelHeight(bottomBarHeight);
            }
        });

        contentContainer = (ViewGroup) findViewById(ViewIds.ContentContainer);
        objListContainer = (ViewGroup) findViewById(ViewIds.ObjListContainer);
        // The list container and the empty-state text share the same allowsOffline(rentData ==
        // null) rule.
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
                // Checks all four sharing types at once.
                objTypeSelectionView.checkTypes(new ArrayList<ObjSharingType>() {{
                    add(ObjSharingType.CarSharing);
                    add(ObjSharingType.Hotel);
                    add(ObjSharingType.Office);
                    add(ObjSharingType.Base);
                }});
            }
        });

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
                // Hides itself before opening the map panel. onPanelCollapsed shows it again.
                locateFab2.setVisibility(View.GONE);
                mapFragment.showPanel();
            }
        });

        speedDialFab = (FabSpeedDial) findViewById(ViewIds.BtnControl);
        speedDialFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the first beacon's object when the beacon list has entries, otherwise on
                // the selected object.
                onObjControlFabClicked(beaconList != null && beaconList.size() > 0 ? SessionManager.getInstance().getObj(beaconList.get(0).ObjId) : selectedObj, rentData, null);
            }
        });
        speedDialFab.setMenuListener(new SimpleMenuListenerAdapter() {

            // Maps each menu entry built in onPrepareMenu to its data, so a selection can be
            // traced back to its object and command.
            private HashMap<MenuItem, BTMenuItemData> menuItems = new HashMap<>();

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Acts on the chosen entry together with its NFC command, then drops the
                // selection.
                onObjControlFabClicked(menuItems.get(menuItem).ObjData, rentData, menuItems.get(menuItem).NfcCommand);
                clearSelectedObj();
                return false;
            }

            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // Returning false keeps the speed-dial menu closed, and returning true opens it.
                // No menu is built while objControlFabEnabled is false, or when there is neither
                // an IOT selection nor a beacon list.
                if (objControlFabEnabled && (selectedObj.isIOT() || beaconList != null)) {
                    HashMap<Integer, ClientObjDataExtended> objIdMap = new HashMap<>();
                    for (ClientObjDataExtended obj : SessionManager.getInstance().getObjs()) {
                        objIdMap.put(obj.ObjId, obj);
                    }
                    ArrayList<BTMenuItemData> menuItemData = beaconList != null ? BTMenuItemData.GetMenuItemData(MainActivity.this, beaconList, objIdMap) : new ArrayList<BTMenuItemData>();

                    // With exactly one candidate object, the action runs directly instead of
                    // showing a one-item menu.
                    if (menuItemData.size() == 1) {
                        onObjControlFabClicked(menuItemData.get(0).ObjData, rentData, null);
                        return false;
                    }
                    // With no beacon entries, the selected object is used when it is IOT or
                    // supported. Otherwise an empty menu is still opened below.
                    if (menuItemData.size() == 0) {
                        if (selectedObj.isIOT() || ObjHelper.isSupported(selectedObj)) {
                            onObjControlFabClicked(selectedObj, rentData, null);
                            return false;
                        }
                    }

                    // Both the map and the menu are cleared before refilling, so entries from an
                    // earlier opening cannot be looked up.
                    menuItems.clear();
                    navigationMenu.clearAll();

                    // The selected object's entry goes to the end of the menu
                    Collections.sort(menuItemData, new Comparator<BTMenuItemData>() {
                        @Override
                        public int compare(BTMenuItemData o1, BTMenuItemData o2) {
                            if (o1.ObjData.getObjId() == selectedObj.getObjId()) {
                                return 1;
                            }
                            if (o2.ObjData.getObjId() == selectedObj.getObjId()) {
                                return -1;
                            }
                            // All other entries are ordered alphabetically by their text.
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
                    // Both location FABs are hidden while the menu is open.
                    locateFab.setVisibility(View.GONE);
                    addFab.setVisibility(View.GONE);

                    showOrderFab();
                    return true;
                }

                return false;
            }

            @Override
            public void onMenuClosed() {
                super.onMenuClosed();
                clearSelectedObj();
                // Closing the menu clears the selection and re-runs location handling with the
                // last known location.
                onLocationChanged(getLastLocation());
            }
        });

        bottomPanel = findViewById(ViewIds.BottomPanel);
        bottomPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedDialFab.h();
            }
        });

        selectedObjView = (SelectedObjView) findViewById(ViewIds.SelectedObjView);
        selectedObjView.setOnSelectedObjActionListener(this);

        selectedOrderView = (SelectedOrderView) findViewById(ViewIds.SelectedOrderView);
        selectedOrderView.setOnActionListener(this);

        objContainer = (ViewGroup) findViewById(ViewIds.ObjContainer);

        objRecyclerFragment = (ObjRecyclerFragment) getSupportFragmentManager().findFragmentById(ViewIds.ObjsRecyclerFragment);
        objRecyclerFragment.setScrollEnabled(false);
        objRecyclerFragment.setSelectionListener(new ItemAdapter.ItemListener<ClientObjDataExtended>() {
            @Override
            public void onSelectionChanged(ItemAdapter.ItemViewHolder<ClientObjDataExtended> vh, ClientObjDataExtended item, ClientObjDataExtended previousItem) {
                // Switches to object mode before selecting, then collapses the panel so the map is
                // visible.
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

        rentedVehicleList = (RentedVehicleListView) findViewById(ViewIds.RentedVehicleListView);
        rentedVehicleList.setOnRentSelectedListener(new RentedVehicleListView.RentSelectedListener() {
            @Override
            public void onRentSelected(RentData rentData) {
                // Same sequence as a list selection, but it passes the chosen rent and false where
                // list selection passes true.
                setMode(ViewMode.Obj);
                selectObj(SessionManager.getInstance().getObj(rentData.ObjId), rentData, false, true, true);
                slidingPanel.snapToCollapsed();
            }
        });

        streetViewPreview = (StreetViewPreview) findViewById(ViewIds.StreetViewPreview);
        loadingBar = (ProgressBar) findViewById(ViewIds.BottomButtonsLoading);
        infoText = (TextView) findViewById(ViewIds.InfoText);

        panelView = findViewById(ViewIds.PanelView);
        // INVISIBLE rather than GONE keeps these views' layout space, so surrounding views do not
        // shift when map details are off.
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
        // The dialog's object name is read when the action is clicked, not when the snackbar is
        // built, so it reflects the selection at that moment.
        btClientSnackbar.setAction(StringIds.SnackbarDetails, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(MainActivity.this,
                        getString(StringIds.BtClientDialogMessage, ClientObjTextHelper.getObjName(MainActivity.this, selectedObj, 1, true, false)),
                        getString(StringIds.DialogTitle), new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Only the confirm path sets this flag. Cancel leaves it unchanged.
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
        btScanFailedSnackbar.setAction(StringIds.SnackbarDetails, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(MainActivity.this,
                        getString(StringIds.BtScanFailedDialogMessage, ClientObjTextHelper.getObjName(MainActivity.this, selectedObj, 1, true, false)),
                        getString(StringIds.DialogTitle), new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Only the confirm path sets this flag. Cancel leaves it unchanged.
                        scanFailedConfirmed = true;
                        logger.info("BTScanFailed confirm button clicked");
                    }

                    @Override
                    public void onCancel() {}
                });
            }
        });
    }

    @Override
    public void onObjsLoaded(ArrayList<ClientObjDataExtended> objs) {
        // The base class handles the new list first, then this class reconciles its own selection
        // against it.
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
        // selectedObj becomes null when the previously selected object is no longer in the list.
        selectedObj = found;
        updateRentViews(found, rentData, getRentController().getRents(), false);
        updateMapObjects(selectedObj, rentData, objs, objFiltering, false);
        ClientObjData selected = selectedObj;
        // An unavailable selection that the user has not rented is replaced. The first rent's
        // object is preferred, and otherwise the nearest object is chosen. The isLoaded() check
        // keeps this from acting before rents are known.
        if (selected != null && !selected.isAvailable() && getRentController().isLoaded() && getRentController().findRentByObjId(selectedObj.ObjId) == null) {
            if (getRentController().getRents().size() > 0) {
                selectObj(SessionManager.getInstance().getObj(getRentController().getRents().get(0).ObjId), getRentController().getRents().get(0), false, true, true);
            } else {
                selectNearestObj(objs, getLastLatLng(), true);
            }
        }
        updateMenuVisibility(optionsMenu, objs, getRentController().getRents());
        updateObjTypes();
    }

    @Override
    protected void onOfflineChanged(boolean offline) {
        super.onOfflineChanged(offline);
        // Going offline hides the whole object menu group. Coming back online recomputes each
        // item's visibility instead.
        if (offline) {
            Menu menu = optionsMenu;
            if (menu != null) {
                menu.setGroupVisible(ViewIds.ObjMenuGroup, false);
            }
        } else {
            Menu menu = optionsMenu;
            if (menu != null) {
                updateMenuVisibility(menu, SessionManager.getInstance().getObjs(), getRentController().getRents());
                // The service-order item shows only when service orders are allowed, a logged user
                // who is not a serviceman exists, and the activity is in object mode.
                optionsMenu.findItem(ViewIds.ServiceOrderMenuItem)
                        .setVisible(BaseApplication.getInstance2().allowsServiceOrders() && getLoggedUser() != null && !getLoggedUser().IsSelneRiaServiceman && currentMode == ViewMode.Obj);
            }
            // Rents are refreshed and the rent controller unsuspended only when the connection
            // returns.
            getRentController().refresh();
            getRentController().setSuspended(false);
        }
    }

    @Override
    protected void onConnectionStateChanged(Integer errorCode) {
        StatusBarController controller = statusBarController;
        if (controller != null && controller.isActive()) {
            statusBarController.setIdle(errorCode == null);
        }
    }
}
