/*
 * Lets the user choose a kind of shareable object (car sharing, base, hotel or office) and hands
 * the choice back to the caller through setResult. setupContent binds the views and button
 * listeners. onSelneRiaDataReady rebuilds the object lists and shows only the sections in
 * getSharingTypes(). showRents stores the rent list, fills each section's status row and tags that
 * section's button with its RentData. Location fixes and object updates refresh the
 * nearest-vehicle line only while no rent is car sharing, because the car-sharing row writes into
 * the same distanceText view. Each selection path ends in finish() with RESULT_OK.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;

import app.async2.DelayedRunner;
import app.booking.BookingState;
import app.rental.ui2.VehicleRentController;

import display.DensityUtils;

import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashSet;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.views.ClientObjView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;

import formatting.NumberFormats;
import app.beacons.SessionManager;

public class ObjTypeSelectionActivity extends ControllerActivity {

    /**
     * Opens the screen for a result, so the caller can read SELECTED_OBJ_SHARING_TYPES_KEY and
     * SELECTED_OBJ_ID_KEY from the returned intent under requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ObjTypeSelectionActivity.class), requestCode, new Bundle());
    }

    /**
     * Returns true at the first rent whose session object is car sharing; an empty list gives
     * false.
     */
    private boolean hasCarSharing(RentDataList rd) {
        for (RentData data : rd) {
            if (SessionManager.getInstance().getObj(data.ObjId).isCarSharing())
                return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.objTypeSelection, menu);
        return true;
    }

    @Override
    protected boolean hasRecData() {
        return true;
    }

    private ProgressLayout progressLayout;
    private FrameLayout contentFrame;
    private ViewGroup carSharingSection;
    private ViewGroup baseSection;
    private ViewGroup hotelSection;
    private ViewGroup officeSection;
    private ViewGroup hotelContainer;
    private ViewGroup vehicleContainer;
    private ViewGroup baseImageContainer;
    private TextView headerText;
    private TextView distanceText;
    private TextView carSharingLabel;
    private TextView baseLabel;
    private TextView baseRowText;
    private TextView hotelLabel;
    private TextView officeLabel;
    private TextView officeRowText;
    private TextView sharingLabel1;
    private TextView sharingLabel2;
    private TextView hotelRowText;
    /**
     * Each section button carries the RentData of that section's current rent as its tag, or null
     * when there is none.
     */
    private MaterialButton carSharingButton;
    private MaterialButton baseButton;
    private MaterialButton officeButton;
    private MaterialButton hotelButton;

    /**
     * Fills the three containers from the session's objects, so callers must empty them first, as
     * onSelneRiaDataReady does, or views pile up. Hotels and offices become clickable
     * ClientObjView rows, with hotels in hotelContainer and the others in vehicleContainer. Base
     * objects add images only, and bases with a null CustomIconBase64Hash add nothing.
     */
    private void populateObjectViews() {
        // Icon hashes already shown in this pass; the set is new on each call, so a rebuild starts
        // empty.
        HashSet<String> seen = new HashSet<>();
        for (ClientObjDataExtended obj : SessionManager.getInstance().getObjs()) {
            if (obj.isHotel() || obj.isOffice()) {
                ClientObjView view = new ClientObjView(this);
                view.setObj(obj);
                // The object travels in the view's tag so the click listener can read it back from
                // the clicked view.
                view.setTag(obj);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishes 200 ms after the click and returns only the object's id; unlike
                        // the section buttons, this path puts no sharing types in the result and
                        // does not touch BookingState.
                        DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                            @Override
                            public void delayedMethodToCall() {
                                Intent intent = new Intent();
                                intent.putExtra("SELECTED_OBJ_ID_KEY", ((ClientObjDataExtended) v.getTag()).ObjId);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }, 200L);
                    }
                });
                if (obj.isHotel())
                    hotelContainer.addView(view);
                else
                    vehicleContainer.addView(view);
            } else if (obj.isBase()) {
                // one image per distinct custom icon
                if (obj.CustomIconBase64Hash != null && !seen.contains(obj.CustomIconBase64Hash)) {
                    seen.add(obj.CustomIconBase64Hash);
                    ObjImageView imageView = new ObjImageView(this);
                    imageView.setData(obj);
                    baseImageContainer.addView(imageView);
                    // The params are read after addView because the container has then given the
                    // image its default params; the cast assumes baseImageContainer is a
                    // LinearLayout. Each image gets a fixed 72 dp width, wraps its height, is
                    // centred vertically and gets a right margin.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    params.width = (int) DensityUtils.dpToPx(72.0F, this);
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = getResources().getDimensionPixelSize(DimenIds.objImageMargin);
                    imageView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Hides all three rows and clears all four button tags first, so an ended rent neither shows
     * nor rides along on a later button click. Each rent is then classified in this order: office
     * item, hotel item, MasterObjId above zero means base, and anything else is car sharing. Two
     * rents of one kind overwrite each other, so the last one in the list wins.
     */
    private void showRentRows(RentDataList rd) {
        baseRowText.setVisibility(View.GONE);
        hotelRowText.setVisibility(View.GONE);
        officeRowText.setVisibility(View.GONE);
        carSharingButton.setTag(null);
        baseButton.setTag(null);
        hotelButton.setTag(null);
        officeButton.setTag(null);
        for (RentData data : rd) {
            if (SessionManager.getInstance().getObj(data.ObjId).isOfficeItem())
                showOfficeRow(data);
            else if (SessionManager.getInstance().getObj(data.ObjId).isHotelItem())
                showHotelRow(data);
            else if (data.MasterObjId > 0)
                showBaseRow(data);
            else
                showCarSharingRow(data);
        }
    }

    /**
     * Updates every object's distance from the fix, then keeps the closest vehicle with a valid
     * position; the strict < keeps the first of equal distances. Below 1000 the distance is shown
     * in meters, otherwise divided by 1000 and shown in kilometers. For example, 850.0 prints
     * metersFormat(850.0) plus the meter unit, and 2350.0 prints kilometersFormat(2.35) plus the
     * kilometer unit. With no such vehicle the text is set to null.
     */
    private void updateNearestVehicleDistance(Location location) {
        ClientObjDataExtended nearest = null;
        for (ClientObjDataExtended obj : SessionManager.getInstance().getObjs()) {
            obj.updateByLocation(location.getLatitude(), location.getLongitude());
            if (obj.isVehicle() && obj.hasValidPosition() && (nearest == null || obj.distance < nearest.distance))
                nearest = obj;
        }
        distanceText.setText(nearest == null ? null : getString(StringIds.nearestVehicle) + ": " +
                (nearest.ObjName + " ~" + (nearest.distance < 1000.0 ? NumberFormats.metersFormat.format(nearest.distance) + getString(StringIds.unitMeters) :
                        NumberFormats.kilometersFormat.format(nearest.distance / 1000.0) + getString(StringIds.unitKilometers))));
    }

    /**
     * Wraps one type in a list so the section buttons share the toolbar menu's result path.
     */
    private void selectSingleType(ObjSharingType t, RentData rentData) {
        ArrayList<ObjSharingType> sharingTypes = new ArrayList<>();
        sharingTypes.add(t);
        finishWithSharingTypes(sharingTypes, rentData);
    }

    /**
     * Saves the chosen types in BookingState before returning them, so the choice outlives this
     * screen. The object id is added only when the pressed button carried a rent; the menu path
     * passes null.
     */
    private void finishWithSharingTypes(ArrayList<ObjSharingType> sharingTypes, RentData rentData) {
        BookingState.getInstance().setSelectedObjTypes(sharingTypes).save();
        Intent intent = new Intent();
        intent.putExtra("SELECTED_OBJ_SHARING_TYPES_KEY", sharingTypes);
        if (rentData != null)
            intent.putExtra("SELECTED_OBJ_ID_KEY", rentData.ObjId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Uses the rented prefix when the rent is in active usage or its reservation is consumed, and
     * the reserved prefix otherwise. The name comes from the master object, falling back to
     * missingObjName when the session has none. The tag lets baseButton pass this rent on to the
     * result.
     */
    private void showBaseRow(RentData rentData) {
        baseRowText.setVisibility(View.VISIBLE);
        baseRowText.setText(getString(rentData.isActiveUsage() || rentData.isReservationConsumed() ? StringIds.rentedPrefix : StringIds.reservedPrefix) + ": " + (SessionManager.getInstance().getObj(rentData.MasterObjId) == null ? getString(StringIds.missingObjName) :
                SessionManager.getInstance().getObj(rentData.MasterObjId).ObjName));
        baseButton.setText(rentData.isActiveUsage() || rentData.isReservationConsumed() ? StringIds.rentAction : StringIds.reservationAction);
        baseButton.setTag(rentData);
    }

    /**
     * Unlike the other rows, this writes into distanceText and names the rent's own ObjId object.
     * Location updates leave distanceText alone while a car-sharing rent exists, so this text is
     * not overwritten.
     */
    private void showCarSharingRow(RentData rentData) {
        distanceText.setText(getString(rentData.isActiveUsage() || rentData.isReservationConsumed() ? StringIds.rentedPrefix : StringIds.reservedPrefix) + ": " + (SessionManager.getInstance().getObj(rentData.ObjId).ObjName));
        carSharingButton.setText(rentData.isActiveUsage() || rentData.isReservationConsumed() ? StringIds.rentAction : StringIds.reservationAction);
        carSharingButton.setTag(rentData);
    }

    /**
     * Builds the hotel row and tags hotelButton the same way showBaseRow does for the base row.
     */
    private void showHotelRow(RentData rentData) {
        hotelRowText.setVisibility(View.VISIBLE);
        hotelRowText.setText(getString(rentData.isActiveUsage() || rentData.isReservationConsumed() ? StringIds.rentedPrefix : StringIds.reservedPrefix) + ": " + (SessionManager.getInstance().getObj(rentData.MasterObjId) == null ? getString(StringIds.missingObjName) :
                SessionManager.getInstance().getObj(rentData.MasterObjId).ObjName));
        hotelButton.setText(rentData.isActiveUsage() || rentData.isReservationConsumed() ? StringIds.rentAction : StringIds.reservationAction);
        hotelButton.setTag(rentData);
    }

    /**
     * Builds the office row and tags officeButton the same way showBaseRow does for the base row.
     */
    private void showOfficeRow(RentData rentData) {
        officeRowText.setVisibility(View.VISIBLE);
        officeRowText.setText(getString(rentData.isActiveUsage() || rentData.isReservationConsumed() ? StringIds.rentedPrefix : StringIds.reservedPrefix) + ": " + (SessionManager.getInstance().getObj(rentData.MasterObjId) == null ? getString(StringIds.missingObjName) :
                SessionManager.getInstance().getObj(rentData.MasterObjId).ObjName));
        officeButton.setText(rentData.isActiveUsage() || rentData.isReservationConsumed() ? StringIds.rentAction : StringIds.reservationAction);
        officeButton.setTag(rentData);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(LayoutIds.objTypeSelection);
        // The toolbar has no drawer; its menu listener and navigation listener are defined inline
        // below.
        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.objTypeSelectionTitle), null, getSecondaryIconRes(), false,
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Any menu item returns every type in getSharingTypes(), in the fixed
                        // order car sharing, hotel, office, base, with no object id.
                        ArrayList<ObjSharingType> sharingTypes = new ArrayList<>();
                        if (getSharingTypes().contains(ObjSharingType.CarSharing))
                            sharingTypes.add(ObjSharingType.CarSharing);
                        if (getSharingTypes().contains(ObjSharingType.Hotel))
                            sharingTypes.add(ObjSharingType.Hotel);
                        if (getSharingTypes().contains(ObjSharingType.Office))
                            sharingTypes.add(ObjSharingType.Office);
                        if (getSharingTypes().contains(ObjSharingType.Base))
                            sharingTypes.add(ObjSharingType.Base);
                        finishWithSharingTypes(sharingTypes, null);
                        return true;
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The navigation icon behaves like the back key, which leaves without a
                        // RESULT_OK result.
                        onBackPressed();
                    }
                });
        progressLayout = findViewById(ViewIds.progressLayout);
        contentFrame = findViewById(ViewIds.contentFrame);
        carSharingSection = findViewById(ViewIds.carSharingSection);
        baseSection = findViewById(ViewIds.baseSection);
        hotelSection = findViewById(ViewIds.hotelSection);
        officeSection = findViewById(ViewIds.officeSection);
        hotelContainer = findViewById(ViewIds.hotelContainer);
        vehicleContainer = findViewById(ViewIds.vehicleContainer);
        baseImageContainer = findViewById(ViewIds.baseImageContainer);
        headerText = findViewById(ViewIds.headerText);
        distanceText = findViewById(ViewIds.distanceText);
        carSharingLabel = findViewById(ViewIds.carSharingLabel);
        baseLabel = findViewById(ViewIds.baseLabel);
        baseRowText = findViewById(ViewIds.baseRowText);
        hotelLabel = findViewById(ViewIds.hotelLabel);
        officeLabel = findViewById(ViewIds.officeLabel);
        officeRowText = findViewById(ViewIds.officeRowText);
        sharingLabel1 = findViewById(ViewIds.sharingLabel1);
        sharingLabel2 = findViewById(ViewIds.sharingLabel2);
        hotelRowText = findViewById(ViewIds.hotelRowText);
        headerText.setText(StringIds.headerText);
        carSharingLabel.setText(StringIds.carSharingLabel);
        baseLabel.setText(StringIds.baseLabel);
        hotelLabel.setText(StringIds.hotelLabel);
        officeLabel.setText(StringIds.officeLabel);
        sharingLabel1.setText(StringIds.sharingLabel1);
        sharingLabel2.setText(StringIds.sharingLabel2);
        carSharingButton = findViewById(ViewIds.carSharingButton);
        // Each listener reads its button's tag at click time, so it picks up whatever rent
        // showRentRows set later; a null tag means the result has no object id.
        carSharingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSingleType(ObjSharingType.CarSharing, (RentData) carSharingButton.getTag());
            }
        });
        baseButton = findViewById(ViewIds.baseButton);
        baseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSingleType(ObjSharingType.Base, (RentData) baseButton.getTag());
            }
        });
        officeButton = findViewById(ViewIds.officeButton);
        officeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSingleType(ObjSharingType.Office, (RentData) officeButton.getTag());
            }
        });
        hotelButton = findViewById(ViewIds.hotelButton);
        hotelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSingleType(ObjSharingType.Hotel, (RentData) hotelButton.getTag());
            }
        });
    }

    /**
     * Last fix, kept so showShipmentStatusToasts can refresh the distance after object updates
     * without waiting for a new fix.
     */
    private Location lastLocation;

    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> changed) {
        super.showShipmentStatusToasts(changed);
        // Nothing is computed until both a fix and a rent list have arrived.
        if (lastLocation != null && rentDataList != null && !hasCarSharing(rentDataList))
            updateNearestVehicleDistance(lastLocation);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before the super call and before the checks below, so the fix is kept even when
        // no refresh happens now.
        lastLocation = location;
        super.onLocationChanged(location);
        if (rentDataList != null && SessionManager.getInstance().isLoggedIn() && !hasCarSharing(rentDataList))
            updateNearestVehicleDistance(location);
    }

    /**
     * Null until showRents runs while logged in. It gates the distance refresh and is replayed on
     * each data update.
     */
    private RentDataList rentDataList;

    @Override
    public void showRents(RentDataList rd) {
        // Rents that arrive while logged out are dropped, and the previous list stays in place.
        if (SessionManager.getInstance().isLoggedIn()) {
            rentDataList = rd;
            showRentRows(rd);
        }
    }

    @Override
    protected boolean requiresLocation() {
        return true;
    }

    @Override
    protected VehicleRentController createRentController() {
        return new VehicleRentController(this, this);
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData response, boolean statusChanged) {
        // Replays the stored rents first so the rows use the latest session objects.
        if (rentDataList != null)
            showRentRows(rentDataList);
        // The containers are cleared before populateObjectViews, since it only appends; without
        // this, each update would duplicate every view.
        hotelContainer.removeAllViews();
        vehicleContainer.removeAllViews();
        baseImageContainer.removeAllViews();
        populateObjectViews();
        // Sections whose type is missing from getSharingTypes() are hidden along with their
        // buttons.
        carSharingSection.setVisibility(getSharingTypes().contains(ObjSharingType.CarSharing) ? View.VISIBLE : View.GONE);
        baseSection.setVisibility(getSharingTypes().contains(ObjSharingType.Base) ? View.VISIBLE : View.GONE);
        hotelSection.setVisibility(getSharingTypes().contains(ObjSharingType.Hotel) ? View.VISIBLE : View.GONE);
        officeSection.setVisibility(getSharingTypes().contains(ObjSharingType.Office) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return contentFrame;
    }
}
