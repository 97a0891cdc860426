package pl.cysavo.pda.android.alttaxishared.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.data.kml.KmlLayer;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import app.clientlist.IconArrayAdapter;
import app.api.SelneRiaEngine;
import base.BaseApplication;
import app.bitmap2.BitmapUtils;
import callbacks.ResultCallback;
import callbacks.ResultCallback2;
import dialogs.DialogHelper;
import app.fragments.ObjStateFragment;
import app.errors.ClientObjTextHelper;
import app.errors.ErrorHelper;
import app.errors.NotificationHelper;
import app.res.DimenIds;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.StringIds;
import res.StyleIds;
import app.res.ViewIds;
import app.map2.MapController;
import org.joda.time.Minutes;
import tasks.PhotoLoader;
import pl.cysavo.map.data.PointListShape;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.EstimatedCostTarget;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.PhotoData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper;
import pl.cysavo.pda.android.alttaxishared.views.BaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.RentedVehicleListView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.network.NetworkHelper;
import pl.cysavo.tools.ui.SlidingUpPanel;
import pl.garbevio.m.comboclientmobile.model.ClientMapPoint;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;
import pl.garbevio.m.comboclientmobile.model.Pair;
import app.rental.ui2.BaseController;
import app.bitmap.ResourceCache;
import app.beacons.SessionManager;
import app.async2.DelayedRunner;
import app.async.BaseDialogFragment;
import app.beacon.scan.CountdownTimer;
import app.beacon.scan.RouteProvider;

