package pl.cysavo.pda.android.alttaxishared.activities;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.snackbar.Snackbar;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;

import app.api.SelneRiaEngine;
import base.BaseApplication;
import callbacks.ResultCallback;
import dialogs.DialogHelper;
import app.errors.ClientObjTextHelper;
import app.errors.ErrorHelper;
import app.errors.NotificationHelper;
import app.map2.MapController;
import app.rental.ui2.BaseController;
import app.res.ColorIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.beacon.scan.CountdownTimer;
import app.beacon.scan.RouteProvider;
import app.beacons.SessionManager;

import pl.cysavo.map.GoogleMapFragment;
import pl.cysavo.map.data.KmlMapLayer;
import pl.cysavo.map.data.PointListShape;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.EstimatedCostTarget;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ReportProblemResponse;
import pl.cysavo.pda.android.alttaxishared.params.PredictedRentCostParams;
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
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.cysavo.pda.android.shared.services.BTCarControlService;
import pl.cysavo.tools.network.NetworkHelper;
import pl.cysavo.tools.ui.SlidingUpPanel;
import pl.garbevio.m.comboclientmobile.model.ClientMapPoint;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class MainActivity extends NavigationDrawerActivity implements View.OnClickListener, MapController.MapEventListener, CountdownTimer.TickListener,
        NetworkHelper.OnlineStateListener, FinishRentView.Listener, SelectedObjView.OnSelectedObjActionListener, ObjTypeSelectionView.ObjTypeSelectionChangedListener,
        RentedRoomOfficeView.RentedRoomActionListener, ReservedBaseObjView.ActionListener, SelectedOrderView.OnOrderActionListener {

	private PointListShape pendingMapPoint;
	private CountdownTimer bottomPanelController;

	// views
	private GoogleMapFragment mapFragment;
	private ViewGroup objContainer;
	private SelectedObjView selectedObjView = null;
	private SelectedOrderView selectedOrderView = null;
	private RentedRoomOfficeView rentedRoomView = null;
	private ReservedBaseObjView reservedObjView = null;
	private RentBaseView customReservationView;
	private RentedVehicleListView rentedVehicleList;
	private TextView emptyStateText;
	private SlidingUpPanel slidingPanel;
	EstimatedCostView estimatedCostView;

	private androidx.appcompat.app.c_2 dialog = null;

	//selected data
	private Place selectedPlace = null;

	private ObjFiltering objFiltering = new ObjFiltering();

	private int lastAction = 0;

	ObjTypeSelectionView objTypeSelectionView = null;

	private LatLng lastCameraLatLng = null;
	private float lastZoom = -1;

	private boolean objControlFabEnabled = true;

	private RouteProvider routeProvider = null;
	private EstimatedCostTarget costTargetFrom;
	private EstimatedCostTarget costTargetTo;

	private HashSet<Integer> autoStartedShipmentIds = new HashSet<>();
	private ArrayList<KmlMapLayer> areaObjects = new ArrayList<>();
	boolean autoCenter = true;
	private ArrayList<BTCarControlServiceData> beaconList;
	private boolean clientConfirmed = false;
	private Snackbar snackbar2;
	private boolean isLoading2 = false;
	private Snackbar errorSnackbar;
	private it.sephiroth.android.library.tooltip.e_2.f_2 tooltip = null;
	private Snackbar emptySnackbar;

	private void clearMapOverlays() {
		if (estimatedCostView != null) {
			estimatedCostView.setCost(null, false);

			if (this.pendingMapPoint != null) {
				this.mapHelper.showOnMap(this.pendingMapPoint, false);
			}

			if (this.costTargetFrom != null) {
				this.mapHelper.showOnMap(costTargetFrom, false);
			}
			if (this.costTargetTo != null) {
				this.mapHelper.showOnMap(costTargetTo, false);
			}
			this.mapHelper.refresh();
		}
	}

	private void onObjControlFabClicked(final ClientObjDataExtended obj, final RentData rent, final String source) {
		if (objControlFabEnabled)
			onObjControlFabClickedInner(obj, rent, source);
	}

	private void onObjControlFabClickedInner(final ClientObjDataExtended obj, final RentData rent, final String source) {
		if (rent == null) {
			logger.warn("ObjControlFab was clicked but currentRent for obj: " + obj.ObjName + " was null");
			return;
		}

		// When the rent belongs to another object, usage still starts but no RentStartCallback is
		// passed, so start handling runs only for the rented object itself.
		final boolean differentObj = rent.ObjId != obj.ObjId;

		if (!rent.isActiveUsage()) {
			// if usage not started
			if (!NetworkHelper.IsOnline(this) && BaseApplication.getInstance().isOfflineUsageStartAllowed()) {
				getRentController().startUsage(obj, rent, source, true,
						getVehicleShortLabel(obj), differentObj ? null : new RentStartCallback(obj, rent));
			} else {
				getRentController().refreshRent(rent.ShipmentId, new BaseController.SuccessCallback<Void>() {
					@Override
					public void onSuccess(Void ignored) {
						getRentController().startUsage(obj, rent, source, true,
								getVehicleShortLabel(obj), differentObj ? null : new RentStartCallback(obj, rent));
					}

					@Override
					public void onFailure(int errMessId) {
						// A connection error during refresh does not block the start; usage starts
						// with the rent as it stands. Any other error goes to that error's step.
						if (ErrorHelper.isConnectionError(errMessId))
							getRentController().startUsage(obj, rent, source, true,
									getVehicleShortLabel(obj), differentObj ? null : new RentStartCallback(obj, rent));
						else
							navigateToStep(errMessId);
					}
				});
			}
		} else {
			if (getRentController().isRentedObj(obj.ObjId)) {
				if (getRentController().isEngineRunning(obj.ObjId)) {
					getRentController().showUsageNotification(obj, rent, true, getVehicleLabel(obj), null);
				} else {
					if (NetworkHelper.IsOnline(this)) {

						showProgress();

						SelneRiaEngine.sendCurrentParking(rent.ShipmentId, rent.ObjId, getRentController().getCurrentParking(rent),
								RentParkingData.RentParkingModes.StopOver, true, new CurrentParkingCallback(this, obj, rent));
					} else {
						// no internet connection - saving change to storage
						getRentController().saveParkingOffline(obj, rent, true, false, false,
								buildObjInfoText(obj), 503, null);
					}
				}
			} else {
				getRentController().updateObjControl(obj, rent, source, false, getVehicleShortLabel(obj), null);
			}
		}

		// Runs on every path past the null check, including before the asynchronous calls above
		// have finished.
		updateObjControlFab(obj, rent, rent.hasNoBeaconDevices(), false, "onObjControlFabClickedInner");
	}

	private void estimateRentCost(final Place place, final boolean showResults) {
		//gets predicted data
		if (showResults) {
			if (isPolishPlace(place)) {
				showLoading("estimatedCost");
				routeProvider.getRoute(ClientMapPointNavigationRouteExtended.NavServerType.GOOGLE, new ClientMapPoint(selectedObj.getPosition()),
						new ClientMapPoint(place.getLatLng()), selectedObj.isKickScooter() ? ClientMapPointNavigationRouteExtended.TravelMode.bicycling
								: ClientMapPointNavigationRouteExtended.TravelMode.driving, selectedObj, 10, new ResultCallback<ClientMapPointNavigationRouteExtended>() {
							@Override
							public void onSuccess(final ClientMapPointNavigationRouteExtended data) {
								// Compares by reference, so a route finishing after the user
								// picked another object is dropped and only the loading indicator
								// is hidden.
								if (data != null && data.data == selectedObj) {
									// An empty route has nothing to draw or price, so overlays are
									// cleared. This is skipped when the activity is finishing.
									if (data.Route.size() == 0) {
										if (!isFinishing()) {
											hideLoading("estimatedCost");
											clearMapOverlays();
										}
										return;
									}

									if (isOverlayShown()) {
										drawRouteLine(data);

										if (showResults) {
											SelneRiaEngine.getPredictedRentCost(new PredictedRentCostParams(data.getFinalTravelTime(), data.Length.intValue(),
													selectedObj.ObjId), new ResultCallback<RentData>() {
												@Override
												public void onSuccess(final RentData currentPrice) {
													if (estimatedCostView != null) {
														// With a rent on the same object, the rent's own
														// mixed flag decides. With a rent on another object,
														// the delimiter is never shown. With no rent, the
														// application setting for the priced object decides.
														boolean showDelimiter = currentRent != null
																? (currentRent.ObjId == currentPrice.ObjId ? currentRent.isPrivateCorporateMixed() : false)
																: BaseApplication.getInstance().isPrivateCorporateMixed(currentPrice.ObjId);
														estimatedCostView.setCost(currentPrice, !showDelimiter);
														ClientObjData d = SessionManager.getInstance().getObj(currentPrice.ObjId);
														// Warns when the trip distance is longer than the
														// object's range without refuelling. The cost is
														// still shown.
														if (d != null && currentPrice.UserDistanceInKm > d.RangeWithoutRefuel(true)) {
															DialogHelper.showWarning(MainActivity.this, getString(StringIds.rangeExceededMessage, ClientObjTextHelper.getRangeText(MainActivity.this, d, 1, true, false)),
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
													hideLoading("estimatedCost");
												}
											});
										} else hideLoading("estimatedCost");
									} else hideLoading("estimatedCost");
								} else hideLoading("estimatedCost");
							}

							@Override
							public void onError(int errorCode) {
								// errorCode is passed as a string resource id to the Toast.
								Toast.makeText(MainActivity.this, errorCode, Toast.LENGTH_SHORT).show();
								MainActivity.this.hideLoading("estimatedCost");
							}

							@Override
							public void onFinished() {

							}
						});
			} else clearMapOverlays();
		} else {
			// Redraws the stored route points only when all three exist. Nothing is requested from
			// the server on this path.
			if (pendingMapPoint != null && costTargetFrom != null && costTargetTo != null) {
				mapHelper.showOnMap(pendingMapPoint, false);
				mapHelper.setSelected(pendingMapPoint, false);
				mapHelper.showOnMap(costTargetFrom, false);
				mapHelper.setSelected(costTargetFrom, false);
				mapHelper.showOnMap(costTargetTo, false);
				// The last point is selected only while the map is not ready yet.
				mapHelper.setSelected(costTargetTo, !mapHelper.isReady());

				mapHelper.centerOn(pendingMapPoint, null);
			}
		}
	}

	private void startObjUsage(final ClientObjDataExtended obj, final RentData rent) {
		// The notification changes at once, before the server answers, and is redrawn from the
		// outcome below.
		NotificationHelper.showObjControlNotification(this, obj, rent, true, true, true, objControlFabEnabled, true);
		getRentController().updateObjControl(obj, rent, null, true,
				getVehicleShortLabel(obj), new BaseController.SuccessCallback<Void>() {
					@Override
					public void onSuccess(Void ignored) {
						NotificationHelper.showObjControlNotification(MainActivity.this, obj, rent, false, null, false, objControlFabEnabled, true);
					}

					@Override
					public void onFailure(int reasonMsgId) {
						// After a failure the notification shows the opened state only for a
						// rented or opened object. Otherwise it passes null.
						NotificationHelper.showObjControlNotification(MainActivity.this, obj, rent, getRentController().isRentedObj(obj.ObjId)
										|| getRentController().isObjOpened(obj.ObjId) ? getRentController().isObjOpened(obj.ObjId) : null, null,
								false, objControlFabEnabled, true, getString(StringIds.objControlFailed));
					}
				});
	}

	private void handleRentAction(final RentData rent, final boolean skipChecks, final boolean userConfirmed) {
		// An active usage is finished, through the questionnaire when enabled or by a direct stop
		// request. Otherwise the rent is only a reservation and is cancelled.
		if (rent.isActiveUsage()) {
			if (BaseApplication.getInstance().isFinishRentQuestionnaireEnabled(false)) {

				ObjStateQuestionnaireActivity.startActivityWithRentData(MainActivity.this,
						FinishRentActivity.class, 2, rent,
						SessionManager.getInstance().getObj(rent.ObjId),
						SessionManager.getInstance().getObj(rent.MasterObjId),
						true, getRentController().isOfflineMode(), skipChecks, userConfirmed);
			} else {
				requestStopUsage(rent, userConfirmed);
			}
		} else {
			cancelReservation(rent);
		}
	}

	final void confirmFinishRent(final RentData rent, final boolean skipChecks, final boolean userConfirmed) {
		if (BaseApplication.getInstance().isFinishRentConfirmationEnabled()) {
			// The dialog appears only when confirmation is enabled, no stop request is pending for
			// this rent and checks are not skipped.
			if (!getRentController().hasStopRequest(rent) && !skipChecks) {

				DialogHelper.showConfirmation(this, StringIds.finishRentDialogTitle, StringIds.finishRentDialogMessage, new DialogHelper.DialogCallback() {
					@Override
					public void onPositive() {
						handleRentAction(rent, skipChecks, userConfirmed);
					}

					@Override
					public void onNegative() {
						handleRentAction(rent, skipChecks, userConfirmed);
					}
				});
			} else {
				handleRentAction(rent, skipChecks, userConfirmed);
			}
		} else {
			handleRentAction(rent, skipChecks, userConfirmed);
		}
	}

	private void clearMapPoints() {
		// The map is refreshed only when layers were actually removed. The list is emptied either
		// way.
		if (areaObjects.size() > 0) {
			for (KmlMapLayer p : areaObjects) {
				mapHelper.showOnMap(p, false);
			}
			mapHelper.refresh();
		}

		areaObjects.clear();
	}

	final void reportProblem(final ClientObjData obj, final ObjStateData state) {
		showLoading("report_problem_action_name");
		// Coordinates go as integer millionths of a degree, truncated. Latitude 52.2297 becomes
		// 52229700. Without a known location both are null.
		SelneRiaEngine.reportProblem(obj != null ? obj.ObjId : null, getLastLocation() != null ? (int) (getLastLocation().getLatitude() * 1E6) : null, getLastLocation() != null ? (int) (getLastLocation().getLongitude() * 1E6) : null, state, new ResultCallback<ReportProblemResponse>() {

			@Override
			public void onSuccess(ReportProblemResponse data) {
				if (isFinishing()) return;

				Toast.makeText(MainActivity.this, StringIds.problemReported, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int errorCode) {
				navigateToStep(errorCode);
			}

			@Override
			public void onFinished() {
				// Photos are deleted before the finishing check, so they are removed even when the
				// activity is closing.
				deletePhotos(state);

				if (isFinishing()) return;

				hideLoading("report_problem_action_name");
			}
		});
	}

	private void setCameraTarget(LatLng latLng, float zoom) {
		// Repeated requests for the same target and zoom are ignored while the camera is moving
		// there. Once the camera is idle the values reset, so the same target can be requested
		// again.
		if (lastCameraLatLng == null || !latLng.equals(lastCameraLatLng) || zoom != lastZoom) {
			lastCameraLatLng = latLng;
			lastZoom = zoom;
			mapHelper.moveCamera(latLng, zoom, new MapController.MapReadyCallback() {
				@Override
				public void onCameraIdle(MapController map) {
					lastCameraLatLng = null;
					lastZoom = -1;
				}
			});
		}
	}

	private void sendBeaconKey(final ClientObjDataExtended obj) {
		// Only beacon relay objects get a key written.
		if (obj == null || !obj.isBeaconRelay())
			return;

		final int objId = obj.ObjId;

		SelneRiaEngine.getBeaconKey(
				objId,
				new ResultCallback<String>() {
					@Override
					public void onSuccess(final String base64Key) {
						// The key is dropped when no car control service is bound at the moment
						// the response arrives.
						if (getRentStatusView() == null || getRentStatusView().service == null) {
							return;
						}

						getRentStatusView().service.writeKey(objId, base64Key, 15000, BTCarControlService.CommandType.ServerCommand, false, new BTCarControlService.CommandCallback() {
							@Override
							public void onResult(Boolean isSuccessfulKeySave) {
								final boolean saved = isSuccessfulKeySave;

								// The service callback is moved to the UI thread before the dialog
								// is shown.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										DialogHelper.showMessage(MainActivity.this,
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

	private void setDestinationPlace(Place place, boolean findNearestObj) {
		selectedPlace = place;
		// Shows the place name, or its address when the name is empty. Without a place only the
		// label remains.
		emptyStateText.setText(getString(StringIds.destinationLabel)
				+ (place != null ? " " + (!TextUtils.isEmpty(place.getName()) ? place.getName() : place.getAddress()) : ""));

		if (isObjListShown()) {
			updateMapObjects(selectedObj, currentRent, getObjList(), objFiltering, false);
		}

		LatLng latLng = place != null ? place.getLatLng() : null;

		// The nearest object is searched around the chosen place, or around the user when there is
		// no place.
		if (findNearestObj && (latLng != null || getUserPosition() != null)) {
			selectNearestObj(SessionManager.getInstance().getObjs(), latLng != null ? latLng : getUserPosition(), false);
		}

		if (mapHelper != null) {
			if (place != null) {
				if (latLng != null) {
					// The camera moves but keeps the current zoom.
					mapHelper.moveCamera(latLng, mapHelper.getZoom(), null);
				}
			} else if (selectedObj != null && selectedObj.hasValidPosition()) {
				mapHelper.moveCamera(selectedObj.getPosition(), mapHelper.getZoom(), null);
			}
		}

		optionsMenu.findItem(ViewIds.menuDestination).setVisible(true);
	}

	@Override
	protected void onConnectionStateChanged(boolean state, boolean changed) {
		super.onConnectionStateChanged(state, changed);

		// && binds before ||, so a confirmed client hides the snackbar even without a connection.
		if (carControlConnection != null && carControlConnection.isConnected() || clientConfirmed)
			errorSnackbar.dismiss();
		else
			errorSnackbar.show();
	}

	@Override
	protected void onCarEventReceived(int eventCode) {
		super.onCarEventReceived(eventCode);

		if (!isLoading2)
			emptySnackbar.show();
		else
			emptySnackbar.dismiss();
	}

	@Override
	protected void setSnackbarVisible(boolean visible, final ClientObjDataExtended data) {
		super.setSnackbarVisible(visible, data);

		// Hiding the snackbar replays an empty beacon update. That clears the distance, the found
		// object name and the key menu item.
		if (!visible)
			onCarControlDataChanged(null, null, false);
	}

	@Override
	protected void onCarControlDataChanged(final BTCarControlServiceData connectedBeacon, final ArrayList<BTCarControlServiceData> beacons, final boolean signalLost) {
		super.onCarControlDataChanged(connectedBeacon, beacons, signalLost);

		// All view updates run on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Kept so that showObjInputStates can use the last beacon list later.
				beaconList = beacons;

				// The raw value is divided by 1000, so 2500 gives 2.5. -1 marks that no beacon is
				// connected and hides the distance.
				double distanceToCarInMeters = connectedBeacon != null ? connectedBeacon.lastBeaconResultDistance.get() / 1000.0 : -1;

				if (beacons != null && beacons.size() > 0) {
					for (BTCarControlServiceData data : beacons) {
						Log.d("Beacons", data.toString());
					}
				} else {
					Log.d("Beacons", "No visible beacons");
				}

				if (selectedObj != null)
					getRentController().updateObjDistance(selectedObj, distanceToCarInMeters);

				if (viewModel != null) {
					if (distanceToCarInMeters > -1 && selectedObj != null)
						viewModel.setNearbyObjId(selectedObj.ObjId);
					else viewModel.setNearbyObjId(null);
				}

				// Shown with one decimal, as "~2.5m". The reservation view rounds to whole meters,
				// so the same value shows as "~3m".
				selectedObjView.showBeaconDistance(distanceToCarInMeters > -1 ? "~" + String.format("%.1f", distanceToCarInMeters) + "m" : null,
						signalLost ? ColorIds.beaconSignalLost : ColorIds.beaconSignalOk);
				if (customReservationView != null) {
					customReservationView.setBeaconDistance(distanceToCarInMeters > -1 ? "~" + String.format("%.0f", distanceToCarInMeters) + "m" : null
							, signalLost ? ColorIds.beaconSignalLost : ColorIds.beaconSignalOk);
				}

				// The found object name and key menu item are shown only when the connected beacon
				// belongs to the current rent.
				if (currentRent != null && connectedBeacon != null && BTCarControlServiceData.contains(currentRent.BTData, connectedBeacon)) {
					ClientObjData connectedCar = SessionManager.getInstance().getObj(connectedBeacon.ObjId);

					rentedRoomView.setFoundObjName((connectedCar != null ? connectedCar.ObjName : getString(StringIds.unknownObjName)) + " ~" + new DecimalFormat("#.##").format(distanceToCarInMeters) + "m");

					if (optionsMenu != null) {
						// The key menu item is shown only to servicemen and only for beacon relay
						// cars.
						boolean showFindCarItem = connectedCar != null && connectedCar.isBeaconRelay() && SessionManager.getInstance().getUser().IsSelneRiaServiceman;
						optionsMenu.findItem(ViewIds.menuBeaconKey).setVisible(showFindCarItem);
					}
				} else {
					rentedRoomView.setFoundObjName(null);
					if (optionsMenu != null) {
						optionsMenu.findItem(ViewIds.menuBeaconKey).setVisible(false);
					}
				}

				refreshInputState(selectedObj, currentRent, getRentController().getInputStates(), beacons);

				if (signalLost) {
					if (errorSnackbar.isShown())
						errorSnackbar.dismiss();
				}
			}
		});
	}

	@Override
	public void showObjInputStates(ObjInputStateDataList payload) {
		if (isFinishing()) {
			return;
		}

		refreshInputState(selectedObj, currentRent, payload, beaconList);
	}

	@Override
	public void onCarServiceStopped() {
		if (!isFinishing()) {
			showToast(StringIds.carServiceStopped);
		}
	}

	@Override
	public void showPaymentStatus(ClientPaymentStatusData data) {
		super.showPaymentStatus(data);

		// Reserving is allowed only when there is no payment status to show.
		selectedObjView.setReserveButtonEnabled(data == null);
	}
}
