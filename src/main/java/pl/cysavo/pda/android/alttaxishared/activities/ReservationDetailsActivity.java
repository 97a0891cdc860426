/*
 * Shows one reservation passed in through the launching intent: its time, cost, location, approval
 * state and the object and master object it concerns, plus a map with the reservation start point
 * and the selected object. setupContent reads the reservation, binds the views and requests the
 * map asynchronously, so mapController stays null until onMapReady runs, and each map call either
 * waits for that callback or checks for null. Data callbacks from the base activity
 * (onSelneRiaDataReady, showReservations, showShipmentStatusToasts) redraw the text views through
 * updateViews or move the object's marker. The request and cancel buttons make server round trips
 * through the rent controller, and a confirmed cancellation ends the activity with RESULT_OK.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.kml.KmlLayer;

import java.util.ArrayList;

import app.adapter.ReservationAdapter;
import app.api.SelneRiaEngine;
import app.bitmap.ResourceCache;
import callbacks.ResultCallback;
import dialogs.DialogHelper;
import app.errors.ErrorHelper;
import formatting.NumberFormats;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.map.GoogleMapHelper;
import app.res.DrawableIds;
import app.rental.ui2.BaseController;
import app.rental.ui2.RentFlowController;
import app.rental.ui2.SimpleObjController;

import pl.cysavo.map.GoogleMapFragment;
import pl.cysavo.map.data.MapMarker;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.CostData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class ReservationDetailsActivity extends ControllerActivity implements View.OnClickListener {
    /**
     * Created in onMapReady and null before that; showShipmentStatusToasts skips its marker update
     * while it is null.
     */
    private GoogleMapHelper mapController;

    private ObjImageView objImage;
    private TextView nameView;
    private TextView adminDescView;

    private TextView objNameView;
    private TextView addressView;
    private TextView timeView;
    private TextView typeView;
    private TextView approvalStatusView;
    private TextView costView;
    private TextView locationView;
    private TextView noticeView;
    private Button requestButton;
    private Button cancelButton;

    /**
     * Read from the intent extra in setupContent and never reassigned afterwards, so the buttons
     * and the map marker always work on this copy.
     */
    private ReservationData reservation = null;
    /**
     * The displayed object as a selected ClientObjDataExtended copy, set by selectObject and
     * swapped when a status update for the same ObjId arrives.
     */
    private ClientObjDataExtended selectedObj3 = null;
    private KmlLayer kmlLayer = null;

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(ViewIds.progressLayout);
    }

    @Override
    protected boolean hasRecData() {
        return true;
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected RentFlowController createRentController() {
        return new SimpleObjController(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaExtendedData, boolean initializing) {
        // Redraws from the reservation held in the field, since this callback carries no
        // reservation of its own.
        updateViews(reservation, kmlLayer);
    }

    /**
     * Centers the camera on whichever of the two points exists: with only one present it animates
     * to that point using GoogleMapHelper.maxRadius, with both it zooms to fit both, and with
     * neither the camera is left as it is.
     */
    private void showOnMap(ReservationData reservation, ClientObjDataExtended selectedObj) {
        LatLng reservationLocation = null;
        if (reservation != null && reservation.hasLocation()) {
            // Coordinates are stored as integers scaled by one million, so 52000000 becomes 52.0
            // degrees.
            reservationLocation = new LatLng(reservation.StartLatitude / 1e6, reservation.StartLongitude / 1e6);
        }

        LatLng objLocation = null;
        if (selectedObj != null && selectedObj.hasValidPosition()) {
            objLocation = selectedObj.getPosition();
        }

        if (reservationLocation != null || objLocation != null) {
            if (objLocation == null) {
                mapController.animateCameraDefault(reservationLocation, GoogleMapHelper.maxRadius, null);
            } else if (reservationLocation == null) {
                mapController.animateCameraDefault(objLocation, GoogleMapHelper.maxRadius, null);
            } else {
                LatLng[] locations = {reservationLocation, objLocation};
                mapController.zoomToLatLngs(locations, null);
            }
        }
    }

    /**
     * Needs the views bound by setupContent. selectObject runs first so that selectedObj3 is
     * current before the name and admin description are taken from it.
     */
    private void updateViews(ReservationData reservationData, KmlLayer kmlLayer) {
        selectObject(reservationData);

        timeView.setText(reservationData.getTimeDescription(this));
        objNameView.setText(masterObj != null ? masterObj.ObjName : null);
        addressView.setText(masterObj != null && masterObj.getBravaRaData() != null ? masterObj.getBravaRaData().getShortAddress() : null);
        // Prefers the reservation's own start location text; when that is empty it falls back to
        // the master object's last sample location, and otherwise clears the view.
        locationView.setText(!TextUtils.isEmpty(reservationData.StartLocation) ? reservationData.StartLocation : masterObj != null && masterObj.LastSampleRec != null ? masterObj.LastSampleRec.Location : null);

        // Cost parts with a value of zero or less are left out; the time cost is kept in
        // hundredths, so 1250 is formatted from 12.5, while the per-km and per-minute rates are
        // formatted as stored.
        String costText = "";
        if (reservationData.ReservationTimeCost > 0) {
            costText = NumberFormats.numberFormat.format((double) reservationData.ReservationTimeCost / 100) + " " + getString(StringIds.currency);
        }

        // Each later part is joined to any earlier one with " + ", and its unit is written as
        // currency, a slash and the lowercased unit name.
        if (reservationData.CostPerKm > 0) {
            if (costText.length() > 0) {
                costText += " + ";
            }
            costText += NumberFormats.numberFormat.format(reservationData.CostPerKm) + " " + getString(StringIds.currency) + "/" + getString(StringIds.distanceUnit).toLowerCase();
        }

        if (reservationData.CostPerDrivingMinute > 0) {
            if (costText.length() > 0) {
                costText += " + ";
            }
            costText += NumberFormats.numberFormat.format(reservationData.CostPerDrivingMinute) + " " + getString(StringIds.currency) + "/" + getString(StringIds.drivingTimeUnit).toLowerCase();
        }

        // The stop-minute rate is appended in parentheses rather than joined with " + ", and its
        // unit name is not lowercased.
        if (reservationData.CostPerStopMinute > 0) {
            costText += " (" + NumberFormats.numberFormat.format(reservationData.CostPerStopMinute) + " " + getString(StringIds.currency) + "/" + getString(StringIds.stopTimeUnit) + ")";
        }
        costView.setText(costText);

        // Without a selected object the name line falls back to the reservation's ObjType, and the
        // admin description keeps whatever it showed before.
        if (selectedObj3 != null) {
            nameView.setText(selectedObj3.getName(this));
            adminDescView.setText(selectedObj3.AdminDesc);
        } else {
            nameView.setText(reservationData.ObjType);
        }
    }

    @Override
    public void showReservations(ReservationList reservations) {
        super.showReservations(reservations);

        for (ReservationData reservation : reservations) {
            if (reservation.ShipmentId == this.reservation.ShipmentId) {
                updateViews(reservation, kmlLayer);
                break;
            }
        }
    }

    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> changedClientObjDataList) {
        super.showShipmentStatusToasts(changedClientObjDataList);

        // Runs only once the map exists and an object is shown; for the first changed object with
        // the same ObjId, the old marker is removed, the new data is wrapped, marked selected and
        // drawn, and the camera is refitted.
        if (mapController != null && selectedObj3 != null) {
            for (ClientObjData changedClientObjData : changedClientObjDataList) {
                if (changedClientObjData.ObjId == selectedObj3.ObjId) {
                    mapController.removeItem(selectedObj3, false);
                    selectedObj3 = new ClientObjDataExtended(changedClientObjData, false);
                    selectedObj3.setSelected(true);
                    mapController.refreshItemState(selectedObj3, true);
                    showOnMap(reservation, selectedObj3);

                    break;
                }
            }
        }
    }

    /**
     * Copies the inherited selectedObj into selectedObj3 only when the reservation names an object
     * (ObjId above zero) that differs from the current one; with selectedObj null nothing changes.
     * Repeat calls for the same ObjId are skipped, so the image is not set again on each refresh.
     */
    private void selectObject(ReservationData reservationData) {
        if (reservationData.ObjId > 0 && (selectedObj3 == null || reservationData.ObjId != selectedObj3.ObjId)) {
            if (selectedObj != null) {
                selectedObj3 = new ClientObjDataExtended(selectedObj, false);
                selectedObj3.setSelected(true);
                objImage.setData(selectedObj3);
            }
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(LayoutIds.reservationDetails);

        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.reservationDetails), null, getPrimaryIconRes(), false, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toolbar's navigation click leaves with RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // Read under the same key that launch writes; the lines below use it at once, so the
        // screen depends on this extra being present.
        reservation = (ReservationData) getIntent().getSerializableExtra("RESERVATION_DATA_KEY");

        objImage = findViewById(ViewIds.objImage);
        nameView = findViewById(ViewIds.objName);
        adminDescView = findViewById(ViewIds.adminDesc);
        objNameView = findViewById(ViewIds.masterObjName);
        addressView = findViewById(ViewIds.masterObjAddress);
        timeView = findViewById(ViewIds.reservationTime);
        typeView = findViewById(ViewIds.reservationType);
        // The type label is shown only for corporate reservations.
        typeView.setText(reservation.getReservationTypeText(false, true));
        typeView.setVisibility(reservation.isCorporate() ? View.VISIBLE : View.GONE);
        approvalStatusView = findViewById(ViewIds.approvalStatus);
        // Approval text and color come from the same helpers the reservation list adapter uses,
        // and the label is hidden unless the status is valid.
        approvalStatusView.setText(ReservationAdapter.ReservationViewHolder.textForApproval(reservation.ReservationApprovalStatus));
        approvalStatusView.setTextColor(ReservationAdapter.ReservationViewHolder.colorForApproval(this, reservation.ReservationApprovalStatus));
        approvalStatusView.setVisibility(reservation.hasValidApprovalStatus() ? View.VISIBLE : View.GONE);
        costView = findViewById(ViewIds.cost);
        locationView = findViewById(ViewIds.startLocation);
        noticeView = (TextView) findViewById(ViewIds.notice);
        // Shown only when the reservation is non-corporate or approved, StartTime is in the future, and
        // the reservation is not consumed.
        noticeView.setVisibility(!reservation.isCorporate() || reservation.ReservationApprovalStatus == ReservationData.ApprovalStatuses.Approved.getValue() ? (reservation.StartTime.isAfterNow() ? (!reservation.isReservationConsumed() ? View.VISIBLE : View.GONE) : View.GONE) : View.GONE);

        final GoogleMapFragment mapFragment = (GoogleMapFragment) getSupportFragmentManager().findFragmentById(ViewIds.map);
        mapFragment.setFabVisible(false);

        // The callback builds the helper, redraws the selected object, then adds the reservation
        // marker when there is a start location and fits the camera; with no start location but a
        // positioned object the camera still centers on the object.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mapController = new GoogleMapHelper(ReservationDetailsActivity.this, mapFragment, map, null, null, true, false);

                if (selectedObj3 != null) {
                    mapController.refreshItemState(selectedObj3, true);
                }

                if (reservation.hasLocation()) {
                    mapController.addItem(createMapItem(reservation), !mapController.isLoading());
                    showOnMap(reservation, selectedObj3);
                } else if (selectedObj3 != null && selectedObj3.hasValidPosition()) {
                    showOnMap(reservation, selectedObj3);
                }
            }
        });

        requestButton = findViewById(ViewIds.requestApprovalButton);
        // Approval can be requested only for corporate reservations whose status is neither
        // Approved nor NotApplicable.
        requestButton.setVisibility(reservation.isCorporate() && reservation.ReservationApprovalStatus != ReservationData.ApprovalStatuses.Approved.getValue() && reservation.ReservationApprovalStatus != ReservationData.ApprovalStatuses.NotApplicable.getValue() ? View.VISIBLE : View.GONE);
        cancelButton = findViewById(ViewIds.cancelReservationButton);
        // Cancelling is offered only for reservations marked IsRemovable.
        cancelButton.setVisibility(!reservation.IsRemovable ? View.GONE : View.VISIBLE);
        requestButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by identity.
        if (v == requestButton) {
            requestApproval(reservation);
        } else if (v == cancelButton) {
            cancelReservation(reservation);
        }
    }

    /**
     * Sends the reservation's ShipmentId through the rent controller's checkObjectFlag and
     * confirms with an approvalRequested message when that succeeds.
     */
    private void requestApproval(ReservationData reservation) {
        getRentController().checkObjectFlag(reservation.ShipmentId, new BaseController.SuccessCallback<Boolean>() {
            @Override
            public void onError(int error) {
            }

            @Override
            public void onSuccess(Boolean result) {
                DialogHelper.showMessage(ReservationDetailsActivity.this, StringIds.approvalRequested, StringIds.messageTitle, StringIds.okButton, null);
            }
        });
    }

    /**
     * Builds a fixed marker for the reservation start, anchored at its bottom center so the
     * image's lower edge sits on the point, drawn at z index 0, always visible and in bounds, and
     * not selectable.
     */
    private MapMarker createMapItem(final ReservationData reservation) {
        return new MapMarker() {
            @Override
            public LatLng getPosition() {
                return new LatLng(reservation.StartLatitude / 1e6, reservation.StartLongitude / 1e6);
            }

            @Override
            public int getZIndex() {
                return 0;
            }

            @Override
            public Bitmap getMapImage(Context context) {
                return ResourceCache.getBitmap(ReservationDetailsActivity.this, DrawableIds.reservationMarker);
            }

            @Override
            public String getDetails(Context context) {
                // Reads masterObj when the marker asks for its details, not when the marker is
                // built.
                return masterObj.ObjName;
            }

            @Override
            public String getName(Context context) {
                return reservation.ObjName;
            }

            @Override
            public int getAdditionalAreaColorResId() {
                return ColorIds.reservationArea;
            }

            @Override
            public int getAdditionalAreaRange() {
                return 0;
            }

            @Override
            public float anchorX() {
                return 0.5f;
            }

            @Override
            public float anchorY() {
                return 1.0f;
            }

            @Override
            public boolean isInBounds(Pair<LatLng, LatLng> bounds) {
                return true;
            }

            @Override
            public boolean isVisible(boolean clustered, float zoomLevel) {
                return true;
            }

            @Override
            public boolean hasPosition() {
                return true;
            }

            @Override
            public boolean supportsDynamicMapActions() {
                return false;
            }

            @Override
            public boolean isSelectable() {
                return false;
            }

            @Override
            public int visibleFromZoom(boolean clusteringEnabled) {
                return 0;
            }
        };
    }

    /**
     * Shows progress, asks the server what removing the reservation would cost and lets the user
     * confirm; onFinish hides the progress again. On confirmation the ShipmentId goes to the rent
     * controller's checkShipmentFlag, and once the closing message is confirmed the activity
     * finishes with RESULT_OK.
     */
    private void cancelReservation(final ReservationData reservation) {
        showProgress();

        SelneRiaEngine.getCostOfRemovingReservation(reservation.ShipmentId, new ResultCallback<CostData>() {

            @Override
            public void onError(int errorTextId) {
                ErrorHelper.showError(ReservationDetailsActivity.this, errorTextId);
            }

            @Override
            public void onSuccess(CostData result) {
                // Skips the dialog when the activity is already finishing, since the reply can
                // arrive after the user has left.
                if (!isFinishing()) {
                    String message = getString(StringIds.cancelReservationQuestion);
                    // The cost is in hundredths like the time cost, so 350 is formatted from 3.5;
                    // a cost of zero adds no line.
                    if (result.Cost > 0) {
                        message += "\n" + getString(StringIds.cancellationCost) + ": " + NumberFormats.numberFormat.format((double) result.Cost / 100) + " " + getString(StringIds.currency);
                    }

                    DialogHelper.showConfirm(ReservationDetailsActivity.this, message, getString(StringIds.cancelReservationTitle), getString(StringIds.positiveButton), getString(StringIds.negativeButton), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            getRentController().checkShipmentFlag(reservation.ShipmentId, new BaseController.SuccessCallback<Boolean>() {
                                @Override
                                public void onError(int error) {
                                }

                                @Override
                                public void onSuccess(Boolean result) {
                                    DialogHelper.showMessage(ReservationDetailsActivity.this, StringIds.reservationCancelled, StringIds.messageTitle, StringIds.okButton, new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return (FrameLayout) findViewById(ViewIds.loadingContainer);
    }

    /**
     * Entry point for opening the screen: the rent extras carry the object and master object, and
     * the reservation goes under the key setupContent reads.
     */
    public static void launch(Activity activity, ReservationData reservation, ClientObjDataExtended clientObj, ClientObjDataExtended masterObj) {
        Intent intent = new Intent(activity, ReservationDetailsActivity.class);
        BaseTaxiActivity.putRentExtras(intent, null, clientObj, masterObj);
        intent.putExtra("RESERVATION_DATA_KEY", reservation);
        activity.startActivity(intent);
    }
}