public class MainActivity extends NavigationDrawerActivity
		implements View.OnClickListener, MapController.MapEventListener, CountdownTimer.TickListener, NetworkHelper.OnlineStateListener,
		FinishRentView.Listener, SelectedObjView.OnSelectedObjActionListener, ObjTypeSelectionView.ObjTypeSelectionChangedListener,
		RentedRoomOfficeView.RentedRoomActionListener, ReservedBaseObjView.ActionListener, SelectedOrderView.OnOrderActionListener {

	private HashMap<ObjSharingType, BaseObjView> sharingTypeViews;
	private BaseObjView currentSharingView;
	private RentedVehicleListView rentedVehicleList;

	private RentDataList rentDataList;

    PointListShape dataLayer;
	private PointListShape pendingMapPoint;
	private EstimatedCostTarget costTargetFrom;
	private EstimatedCostTarget costTargetTo;

	private SlidingUpPanel slidingPanel;
	private CountdownTimer bottomPanelController;
	private Snackbar snackbar2;
	private ViewGroup actionContainer;
	private Snackbar emptySnackbar;

	private ViewGroup objContainer;

	private boolean isLoading = false;
	private boolean hasPendingRefresh = false;

	private RouteProvider activeDialog = null;

	private ReservedBaseObjView reservedObjView = null;

	private it.sephiroth.android.library.tooltip.e_2.f_2 tooltip = null;

	ObjTypeSelectionView objTypeSelectionView = null;

	private FabSpeedDial speedDialFab = null;

    private FloatingActionButton locateFab2 = null;

    private HashSet<Integer> selectedObjIds = new HashSet<>();

	private HashSet<Integer> autoStartedShipmentIds = new HashSet<>();

	private ArrayList<Integer> pendingObjIds2 = new ArrayList<>();

	private Pair<ParkingData, KmlLayer> parkingLayerPair = null;
	private AlertDialog dialog = null;

	private AlertDialog confirmDialog = null;

	private HashSet<Integer> dismissedReservationIds = new HashSet<>();

	OrderFiltering orderFilter = new OrderFiltering();
	private ObjFiltering objFiltering = new ObjFiltering();
	private float lastZoom = -1;
	private boolean objControlFabEnabled = true;

    private void addSharingView(final ClientObjDataExtended obj) {
        if (sharingTypeViews == null) {
            sharingTypeViews = new HashMap<>();
        }
        // One detail view is cached per sharing type and reused. A null from the factory is not
        // cached, so creation is tried again next time.
        currentSharingView = sharingTypeViews.get(ObjSharingType.fromInteger(obj.ObjSharingType_2));
        if (currentSharingView == null) {
            BaseApplication app = BaseApplication.getInstance2();
            currentSharingView = app.createObjDetailView(this, obj);
            if (currentSharingView != null) {
                sharingTypeViews.put(ObjSharingType.fromInteger(obj.ObjSharingType_2), currentSharingView);
            }
        }
        if (currentSharingView != null) {
            currentSharingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the overlay itself dismisses it.
                    removeOverlayView();
                }
            });
            getProgressLayout().addView(currentSharingView);
            // Casting to FrameLayout.LayoutParams requires the progress layout to give its
            // children FrameLayout parameters.
            FrameLayout.LayoutParams params_1 = (FrameLayout.LayoutParams) currentSharingView.getLayoutParams();
            int margin = getResources().getDimensionPixelSize(DimenIds.sharingViewMargin);
            params_1.rightMargin = margin; params_1.leftMargin = margin; params_1.topMargin = margin; params_1.width = ViewGroup.LayoutParams.MATCH_PARENT; params_1.height = ViewGroup.LayoutParams.MATCH_PARENT;

            params_1.gravity = Gravity.CENTER_HORIZONTAL;
            currentSharingView.setLayoutParams(params_1);
            currentSharingView.setData(obj, getCompany(obj.CompanyId));
            currentSharingView.setListener(new BaseObjView.ObjViewListener() {});
        }
    }

    private void openRentDialog(final ClientObjDataExtended obj, final RentData rent) {
		NotificationHelper.updateRentNotification(this, obj, rent, false, true, true, objControlFabEnabled, true);

        getRentController().closeObj(obj, rent, true, false,true, buildObjInfoText(obj), 503,
                new BaseController.SuccessCallback<Void>() {
                    @Override
                    public void onSuccess(Void null_1) {
                        NotificationHelper.updateRentNotification(MainActivity.this, obj, rent, true, null, false, objControlFabEnabled, true);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Tri-state: null when the object is neither open nor closed, otherwise
                        // whether it is closed.
                        NotificationHelper.updateRentNotification(MainActivity.this, obj, rent, !getRentController().isObjOpen(obj.ObjId) && !getRentController().isObjClosed(obj.ObjId) ? null : Boolean.valueOf(getRentController().isObjClosed(obj.ObjId)), null, false, objControlFabEnabled, true, getString(StringIds.closeObjFailed));
                    }
                });
    }

	private void showRentWarning(RentData rent, int errorCode) {
		if (errorCode == -124) {
			logger.warn("Another reservation in progress during rent (" + rent.ShipmentId + ")");
		}
		else if (errorCode == -30) {
			logger.warn("Credit card not active during rent (" + rent.ShipmentId + ")");
		}

		// Added once per warning, so duplicates are expected; startDueRents clears them all on
		// success.
		pendingObjIds2.add(rent.ShipmentId);

		// The snackbar is built once and reused. Its text comes from the first error code and does
		// not change for later warnings while it exists.
		if (emptySnackbar == null) {
			emptySnackbar = Snackbar.make(getLoadingParent(), ErrorHelper.getErrorTextId(errorCode), Snackbar.LENGTH_INDEFINITE).setAction(StringIds.contactSupport, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseApplication.getInstance2().sendFeedback(MainActivity.this, SelneRiaEngine.getUserData().CompanyName, SessionManager.getInstance().getUserData().UserName);
				}
			});

			TextView textView = emptySnackbar.getView().findViewById(ViewIds.snackbarText);
			if (textView != null) {
				// Lets longer error texts show up to 5 lines.
				textView.setMaxLines(5);
			}
		}

		if (!emptySnackbar.isShown()) {
			emptySnackbar.show();
		}
	}

    final void showQuestionnaireDialog(final int headerTextId, final ObjStateQuestionList questions, final ResultCallback2<ObjStateQuestion> callback) {
        if (questions == null) {
            // A null list shows a toast and never calls the callback. An empty list still opens a
            // dialog with only Cancel.
            Toast.makeText(this, StringIds.noQuestions, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<IconArrayAdapter.IconItem> spinnerItemList = new ArrayList<>();
        for (ObjStateQuestion q : questions) {
            // A null or empty Base64 string gives an item with no icon.
            spinnerItemList.add(new IconArrayAdapter.IconItem(q.PhotoBase64String == null || q.PhotoBase64String.isEmpty() ? null : BitmapUtils.decodeBase64(q.PhotoBase64String), q.FirstLine, q));
        }
        IconArrayAdapter myAdapter = new IconArrayAdapter(this,
                android.R.layout.select_dialog_item, spinnerItemList);
        new AlertDialog.Builder(this)
                .setTitle(headerTextId)
                .setAdapter(myAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int index) {
                        // The adapter was filled in the same order as questions, so the index maps
                        // straight back.
                        callback.onSuccess(questions.get(index));
                    }
                }).setCancelable(true)
                .setNegativeButton(StringIds.cancel, null)
                .show();
    }

    final void collectConditionState(final ObjStateQuestion q, final ConditionState conditionState, final ResultCallback2<ObjStateData> callback) {
        final ObjStateData objStateData = new ObjStateData();
        // Without a prior state, a fresh one for the question type is returned at once, with no
        // photo loading.
        if (conditionState == null) {
            final ConditionState conditionState_1 = new ConditionState(q.Type);
            objStateData.setConditionState(q.Type, conditionState_1);
            callback.onSuccess(objStateData);
        } else {
            objStateData.setConditionState(q.Type, conditionState);
            if (conditionState.PhotoPaths != null && conditionState.PhotoPaths.size() > 0) {
                new PhotoLoader(new PhotoLoader.Callback() {
                    @Override
                    public void onStarted() {
                        showProgress3();
                    }

                    @Override
                    public void onLoaded(ArrayList<PhotoData> list) {
                        // Once the activity is finishing, the callback is never invoked.
                        if (isFinishing()) {
                            return;
                        }
                        // Photos is replaced rather than appended to, in the order the loader
                        // returns them.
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

    private void showEndRentDialog() {
        // Closing the expiry prompt and clearing the field lets showReservationExpiring prompt
        // again later, since it returns early while confirmDialog is set.
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
        // Only one refresh prompt at a time. Both buttons clear the field so a later call can show
        // it again.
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


    private void drawNavigationRoute(final LatLng latLng, final ClientObjDataExtended obj) {
        // The old walking route is removed before the new one is requested. With no current
        // location, or no valid object position, nothing is drawn in its place.
        if (dataLayer != null) {
            mapHelper.removeMapItem(dataLayer, true);
        }
        dataLayer = null;

        if (latLng != null && obj.hasValidPosition()) {
            final LatLng position = obj.getPosition();
            class RouteCallback implements ResultCallback<ClientMapPointNavigationRouteExtended> {

                @Override
                public void onStarted() {
                }

                @Override
                public void onError(int errorCode) {
                    Toast.makeText(MainActivity.this, errorCode, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ClientMapPointNavigationRouteExtended route) {
                    if (isFinishing() || mapHelper == null || route == null) {
                        return;
                    }
                    // Reference comparison: the route is drawn only if its data is this very obj
                    // instance, so a late reply for another request is dropped.
                    if (obj != route.data) return;
                    if (dataLayer != null) {
                        mapHelper.removeMapItem(dataLayer, false);
                    }
                    if (route.Route != null && route.Route.size() > 0) {
                        ArrayList<LatLng> latLngPoints = new ArrayList<>();
                        for (ClientMapPoint pt : route.Route) {
                            // Route points hold integer microdegrees, Y as latitude and X as
                            // longitude; for example Y = 52229676 gives 52.229676.
                            latLngPoints.add(new LatLng(pt.Y / 1e6, pt.X / 1e6));
                        }
                        dataLayer = new PointListShape(latLngPoints, false, Color.WHITE, ResourceCache.getColor2(MainActivity.this, ColorIds.walkingRoute), true, false);
                        mapHelper.addMapItem(dataLayer, !mapHelper.isRedrawPaused());

                        // przygotuj listę i punkty do dopasowania mapy
                        ArrayList<LatLng> latLngList = new ArrayList<>(latLngPoints);
                        // The start and object positions are added so the fitted view covers both
                        // ends even if the route stops short of them.
                        latLngList.add(latLng);
                        latLngList.add(position);

                        // zaznacz na mapie drogę
                        showPath(latLngList);
                    }
                }
            }
            activeDialog.getRoute(ClientMapPointNavigationRouteExtended.NavServerType.GOOGLE, new ClientMapPoint(latLng), new ClientMapPoint(position), ClientMapPointNavigationRouteExtended.TravelMode.walking, selectedObj, 10.0, new RouteCallback());
        }
    }

    private void showObjTooltip(ClientObjDataExtended obj) {
        // Built once and reused; each call changes only the text.
        if (tooltip == null) {
            tooltip = it.sephiroth.android.library.tooltip.e_2.a(this,
                    new it.sephiroth.android.library.tooltip.e_2.b_2(101)
                            .a(speedDialFab, it.sephiroth.android.library.tooltip.e_2.e_3.TOP)
                            .c(new it.sephiroth.android.library.tooltip.e_2.d_2()
                                    .d(true, false)
                                    .e(true, false), 10000)
                            .h(true)
                            .j(false)
                            .k(StyleIds.tooltipStyle)
                            .d(it.sephiroth.android.library.tooltip.e_2.a_2.e)
                            .b());
        }

        tooltip.a(getString(StringIds.objTooltip, ClientObjTextHelper.getClientObjLabel(this, obj, 1, true, false)));
        tooltip.show();
    }
	private void drawRouteLine(final ClientMapPointNavigationRouteExtended route) {
		if (mapHelper == null) {
			return;
		}

		// The previous estimated route and its markers are removed before new ones are made.
		if (pendingMapPoint != null) {
			mapHelper.removeMapItem(pendingMapPoint, !mapHelper.isRedrawPaused());
		}
		if (costTargetFrom != null) {
			mapHelper.removeMapItem(costTargetFrom, !mapHelper.isRedrawPaused());
		}
		if (costTargetTo != null) {
			mapHelper.removeMapItem(costTargetTo, !mapHelper.isRedrawPaused());
		}

		ArrayList<LatLng> latLngList = new ArrayList<>();
		for (ClientMapPoint pt : route.Route) {
			latLngList.add(new LatLng(pt.Y / 1e6, pt.X / 1e6));
		}

		pendingMapPoint = new PointListShape(latLngList, false, Color.WHITE, ResourceCache.getColor2(this, ColorIds.estimatedRoute), false, false);

		// route.Route must hold at least one point, or get(0) throws. With a single point, the
		// start and end markers share one position.
		costTargetFrom = new EstimatedCostTarget(latLngList.get(0), DrawableIds.routeStart, 0.5F, 0.5F);
		costTargetTo = new EstimatedCostTarget(latLngList.get(latLngList.size() - 1), DrawableIds.routeEnd);

		// zaznacz na mapie drogę
		showRouteMarkers(pendingMapPoint, costTargetFrom, costTargetTo);
	}

	private void startDueRents(RentDataList rents) {
        if (rents == null) {
            return;
        }
        for (final RentData rent : rents) {
            // selectedObjIds stops a second start of the same shipment while one is in flight. The
            // id is released 10 s after either outcome, so calls within that window skip the rent.
            if (rent.shouldBeStartedNow() && !selectedObjIds.contains(rent.ShipmentId)) {
                selectedObjIds.add(rent.ShipmentId);

                // The flag is true when this shipment was already tried earlier in this activity.
                getRentController().startReservationFromRent(rent, autoStartedShipmentIds.contains(rent.ShipmentId), new BaseController.ErrorAwareCallback<RentData>() {
                    @Override
                    public void onError(int errorCode) {
                        // Only these two codes raise the warning snackbar. The messages logged in
                        // showRentWarning name them as another reservation in progress and an
                        // inactive card.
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
                        // removeAll drops every copy of the id. showRentWarning appends one copy
                        // per warning, so remove(Object), which takes only one, could leave stale
                        // copies.
                        pendingObjIds2.removeAll(Arrays.asList(new Integer[]{data.ShipmentId}));
                        // The warning snackbar closes only when no shipment with a warning is
                        // still waiting to start.
                        if (emptySnackbar != null && pendingObjIds2.size() == 0) {
                            emptySnackbar.dismiss();
                            emptySnackbar = null;
                        }

                        DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                            @Override
                            public void delayedMethodToCall() {
                                selectedObjIds.remove(rent.ShipmentId);
                            }
                        }, 10000);

                        // Refreshed without the user prompt; showEndRentDialog passes true
                        // instead.
                        getRentController().refreshRents(false);
                    }
                });

                // Marked after the first attempt and never cleared here, so every later attempt
                // passes true.
                if (!autoStartedShipmentIds.contains(rent.ShipmentId)) {
                    autoStartedShipmentIds.add(rent.ShipmentId);
                }
            }
        }
    }

	private void showRouteMarkers(PointListShape pointListShape, EstimatedCostTarget costTargetFrom, EstimatedCostTarget costTargetTo) {
		if (costTargetFrom != null) {
			mapHelper.addMapItem(costTargetFrom, !mapHelper.isRedrawPaused());
		}
		if (costTargetTo != null) {
			mapHelper.addMapItem(costTargetTo, !mapHelper.isRedrawPaused());
		}
		// The camera is fitted only to the route points, not to the markers.
		if (pointListShape != null) {
			mapHelper.addMapItem(pointListShape, !mapHelper.isRedrawPaused());

			// przygotuj listę i punkty do dopasowania mapy
			ArrayList<LatLng> latLngList = new ArrayList<>(pointListShape.getPoints());

			mapHelper.fitBounds(latLngList, null);
		}
	}

	private void initDataPresenter() {
		if (bottomPanelController == null) {
			// Created only once; a later call keeps the running timer.
			bottomPanelController = CountdownTimer.startNew(BaseApplication.getInstance2().getRequestTimeoutMs(), this);
		}
	}

	private void selectObject(ClientObjDataExtended obj, boolean animateCamera) {
		// Other objects of the same sharing type are hidden and the selected one stays. Each
		// removal skips redrawing, so the single redraw below covers them all.
		for (ClientObjDataExtended clientObj : SessionManager.getInstance().getObjs()) {
			if (clientObj != obj && clientObj.ObjSharingType_2 == obj.ObjSharingType_2) {
				mapHelper.removeMapItem(clientObj, false);
			}
		}

		mapHelper.redraw();

		// Without camera animation, any existing walking route is removed and none is drawn.
		if (animateCamera) {
			drawNavigationRoute(getLatLng(), obj);
		} else if (dataLayer != null) {
			mapHelper.removeMapItem(dataLayer, true);
		}
	}

	private void stopDataPresenter() {
		if (bottomPanelController != null) {
			bottomPanelController.stop();
		}
	}

	private void showParkingKml(ParkingData parking) {
		// Cleared first, so an empty KML leaves no parking layer at all.
		clearParkingLayer();

		if (TextUtils.isEmpty(parking.Kml)) {
			return;
		}

		// The KML text is turned into UTF-8 bytes for the stream-based layer parser.
		byte[] bytes = parking.Kml.getBytes(StandardCharsets.UTF_8);
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

		KmlLayer layer = mapHelper.createKmlLayer(this, stream);
		// parkingLayerPair is set only when a layer was actually created.
		if (layer != null) {
			layer.addLayerToMap();
			parkingLayerPair = new Pair<>(parking, layer);
		}
	}

	private void updateBtData(RentData rentData, ClientObjDataExtended objData) {
        if (btHelper != null) {
            // Coffee machines take their data from the object. Anything else uses the rent's data,
            // or null when there is no rent.
            if (objData != null && objData.isCoffeeMachine()) {
                CoffeeHelper.setBTData(objData, btHelper);
            } else {
                btHelper.setBTData(rentData != null ? rentData.BTData : null, getRentController().getBtDeviceIds(), SelneRiaEngine.isAleL21Device());
            }
        }
    }

	private void showReservationExpiring(final RentData reservedRent, boolean checkLimit) {
		// Returns if a prompt is already open or the user declined for this shipment. Declined ids
		// stay for the activity's lifetime.
		if (confirmDialog != null || dismissedReservationIds.contains(reservedRent.ShipmentId)) {
			return;
		}

		if (checkLimit) {
			Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			// VibrationEffect exists from API 26; older devices use the deprecated vibrate(long).
			// Both vibrate for 500 ms.
			if (Build.VERSION.SDK_INT >= 26) {
				vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
			} else {
				vibrator.vibrate(500);
			}
		}

		// Joda counts whole minutes, truncated: 4 min 59 s shows as 4. The value is negative if
		// the stop time is already past.
		int expireMinutes = Minutes.minutesBetween(reservedRent.CurrentDateTime, reservedRent.ReservationStopDateTime).getMinutes();

		confirmDialog = DialogHelper.showDialogWithTitle(this, getString(StringIds.reservationExpiresIn) + " " + String.format("%d", expireMinutes) + " " + getString(StringIds.minutes) + "\n\n" + getString(StringIds.extendReservationQuestion),
				getString(StringIds.extend), getString(StringIds.cancel),
				SessionManager.getInstance().getObj(reservedRent.ObjId) != null ? SessionManager.getInstance().getObj(reservedRent.ObjId).ObjName : getString(StringIds.unknownObj), new DialogHelper.DialogCallback() {
					@Override
					public void onPositive() {
                        confirmDialog = null;

						getRentController().extendReservation(reservedRent, null);
					}

					@Override
					public void onNegative() {
                        // Cancel suppresses further prompts for this reservation. Extend does not,
                        // so it can be prompted again later.
                        confirmDialog = null;
                        dismissedReservationIds.add(reservedRent.ShipmentId);
					}
				});
    }

	private void adjustSnackbarMargin(boolean showingSessionInfo) {
		positionSnackbar();

		View snackbarView = snackbar2.getView();
		FrameLayout.LayoutParams lp_1 = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();

		final int minimumBottomMargin = 20;
		// 20 px plus the session-info height when it is shown; with a 48 px height the top margin
		// is 68 px.
		lp_1.topMargin = minimumBottomMargin + (showingSessionInfo ? getResources().getDimensionPixelSize(DimenIds.sessionInfoHeight) : 0);
		lp_1.gravity = Gravity.TOP;

		snackbarView.setLayoutParams(lp_1);
	}

	private void requestStopUsage(final RentData rent, final boolean yesIfInitialPhoto) {
        showProgress3();
        // Device ids are sent joined by ';', so ids A and B become "A;B". Null is sent when there
        // are none.
        SelneRiaEngine.getQuestionnaire(rent.ShipmentId, rent.ObjId, getRentController().getBtDeviceIds() != null ? TextUtils.join(";", getRentController().getBtDeviceIds()) : null,
                ObjStateQuestion.QuestionnaireModes.StopUsage, yesIfInitialPhoto, new ResultCallback<ObjStateQuestionList>() {
                    @Override
                    public void onStarted() {
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode) {
                        navigateToStep(errorCode);
                    }

                    @Override
                    public void onSuccess(ObjStateQuestionList list) {
                        final ObjStateFragment fragment = ObjStateFragment.newInstance();
                        fragment.setObjAndQuestions(SessionManager.getInstance().getObj(rent.ObjId), list);
                        fragment.setListener2(new BaseDialogFragment.Listener() {
                            @Override
                            public void onPositive(BaseDialogFragment dialogFragment) {
                                getRentController().confirmStopUsage(SessionManager.getInstance().getObj(rent.ObjId), rent, fragment.getObjStateData(), false, yesIfInitialPhoto, new BaseController.RentCallback() {
                                    @Override
                                    public void onSuccess(RentData rent) {
                                        RentSummaryActivity.start(MainActivity.this, 5, rent, SessionManager.getInstance().getObj(rent.ObjId), SessionManager.getInstance().getObj(rent.MasterObjId), null, null, false, false, true, false);
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        navigateToStep(errorCode);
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
                        // The fragment tag identifies the questionnaire dialog in the fragment
                        // manager.
                        fragment.show(MainActivity.this.getSupportFragmentManager(), "SimpleQuestionnaireDialogFragment");
                    }
                });
    }
}
